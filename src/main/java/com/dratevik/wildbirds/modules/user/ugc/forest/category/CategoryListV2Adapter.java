/*
 * Fills a list with three kinds of content cards, chosen by ContentUIItem.type: 0 for goods, 1 for
 * information, 4 for video. getView picks the card by view type, inflates a layout with its view
 * holder when nothing is recycled and otherwise takes the holder back from the view's tag, then
 * binds the matching sub-item of the ContentUIItem. All card clicks share mOnClickListener, which
 * reads the row position and action name from view tags. It then picks a sub-item and forwards an
 * EVENT_ code to mController.processMessage. Rendering goes through getView; the view2Holder and
 * bindView overrides do no work.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category;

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
import com.dratevik.wildbirds.ui.viewholder.GoodsCardViewHolder;
import com.dratevik.wildbirds.ui.viewholder.InformationCardViewHolder;
import com.dratevik.wildbirds.ui.viewholder.VideoCardViewHolder;
import com.dratevik.wildbirds.utils.WBLog;

public class CategoryListV2Adapter extends WbBaseAdapter {

    /**
     * Event codes run from 1000 to 1006 and are the first argument to mController.processMessage,
     * so each offset must stay distinct.
     */
    public static final int EVENT_COMMENT_CLICKED = 1000;
    public static final int EVENT_SUPPORT_CLICKED = EVENT_COMMENT_CLICKED + 1;
    public static final int EVENT_FAVORITES_CLICKED = EVENT_COMMENT_CLICKED + 2;
    public static final int EVENT_SHARE_CLICKED = EVENT_COMMENT_CLICKED + 3;
    public static final int EVENT_AVATAR_CLICKED = EVENT_COMMENT_CLICKED + 4;
    public static final int EVENT_ATTENTION_CLICKED = EVENT_COMMENT_CLICKED + 5;
    public static final int EVENT_TAG_ITEM_CLICKED = EVENT_COMMENT_CLICKED + 6;

    /**
     * ListView requires getItemViewType to return a value from 0 to VIEW_TYPE_COUNT - 1, so the
     * three constants must stay 0, 1 and 2 and match this count.
     */
    private static final int VIEW_TYPE_COUNT = 3;
    private static final int VIEW_TYPE_GOODS = 0;
    private static final int VIEW_TYPE_INFOMATION = 1;
    private static final int VIEW_VIDEO = 2;

    public CategoryListV2Adapter(Context context) {
        super(context);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View convertView, int type) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem itemData, int position) {

    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        WBItem item = getItem(position);
        ContentUIItem itemData = (ContentUIItem) item.getData();
        switch (itemData.type) {
            case 0:
                return VIEW_TYPE_GOODS;
            case 1:
                return VIEW_TYPE_INFOMATION;
            case 4:
                return VIEW_VIDEO;
        }
        // Types other than 0, 1 and 4 fall back to the base class's view type.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A position past the end of mData returns convertView unchanged; a view type outside the
        // three cards returns null.
        if (position < mData.size()) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_GOODS:
                    v = getGoodsCardView(convertView, position);
                    break;
                case VIEW_TYPE_INFOMATION:
                    v = getInfomationCardView(convertView, position);
                    break;
                case VIEW_VIDEO:
                    v = getVideoView(convertView, position);
                    break;
                default:
                    v = null;
                    break;
            }
        }
        return v;
    }

    private View getGoodsCardView(View v, int position) {
        GoodsCardViewHolder holder;
        // ListView only recycles a view of the same view type, so the tag on a reused view is a
        // holder of the matching class.
        if (v == null) {
            v = View.inflate(mContext, R.layout.aX, null);
            holder = new GoodsCardViewHolder(mContext, v, mOnClickListener);
            holder.setPageKey(getPageKey());
            v.setTag(holder);
        } else {
            holder = (GoodsCardViewHolder) v.getTag();
        }
        WBItem item = getItem(position);
        ContentUIItem data = (ContentUIItem) item.getData();
        holder.bind(data.goodsItem, position,getTag());
        return v;
    }

    private View getInfomationCardView(View v,int position) {
        InformationCardViewHolder holder;
        if (v == null) {
            v = View.inflate(mContext, R.layout.bm, null);
            holder = new InformationCardViewHolder(mContext, v, mOnClickListener);
            holder.setPageKey(getPageKey());
            v.setTag(holder);
        } else {
            holder = (InformationCardViewHolder) v.getTag();
        }
        WBItem item = getItem(position);
        ContentUIItem data = (ContentUIItem) item.getData();
        holder.bind(data.informationItem, position,getTag());
        return v;
    }

    private View getVideoView(View v,int position) {
        VideoCardViewHolder holder;
        if (v == null) {
            v = View.inflate(mContext, R.layout.dQ, null);
            holder = new VideoCardViewHolder(mContext, v, mOnClickListener);
            // Only video cards get the tag listener, so EVENT_TAG_ITEM_CLICKED comes only from
            // video rows.
            holder.setTagItemClickListener(mOnTagItemClickListener);
            holder.setPageKey(getPageKey());
            v.setTag(holder);
        } else {
            holder = (VideoCardViewHolder) v.getTag();
        }
        WBItem item = getItem(position);
        ContentUIItem data = (ContentUIItem) item.getData();
        holder.bind(data.videoItem, position,getTag());
        return v;
    }

    private TagCloudLayout.OnTagItemClickListener mOnTagItemClickListener = new TagCloudLayout.OnTagItemClickListener() {
        @Override
        public void onTagItemClick(View tagView, int pos) {
            if (mController != null) {
                // The tag text is read from the view's nY tag; any failure, such as a tag that is
                // not a String, is logged instead of crashing the click.
                try {
                    String tag = (String) tagView.getTag(R.id.nY);
                    if (tag != null) {
                        mController.processMessage(EVENT_TAG_ITEM_CLICKED,tag);
                    }
                } catch (Throwable e){
                    WBLog.logException(e);
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mController == null)
                return;
            // The row position is stored under the ob tag and the action name under oa; a view
            // missing either tag ignores the click.
            Object tagActionType = v.getTag(R.id.ob);
            if (tagActionType == null)
                return;
            String actionType = (String)v.getTag(R.id.oa);
            if (actionType == null)
                return;
            int position = (Integer)tagActionType;
            WBItem item = getItem(position);
            ContentUIItem data = (ContentUIItem) item.getData();
            if ("comment".equals(actionType)) {
                // Comment and support take the first non-null of goods, video and information, so
                // for a video row (type 4) the video item is sent.
                BaseItem baseItem = data.goodsItem != null? data.goodsItem : data.videoItem != null? data.videoItem : data.informationItem;
                if (baseItem != null)
                    mController.processMessage(EVENT_COMMENT_CLICKED,baseItem,position);
            } else if ("support".equals(actionType)) {
                BaseItem baseItem = data.goodsItem != null? data.goodsItem : data.videoItem != null? data.videoItem : data.informationItem;
                if (baseItem != null)
                    mController.processMessage(EVENT_SUPPORT_CLICKED,baseItem,position);
            } else if ("favorites".equals(actionType)) {
                // Favorites looks only at goods and then information, so a row holding only a
                // video item sends nothing.
                BaseItem baseItem = data.goodsItem != null? data.goodsItem : data.informationItem;
                if (baseItem != null)
                    mController.processMessage(EVENT_FAVORITES_CLICKED,baseItem,position);
            } else if ("share".equals(actionType)) {
                // Share looks at video and then information, and is sent only when an ImageView is
                // stored under the nY tag; that image's drawable travels with the event.
                BaseItem baseItem = data.videoItem != null? data.videoItem : data.informationItem;
                Object icon = v.getTag(R.id.nY);
                if (icon != null) {
                    Drawable drawable = ((ImageView)icon).getDrawable();
                    mController.processMessage(EVENT_SHARE_CLICKED,baseItem,drawable,position);
                }
            } else if ("avatar".equals(actionType)) {
                // Avatar and attention look at goods and then information, and send the event even
                // when both are null, so the controller can receive a null item.
                BaseItem baseItem = data.goodsItem != null? data.goodsItem : data.informationItem != null? data.informationItem : null;
                mController.processMessage(EVENT_AVATAR_CLICKED,baseItem,position);
            } else if ("attention".equals(actionType)) {
                BaseItem baseItem = data.goodsItem != null? data.goodsItem : data.informationItem != null? data.informationItem : null;
                mController.processMessage(EVENT_ATTENTION_CLICKED,baseItem,position);
            }
        }
    };
}
