/*
 * Adapter that shows goods cards for a category list and turns taps on card parts into controller
 * events. Every view holder gets the same click listener. That listener reads the position and
 * action key tags from the tapped view, looks up the GoodsItem at that position, and sends the
 * matching event code (1000 to 1004) with the item and position to mController. Taps are ignored
 * when there is no controller, key or item.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.geekugc;

import android.content.Context;
import android.view.View;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.ui.viewholder.GoodsCardViewHolder;
import com.dratevik.wildbirds.utils.WBLog;

public class CategoryListGeekUgcAdapter extends WbBaseAdapter{
    /***
     * 评论按钮点击
     */
    public static final int EVENT_COMMENT_CLICKED  = 1000;
    /***
     * 喜欢按钮点击
     */
    public static final int EVENT_SUPPORT_CLICKED  = 1001;
    /***
     * 收藏按钮点击
     */
    public static final int EVENT_FAVORITES_CLICKED  = 1002;
    /***
     * 资源头像点击
     */
    public static final int EVENT_AVATAR_CLICKED  = 1003;
    /***
     * 关注按钮点击
     */
    public static final int EVENT_ATTENTION_CLICKED  = 1004;

    /**
     * Listener
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a controller there is nowhere to send events, so the tap is dropped.
            if(mController == null){
                return;
            }
            try {
                // The tapped view must carry an Integer position under R.id.ob and a String key
                // under R.id.oa. A missing position tag fails on unboxing, and the catch below
                // logs it.
                int pos = (Integer) v.getTag(R.id.ob);
                String key = (String) v.getTag(R.id.oa);
                if(key == null){
                    return;
                }
                // The casts assume every row holds a GoodsItem; any other data type throws and is
                // logged.
                GoodsItem object = (GoodsItem) getItem(pos).getData();
                if(object == null){
                    return;
                }
                // Keys are matched exactly; an unknown key sends no event.
                if("comment".equals(key)){
                    mController.processMessage(EVENT_COMMENT_CLICKED,object,pos);
                } else if("support".equals(key)){
                    mController.processMessage(EVENT_SUPPORT_CLICKED,object,pos);
                }else if("favorites".equals(key)){
                    mController.processMessage(EVENT_FAVORITES_CLICKED,object,pos);
                }else if("avatar".equals(key)){
                    mController.processMessage(EVENT_AVATAR_CLICKED,object,pos);
                }else if("attention".equals(key)){
                    mController.processMessage(EVENT_ATTENTION_CLICKED,object,pos);
                }
            } catch (Throwable t) {
                WBLog.logException(t);
            }
        }
    };

    public CategoryListGeekUgcAdapter(Context context, int itemLayout) {
        super(context, itemLayout);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view,int viewType) {
        // The view type is ignored, so every row gets a goods card holder wired to the shared
        // listener.
        GoodsCardViewHolder holder = new GoodsCardViewHolder(mContext, view, mOnClickListener);
        holder.setPageKey(getPageKey());
        return holder;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item,int position) {
        // Holders of any other type are left unbound.
        if(holder instanceof  GoodsCardViewHolder){
            ((GoodsCardViewHolder)holder).bind((GoodsItem)item.getData(),position, getTag());
        }
    }
}
