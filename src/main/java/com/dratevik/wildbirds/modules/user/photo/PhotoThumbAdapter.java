/*
 * Feeds the photo grid a fixed set of eight square cells. The leading cells show the list's
 * photos, the cell right after them shows an add button, and the rest show an inert placeholder.
 * The list is the caller's own object, passed in through setPhotoPaths, so the owner edits it and
 * calls notifyDataSetChanged. A tap on the add button goes to the controller set by setController
 * as EVENT_ADD_IMAGE_CLICKED.
 */
package com.dratevik.wildbirds.modules.user.photo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.UrlUtils;

import java.io.File;
import java.util.List;

public class PhotoThumbAdapter extends BaseAdapter {
    public static final int EVENT_ADD_IMAGE_CLICKED = 1001;

    /**
     * Four cells per row after 64 dp of spacing. For example, a 1080 px screen where 64 dp is 192
     * px gives (1080 - 192) / 4 = 222 px per cell. The value is computed once, when the class
     * loads.
     */
    private static final int ITEM_WIDTH = (UiUtils.getScreenWidth() - UiUtils.dpToPx(64.0f)) / 4;

    private Context mContext;
    private List<PhotoItem> mPhotoItems;
    IController mController;
    private Picasso picasso;

    private View.OnClickListener mOnAddImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a controller the tap is dropped.
            if(mController != null){
                mController.processMessage(EVENT_ADD_IMAGE_CLICKED);
            }
        }
    };

    public PhotoThumbAdapter(Context context) {
        mContext = context;
        this.picasso = (Picasso) ServiceProxyFactory.getBaseProxy().getService("picasso");
    }

    public void setController(IController controller) {
        mController = controller;
    }

    public void setPhotoPaths(List<PhotoItem> photoItems) {
        mPhotoItems = photoItems;
    }


    @Override
    public int getCount() {
        // The grid has eight cells whatever the list size. With eight or more items only the first
        // eight show and no add cell appears.
        return 8;
    }

    @Override
    public PhotoItem getItem(int i) {
        // A null list or a position past the list end returns null, which getView renders as an
        // add or placeholder cell.
        if(mPhotoItems != null && i < mPhotoItems.size()){
            return mPhotoItems.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Each new cell is inflated once and both images are sized to the square cell width;
        // recycled cells take their holder back from the tag.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.br, null);
            holder = new ViewHolder();

            holder.addButton = (ImageView)convertView.findViewById(R.id.he);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.addButton.getLayoutParams();
            params.width = ITEM_WIDTH;
            params.height = ITEM_WIDTH;
            holder.addButton.setLayoutParams(params);

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.hw);
            params = (FrameLayout.LayoutParams)holder.thumbnail.getLayoutParams();
            params.width = ITEM_WIDTH;
            params.height = ITEM_WIDTH;
            holder.thumbnail.setLayoutParams(params);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        PhotoItem photoItem = getItem(position);
        if (photoItem == null) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);
            // An empty position 0 is an add cell, which also covers a null list; otherwise the
            // cell exactly at the list size is the add cell. With three items, cell 3 adds and
            // cells 4 to 7 are placeholders.
            if(position == 0){
                holder.addButton.setOnClickListener(mOnAddImageClickListener);
                holder.addButton.setImageResource(R.drawable.gA);
            }else{
                if(mPhotoItems != null && position == mPhotoItems.size()){
                    holder.addButton.setOnClickListener(mOnAddImageClickListener);
                    holder.addButton.setImageResource(R.drawable.gA);
                }else{
                    // The listener is cleared because a recycled view may still carry the add
                    // listener from an earlier position.
                    holder.addButton.setOnClickListener(null);
                    holder.addButton.setImageResource(R.drawable.gB);
                }

            }
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);

            // A local file path takes priority; only items without one load the 200x200 CDN
            // version of picUrl.
            if(!StringUtil.isBlank(photoItem.filePath)) {
                picasso.load(new File(photoItem.filePath))
                        .placeholder(R.drawable.bm)
                        .into(holder.thumbnail);
            }else{
                String thumbnailUrl = UrlUtils.getCdnUrl(photoItem.picUrl, UrlUtils.IMG_SIZE.SIZE_200x200);
                picasso.load(thumbnailUrl)
                        .placeholder(R.drawable.bm)
                        .into(holder.thumbnail);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView addButton;
        ImageView thumbnail;
    }

}
