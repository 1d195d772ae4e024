package com.dratevik.wildbirds.modules.user.ugc.forest.category.teaching;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.ui.tagcloud.TagCloudLayout;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.ui.viewholder.InformationCardViewHolder;
import com.dratevik.wildbirds.ui.viewholder.VideoCardViewHolder;

/**
 * News cards (content type 1) and video cards (type 4) of a category. Taps go to the controller
 * as 1000 comment, 1001 support (item, position), 1002 share (item, drawable, position) and
 * 1003 tag (text).
 */
public class CategoryListTeachingAdapter extends WbBaseAdapter {
    public static final int EVENT_COMMENT_CLICKED = 1000;
    public static final int EVENT_SUPPORT_CLICKED = 1001;
    public static final int EVENT_SHARE_CLICKED = 1002;
    public static final int EVENT_TAG_ITEM_CLICKED = 1003;

    public CategoryListTeachingAdapter(Context context) {
        super(context);
    }

    private boolean isVideo(int position) {
        return ((ContentUIItem) getItem(position).getData()).type == 4;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isVideo(position) ? 1 : 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (index < mData.size()) {
            mResource = isVideo(index) ? R.layout.category_list_video_item : R.layout.bm;
        }
        return super.getView(index, convertView, parent);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int position) {
        if (isVideo(position)) {
            VideoCardViewHolder holder = new VideoCardViewHolder(mContext, view, mOnClickListener);
            holder.setTagItemClickListener(mOnTagItemClickListener);
            holder.setPageKey(getPageKey());
            return holder;
        }
        InformationCardViewHolder holder = new InformationCardViewHolder(mContext, view, mOnClickListener, false, false);
        holder.setPageKey(getPageKey());
        return holder;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {
        ContentUIItem content = (ContentUIItem) item.getData();
        if (holder instanceof VideoCardViewHolder && content.videoItem != null) {
            ((VideoCardViewHolder) holder).bind(content.videoItem, position, getTag());
        } else if (holder instanceof InformationCardViewHolder && content.informationItem != null) {
            ((InformationCardViewHolder) holder).bind(content.informationItem, position, getTag());
        }
    }

    private TagCloudLayout.OnTagItemClickListener mOnTagItemClickListener = new TagCloudLayout.OnTagItemClickListener() {
        @Override
        public void onTagItemClick(View view, int pos) {
            if (mController != null && view.getTag(R.id.nY) instanceof String) {
                mController.processMessage(EVENT_TAG_ITEM_CLICKED, view.getTag(R.id.nY));
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mController == null) {
                return;
            }
            try {
                int position = (Integer) v.getTag(R.id.ob);
                String action = (String) v.getTag(R.id.oa);
                ContentUIItem content = (ContentUIItem) getItem(position).getData();
                BaseItem item = content.type == 4 ? content.videoItem : content.informationItem;
                if (item == null || action == null) {
                    return;
                }
                if ("comment".equals(action)) {
                    mController.processMessage(EVENT_COMMENT_CLICKED, item, position);
                } else if ("support".equals(action)) {
                    mController.processMessage(EVENT_SUPPORT_CLICKED, item, position);
                } else if ("share".equals(action)) {
                    ImageView shareView = (ImageView) v.getTag(R.id.nY);
                    if (shareView != null) {
                        Drawable drawable = shareView.getDrawable();
                        mController.processMessage(EVENT_SHARE_CLICKED, item, drawable, position);
                    }
                }
            } catch (Throwable e) {
                // 忽略
            }
        }
    };
}
