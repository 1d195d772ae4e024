/*
 * Renders the home recommendation feed in a ListView, picking one of eight card layouts for each
 * row from the ContentUIItem type code. getItemViewType maps the data type to a view type, and
 * getView sends each row to a builder for that type. Each builder inflates its layout once, keeps
 * its view holder in the view's tag and rebinds that holder when the view is reused. Clicks inside
 * cards come back through two shared listeners. They read tags set on the clicked view, pick the
 * matching detail object from the row's item and forward an EVENT_* code to
 * mController.processMessage, or do nothing when mController is null.
 */
package com.dratevik.wildbirds.modules.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.modules.talk.TalkListViewHolder;
import com.dratevik.wildbirds.ui.tagcloud.TagCloudLayout;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.ui.viewholder.FlashCardViewHolder;
import com.dratevik.wildbirds.ui.viewholder.GoodsCardViewHolder;
import com.dratevik.wildbirds.ui.viewholder.InformationCardViewHolder;
import com.dratevik.wildbirds.ui.viewholder.KolListViewHolder;
import com.dratevik.wildbirds.ui.viewholder.TopicCardViewHolder;
import com.dratevik.wildbirds.ui.viewholder.VideoCardViewHolder;
import com.dratevik.wildbirds.ui.viewholder.WebCardViewHolder;
import com.dratevik.wildbirds.utils.UiUtils;

public class RecommendAdapter extends WbBaseAdapter{

    /**
     * View type codes returned by getItemViewType; they must stay between 0 and VIEW_TYPE_COUNT -
     * 1, because ListView uses them to index its pools of recycled views.
     */
    private static final int VIEW_TYPE_GOODS = 0;
    private static final int VIEW_TYPE_INFOMATION = 1;
    private static final int VIEW_TYPE_TOPIC = 2;
    private static final int VIEW_TYPE_WEB = 3;
    private static final int VIEW_VIDEO = 4;
    private static final int VIEW_TALK = 5;
    private static final int VIEW_FLASH = 6;
    private static final int VIEW_KOL = 7;
    private static final int VIEW_TYPE_COUNT = 8;

    /**
     * The KOL card size keeps a 640:480 ratio of the screen width and is computed once, when the
     * adapter is built; the math is integer, so a width of 1080 gives a height of 1080 * 480 / 640
     * = 810.
     */
    private int mKolWidth = UiUtils.getScreenWidth();
    private int mKolHeight = mKolWidth * 480 / 640;

    public RecommendAdapter(Context context) {
        super(context);
    }

    /**
     * Message codes passed as the first argument of mController.processMessage by the click
     * listeners below; the receiver tells the actions apart by these values.
     */
    public static final int EVENT_COMMENT_CLICKED = 1000;
    public static final int EVENT_SUPPORT_CLICKED = 1001;
    public static final int EVENT_FAVORITES_CLICKED = 1002;
    public static final int EVENT_TOPIC_CHILD_ITEM_CLICKED = 1003;
    public static final int EVENT_SHARE_CLICKED = 1004;
    public static final int EVENT_AVATAR_CLICKED = 1005;
    public static final int EVENT_ATTENTION_CLICKED = 1006;
    public static final int EVENT_TAG_ITEM_CLICKED = 1007;

    /**
     * Shared by the tag cloud of every video card: the tag text is read from the clicked view
     * under R.id.nY and forwarded with EVENT_TAG_ITEM_CLICKED.
     */
    private TagCloudLayout.OnTagItemClickListener mOnTagItemClickListener = new TagCloudLayout.OnTagItemClickListener() {
        @Override
        public void onTagItemClick(View view, int position) {
            if (mController == null){
                return;
            }
            // Any failure, such as the value under R.id.nY not being a String, is caught and
            // ignored, so a tap on a tag never throws out of the listener.
            try {
                String tag = (String) view.getTag(R.id.nY);
                if (tag != null){
                    mController.processMessage(EVENT_TAG_ITEM_CLICKED, tag);
                }
            } catch (Throwable e){
            }
        }
    };


    /**
     * Single listener handed to the goods, information, video and KOL holders. The row position
     * comes from the view's R.id.ob tag and the action name from its R.id.oa tag; a view missing
     * either tag is ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mController == null){
                return;
            }
            Object tag = view.getTag(R.id.ob);
            if (tag == null){
                return;
            }
            String subTag = (String) view.getTag(R.id.oa);
            if (subTag == null){
                return;
            }
            int position = (Integer) tag;
            // The row's data is read again at click time, so the action applies to whatever item
            // is bound at that position now.
            ContentUIItem item = (ContentUIItem) getItem(position).getData();
            // Comment and support look for a goods item first, then video, then information; the
            // message carries that detail and the position, and it is sent only when one of the
            // three is present.
            if ("comment".equals(subTag)){
                BaseItem detail = null;
                if (item.goodsItem != null){
                    detail = item.goodsItem;
                } else if (item.videoItem != null){
                    detail = item.videoItem;
                } else if (item.informationItem != null){
                    detail = item.informationItem;
                }
                if (detail != null){
                    mController.processMessage(EVENT_COMMENT_CLICKED, detail, position);
                }
            } else if ("support".equals(subTag)){
                BaseItem detail = null;
                if (item.goodsItem != null){
                    detail = item.goodsItem;
                } else if (item.videoItem != null){
                    detail = item.videoItem;
                } else if (item.informationItem != null){
                    detail = item.informationItem;
                }
                if (detail != null){
                    mController.processMessage(EVENT_SUPPORT_CLICKED, detail, position);
                }
            } else if ("favorites".equals(subTag)){
                BaseItem detail = null;
                if (item.goodsItem != null){
                    detail = item.goodsItem;
                }  else if (item.informationItem != null){
                    detail = item.informationItem;
                }
                if (detail != null){
                    mController.processMessage(EVENT_FAVORITES_CLICKED, detail, position);
                }
            } else if ("avatar".equals(subTag)){
                BaseItem detail = null;
                if (item.goodsItem != null){
                    detail = item.goodsItem;
                }  else if (item.informationItem != null){
                    detail = item.informationItem;
                }  else if (item.kolItem != null){
                    detail = item.kolItem;
                }
                mController.processMessage(EVENT_AVATAR_CLICKED, detail, position);
            } else if ("attention".equals(subTag)){
                BaseItem detail = null;
                if (item.goodsItem != null){
                    detail = item.goodsItem;
                }  else if (item.informationItem != null){
                    detail = item.informationItem;
                }
                mController.processMessage(EVENT_ATTENTION_CLICKED, detail, position);
            } else if ("share".equals(subTag)){
                BaseItem detail = null;
                if (item.videoItem != null){
                    detail = item.videoItem;
                } else if (item.informationItem != null){
                    detail = item.informationItem;
                }
                // Share needs the button's ImageView stored under R.id.nY so that its current
                // drawable can travel with the message; without that tag nothing is sent.
                Object shareButtonTag = view.getTag(R.id.nY);
                if (shareButtonTag != null){
                    Drawable shareIcon = ((ImageView) shareButtonTag).getDrawable();
                    mController.processMessage(EVENT_SHARE_CLICKED, detail, shareIcon, position);
                }
            }
        }
    };

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int position) {
        return null;
    }

    @Override
    protected void bindView(final WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {

    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Maps ContentUIItem.type to a view type: codes 0 to 7 go to the matching constant, and 8
     * shares the video layout with 4, so both kinds reuse each other's recycled views. Any other
     * code falls back to the base adapter's type.
     */
    @Override
    public int getItemViewType(int position) {

        ContentUIItem item = (ContentUIItem) getItem(position).getData();
        int type;
        switch (item.type) {
            case 0: {
                type = VIEW_TYPE_GOODS;
                break;
            }
            case 1: {
                type = VIEW_TYPE_INFOMATION;
                break;
            }
            case 2: {
                type = VIEW_TYPE_TOPIC;
                break;
            }
            case 3: {
                type = VIEW_TYPE_WEB;
                break;
            }
            case 4: {
                type = VIEW_VIDEO;
                break;
            }
            case 8: {
                type = VIEW_VIDEO;
                break;
            }
            case 5: {
                type = VIEW_TALK;
                break;
            }
            case 6: {
                type = VIEW_FLASH;
                break;
            }
            case 7: {
                type = VIEW_KOL;
                break;
            }
            default: {
                type = super.getItemViewType(position);
                break;
            }
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end of mData returns the recycled view unchanged, without reading an
        // item.
        if (position >= mData.size()) {
            return convertView;
        }

        View view = null;

        // The type chosen here must match the builder called below, because each builder casts the
        // recycled view's tag to its own holder class.
        int type = getItemViewType(position);
        switch (type) {
            case VIEW_TYPE_GOODS: {
                view = getGoodsCardView(convertView, position);
                break;
            }

            case VIEW_TYPE_INFOMATION: {
                view = getInfomationCardView(convertView, position);
                break;
            }

            case VIEW_TYPE_TOPIC: {
                view = getTopicView(convertView, position);
                break;
            }

            case VIEW_TYPE_WEB: {
                view = getWebView(convertView, position);
                break;
            }

            case VIEW_VIDEO: {
                view = getVideoView(convertView, position);
                break;
            }

            case VIEW_TALK: {
                view = getTalkView(convertView, position);
                break;
            }

            case VIEW_FLASH: {
                view = getFlashView(convertView, position);
                break;
            }

            case VIEW_KOL: {
                view = getKolView(convertView, position);
                break;
            }
        }
        return view;
    }

    /**
     * Builds or recycles a goods card. On first use it inflates R.layout.aX, creates a holder
     * wired to the shared click listener and stores it as the view's tag; on reuse it takes the
     * holder back from the tag. The holder is then bound to the row's goodsItem, its position and
     * the adapter tag.
     */
    private View getGoodsCardView(View convertView, int position) {

        GoodsCardViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.aX, null);
            holder = new GoodsCardViewHolder(mContext, convertView, mOnClickListener);
            holder.setPageKey(getPageKey());
            convertView.setTag(holder);
        } else {
            holder = (GoodsCardViewHolder) convertView.getTag();
        }
        ContentUIItem item = (ContentUIItem) getItem(position).getData();
        holder.bind(item.goodsItem, position, getTag());
        return convertView;
    }

    /**
     * Same inflate-or-reuse pattern with R.layout.bm, bound to the row's informationItem and wired
     * to the shared click listener.
     */
    private View getInfomationCardView(View convertView, int position) {
        InformationCardViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.bm, null);
            holder = new InformationCardViewHolder(mContext, convertView, mOnClickListener);
            holder.setPageKey(getPageKey());
            convertView.setTag(holder);
        } else {
            holder = (InformationCardViewHolder) convertView.getTag();
        }
        ContentUIItem item = (ContentUIItem) getItem(position).getData();
        holder.bind(item.informationItem, position, getTag());
        return convertView;
    }

    /**
     * Topic cards get no click listener from this adapter, so taps inside them never reach the
     * EVENT_* dispatch.
     */
    private View getTopicView(View convertView, int position) {
        TopicCardViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.dv, null);
            holder = new TopicCardViewHolder(mContext, convertView);
            holder.setPageKey(getPageKey());
            convertView.setTag(holder);
        } else {
            holder = (TopicCardViewHolder) convertView.getTag();
        }
        ContentUIItem item = (ContentUIItem) getItem(position).getData();
        holder.bind(item.topicItem, position, getTag());
        return convertView;
    }

    /**
     * Web cards likewise take no click listener; they bind the row's webItem.
     */
    private View getWebView(View convertView, int position) {
        WebCardViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.eb, null);
            holder = new WebCardViewHolder(mContext, convertView);
            holder.setPageKey(getPageKey());
            convertView.setTag(holder);
        } else {
            holder = (WebCardViewHolder) convertView.getTag();
        }
        ContentUIItem item = (ContentUIItem) getItem(position).getData();
        holder.bind(item.webItem, position, getTag());
        return convertView;
    }

    /**
     * Video cards are the only holders that also receive the tag-cloud listener; rows of type 4
     * and type 8 both land here and bind videoItem.
     */
    private View getVideoView(View convertView, int position) {
        VideoCardViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.dQ, null);
            holder = new VideoCardViewHolder(mContext, convertView, mOnClickListener);
            holder.setTagItemClickListener(mOnTagItemClickListener);
            holder.setPageKey(getPageKey());
            convertView.setTag(holder);
        } else {
            holder = (VideoCardViewHolder) convertView.getTag();
        }
        ContentUIItem item = (ContentUIItem) getItem(position).getData();
        holder.bind(item.videoItem, position, getTag());
        return convertView;
    }

    /**
     * Talk rows bind through bindItem rather than bind, passing talkItem.
     */
    private View getTalkView(View convertView, int position) {
        TalkListViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.dj, null);
            holder = new TalkListViewHolder(mContext, convertView);
            holder.setPageKey(getPageKey());
            convertView.setTag(holder);
        } else {
            holder = (TalkListViewHolder) convertView.getTag();
        }
        ContentUIItem item = (ContentUIItem) getItem(position).getData();
        holder.bindItem(item.talkItem, position, getTag());
        return convertView;
    }

    /**
     * Flash rows bind only the item and its position, without the adapter tag.
     */
    private View getFlashView(View convertView, int position) {
        FlashCardViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.aO, null);
            holder = new FlashCardViewHolder(mContext, convertView);
            holder.setPageKey(getPageKey());
            convertView.setTag(holder);
        } else {
            holder = (FlashCardViewHolder) convertView.getTag();
        }
        ContentUIItem item = (ContentUIItem) getItem(position).getData();
        holder.bind(item.recommendFlashItem, position);
        return convertView;
    }

    /**
     * KOL cards get mKolWidth and mKolHeight when they are created, so a recycled view keeps the
     * size it was built with.
     */
    private View getKolView(View convertView, int position) {
        KolListViewHolder holder = null;
        View view = convertView;
        if (null == view) {
            view = View.inflate(mContext, R.layout.bs, null);
            holder = new KolListViewHolder(mContext, view, mKolWidth, mKolHeight, mOnClickListener);
            holder.setPageKey(getPageKey());
            view.setTag(holder);
        } else {
            // On reuse, view and convertView are the same object, so reading the tag from either
            // one gives the stored holder.
            holder = (KolListViewHolder) convertView.getTag();
        }
        ContentUIItem item = (ContentUIItem) getItem(position).getData();
        holder.bind(item.kolItem, position, getTag());
        return view;
    }


}
