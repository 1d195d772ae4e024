/*
 * Feeds a carousel of detail images to a list-style widget, making a list of more than one item
 * look endless by reporting a count far larger than the list and mapping each position back with
 * modulo. setItems stores the list and its size and refreshes the widget. getView loads each image
 * with Picasso, shows a play badge for type 3 items, and tags the recycled view with the real list
 * index. A shared click listener reads that tag and opens an image preview for type 2 or a video
 * player for type 3, logging a banner click under the page name set by the owner.
 */
package com.dratevik.wildbirds.modules.detail.goods;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.datatype.DetailContentItem;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.image.ImagePreviewActivity;
import com.dratevik.wildbirds.modules.video.player.VideoPlayerActivity;

import java.util.List;

public class GoodsDetailPicAdapter extends BaseAdapter {
    /**
     * Fetched from the service registry under the key "picasso" and cast without a check.
     */
    private Picasso mPicasso = (Picasso) ServiceProxyFactory
            .getBaseProxy()
            .getService("picasso");

    Activity mContext;
    /**
     * Size of the list, cached at setItems time; getItem and getView take a modulo by it, so both
     * return early when it is zero.
     */
    private int mSize = 0;

    private List<DetailContentItem> mItems;

    private String mPageName;

    public void setPageName(String pageName) {
        this.mPageName = pageName;
    }

    public String getPageName() {
        return this.mPageName;
    }

    public GoodsDetailPicAdapter(Activity context) {
        mContext = context;
    }

    public void setItems(List<DetailContentItem> items) {
        // The caller's list is stored by reference, so onDestroy's clear empties that same list
        // object.
        mItems = items;
        // Null input gives size 0, so getItem returns null and getView hands back untouched views.
        mSize = mItems == null ? 0 : mItems.size();
        notifyDataSetChanged();
    }

    public void onDestroy() {
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public int getCount() {
        // With several items the count is 2000 times the list size, e.g. 3 items report 6000
        // positions; one item reports 1, so a single picture does not repeat.
        int count = 0;
        if (null == mItems) {
            count = 0;
        } else if (mSize > 1) {
            count = mSize * 2000;
        } else {
            count = mSize;
        }
        return count;
    }

    @Override
    public DetailContentItem getItem(int position) {
        if (mItems == null || mSize == 0) {
            return null;
        }
        // Maps a virtual position back into the list, e.g. position 3001 with 3 items gives index
        // 1.
        return mItems.get(position % mSize);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.aZ, null);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.fJ);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.fL);
            convertView.setTag(holder);
            // One listener is attached per inflated view and survives recycling; it reads the
            // index from the view's tag instead of capturing a position.
            convertView.setOnClickListener(mOnClickListener);
        }

        if (mSize == 0) {
            return convertView;
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Real index into the list for this virtual position, reused below for binding and for the
        // click tag.
        int pos = position % mSize;

        if (null != mItems && mItems.size() > 0 && pos < mItems.size() && mItems.get(pos) != null) {
            DetailContentItem item = mItems.get(pos);
            mPicasso.load(item.imageUrl)
                    .into(holder.image);
            if (item.type == 3) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }
        }

        // Stores the real list index, not the virtual position, so the click handler's getItem
        // call lands on the same item whatever the scroll offset.
        convertView.setTag(R.id.ob, pos);
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        ImageView playIcon;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // A view returned while the size was zero never gets this tag, so its clicks are
                // ignored.
                Object tag = view.getTag(R.id.ob);
                if (null == tag) {
                    return;
                }

                int intTag = (Integer) tag;

                DetailContentItem item = getItem(intTag);
                if (item == null) {
                    return;
                }

                StaUtils.trackPageEvent(getPageName(), "bannerClick");

                if (item.type == 2) {
                    ImagePreviewActivity.gotoPage(mContext, item.imageUrl);
                } else if (item.type == 3) {
                    VideoPlayerActivity.gotoPlayVideo(mContext, item.videoMediaId);
                }
            } catch (Throwable t) {

            }
        }
    };
}
