/*
 * Builds video card holders for a list, binds a VideoItem to each card, and turns taps on a card's
 * comment, support and share views, and on its tags, into controller messages. view2Holder gives
 * every VideoCardViewHolder both listeners below. A tapped view carries its list position and
 * action type as view tags, and the click listener reads them back to find the item. Both
 * listeners do nothing when mController is null, and they swallow any exception, so a missing or
 * wrongly typed tag just drops the tap.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.ui.tagcloud.TagCloudLayout;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.ui.viewholder.VideoCardViewHolder;

/**
 * 列表适配器
 */
public class CategoryListVideoAdapter extends WbBaseAdapter {
    /**
     * Four consecutive codes, 1000 to 1003, passed as the first argument of processMessage so the
     * controller can tell the actions apart.
     */
    public static final int EVENT_COMMENT_CLICKED = 1000;
    public static final int EVENT_SUPPORT_CLICKED = 1000 +1;
    public static final int EVENT_SHARE_CLICKED = 1000 +2;
    public static final int EVENT_TAG_ITEM_CLICKED = 1000 +3;

    private TagCloudLayout.OnTagItemClickListener mOnTagItemClickListener = new TagCloudLayout.OnTagItemClickListener() {
        @Override
        public void onTagItemClick(View view, int pos) {
            if (null == mController) {
                return;
            }
            try {
                // The tag text is stored on the tapped tag view under R.id.nY. A null tag sends
                // nothing, and a non-String value throws a ClassCastException that the catch below
                // absorbs.
                String tag = (String) view.getTag(R.id.nY);
                if (null != tag) {
                    mController.processMessage(EVENT_TAG_ITEM_CLICKED, tag);
                }
            } catch (Throwable ty) {
                // ignore
            }

        }
    };

    public CategoryListVideoAdapter(Context context, int style) {
        super(context, style);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int listType) {
        // Every card shares the single click listener, which tells actions apart by view tags
        // rather than by the holder.
        VideoCardViewHolder holder =  new VideoCardViewHolder(mContext, view, mOnClickListener);
        holder.setTagItemClickListener(mOnTagItemClickListener);
        holder.setPageKey( getPageKey());
        return holder;
    }

    @Override
    protected void bindView(ViewHolder holder, com.dratevik.wildbirds.ui.view.richview.WBItem wbItem, int pos) {
        // Holders of other types are left unbound.
        if(holder instanceof VideoCardViewHolder){
            // Assumes the item data is a VideoItem; a cast failure here is not caught.
            VideoItem item = (VideoItem)wbItem.getData();
            ((VideoCardViewHolder)holder).bind(item, pos, getTag());
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(null == mController ){
                return;
            }
            try {
                // Unboxing a missing position tag throws a NullPointerException, which the catch
                // absorbs.
                int position = (Integer) v.getTag(R.id.ob);
                String type = (String) v.getTag(R.id.oa);
                if (null != type) {
                    com.dratevik.wildbirds.ui.view.richview.WBItem wbItem = getItem(position);
                    VideoItem video = (VideoItem) wbItem.getData();
                    if (null == video) {
                        return;
                    }
                    // Comment and support send the video and its position; share also sends the
                    // image shown on the card.
                    if ("comment".equals(type)) {
                        mController.processMessage(EVENT_COMMENT_CLICKED, video, position);
                    } else if ("support".equals(type)) {
                        mController.processMessage(EVENT_SUPPORT_CLICKED, video, position);
                    } else if ("share".equals(type)) {
                        // The share view keeps its ImageView under R.id.nY, the same key that tag
                        // views use for their text.
                        ImageView shareView = (ImageView) v.getTag(R.id.nY);
                        if (null == shareView) {
                            return;
                        }
                        Drawable drawable = shareView.getDrawable();
                        // The drawable is passed even if the image view has none set.
                        mController.processMessage(EVENT_SHARE_CLICKED, video, drawable, position);

                    }
                }
            } catch (Throwable t){
                //ignore
            }
        }
    };

}
