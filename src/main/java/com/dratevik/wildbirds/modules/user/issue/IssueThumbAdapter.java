/*
 * Adapter that shows issue image thumbnails followed by one "add image" cell. getCount reserves a
 * slot for that cell until the image count reaches mMaxThumbCount. getItem returns null for the
 * add slot, and getView turns a null item into the add button. Clicking the add button forwards
 * EVENT_ADD_IMAGE_CLICKED to the controller. Thumbnails are loaded from local file paths through
 * the shared Picasso instance.
 */
package com.dratevik.wildbirds.modules.user.issue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.mvc.IController;

import java.io.File;
import java.util.ArrayList;

public class IssueThumbAdapter extends BaseAdapter {

    public static final int EVENT_ADD_IMAGE_CLICKED = 1001;
    IController mController;
    private Context mContext;
    private ArrayList<IssueImg> mIssueImgs;
    /**
     * The Picasso instance comes from the service registry under the key "picasso" rather than
     * being built here.
     */
    private Picasso picasso = (Picasso) ServiceProxyFactory.getBaseProxy().getService("picasso");
    private int mMaxThumbCount = 6;
    private View.OnClickListener mOnAddImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mController != null) {
                mController.processMessage(EVENT_ADD_IMAGE_CLICKED);
            }
        }
    };

    public IssueThumbAdapter(Context context) {
        mContext = context;
    }

    public void setController(IController controller) {
        mController = controller;

    }

    /**
     * Neither this setter nor setIssueImgs calls notifyDataSetChanged; the adapter only reads the
     * new value the next time it is queried.
     */
    public void setMaxThumbCount(int maxThumbCount) {
        mMaxThumbCount = maxThumbCount;
    }

    public void setIssueImgs(ArrayList<IssueImg> list) {
        mIssueImgs = list;
    }

    public ArrayList<IssueImg> getIssueImgs() {
        return mIssueImgs;
    }

    @Override
    public int getCount() {
        // With the default maximum of 6: null list gives 1 cell (add only), 3 images give 4 cells,
        // and 6 or more images give 6 cells with no add cell.
        if (mIssueImgs == null) {
            return 1;
        } else if (mIssueImgs.size() < mMaxThumbCount) {
            return mIssueImgs.size() + 1;
        } else {
            return mMaxThumbCount;
        }
    }

    @Override
    public IssueImg getItem(int position) {
        // Any position at or beyond the image count maps to null, which getView renders as the add
        // cell.
        if (mIssueImgs == null || mIssueImgs.isEmpty() || position >= mIssueImgs.size()) {
            return null;
        }
        return mIssueImgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view; the holder stored as the
            // tag avoids repeated findViewById calls.
            convertView = View.inflate(mContext, R.layout.br, null);
            holder = new ViewHolder();
            holder.addImage = (ImageView) convertView.findViewById(R.id.he);
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.hw);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IssueImg issueImg = getItem(position);
        if (issueImg == null) {
            holder.addImage.setVisibility(View.VISIBLE);
            holder.thumbImage.setVisibility(View.GONE);
            // The click listener is attached only in the add-cell state, so only the add button
            // forwards clicks to the controller.
            holder.addImage.setOnClickListener(mOnAddImageClickListener);
        } else {
            holder.addImage.setVisibility(View.GONE);
            holder.thumbImage.setVisibility(View.VISIBLE);
            // The placeholder drawable is shown while the file loads.
            picasso.load(new File(issueImg.imgPath)).placeholder(R.drawable.bm).into(holder.thumbImage);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView thumbImage;
        ImageView addImage;
    }

}
