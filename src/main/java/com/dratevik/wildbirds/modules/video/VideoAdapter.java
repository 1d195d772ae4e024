/*
 * List adapter for video cards that hands each click to the adapter's controller as a numbered
 * event message. Every view holder it creates gets the same two shared listeners. Those listeners
 * work out which item and action were clicked only from tags stored on the clicked view, using an
 * operation name, a position and an image or tag string. Nothing is sent when no controller is
 * set.
 */
package com.dratevik.wildbirds.modules.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.ui.tagcloud.TagCloudLayout;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.ui.viewholder.VideoCardViewHolder;

public class VideoAdapter extends WbBaseAdapter {
    /**
     * Event codes passed as the first argument of processMessage so that the controller can tell
     * the four click kinds apart.
     */
    public static final int EVENT_SHARE_CLICKED = 1001;
    public static final int EVENT_COMMENT_CLICKED = 1002;
    public static final int EVENT_SUPPORT_CLICKED = 1003;
    public static final int EVENT_TAG_ITEM_CLICKED = 1004;

    /**
     * Reads the tag text stored on the clicked tag view and forwards only that text, not the item
     * or its position.
     */
    private TagCloudLayout.OnTagItemClickListener mOnTagItemClickListener = new TagCloudLayout.OnTagItemClickListener() {
        @Override
        public void onTagItemClick(View tagview, int index) {
            // notify controller
            if(mController != null){
                //exception prone
                try{
                    String tagString = (String) tagview.getTag(R.id.nY);
                    if(tagString != null){
                        mController.processMessage(EVENT_TAG_ITEM_CLICKED, tagString);
                    }
                }catch(Throwable t){
                }
            }
        }
    };

    /**
     * One listener serves every card button; the string tag under R.id.oa picks the action, and
     * any other value sends nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mController != null){
                //exception prone
                try{
                    String operation = (String) v.getTag(R.id.oa);
                    if(operation != null) {
                        // The item position is read from the view's tag rather than from the
                        // adapter, and a missing tag fails on unboxing, which the catch below
                        // absorbs.
                        int position = (Integer) v.getTag(R.id.ob);
                        VideoItem item = (VideoItem) getItem(position).getData();
                        if(item != null){
                            if("comment".equals(operation)){
                                //its a COMMENT Operation
                                mController.processMessage(EVENT_COMMENT_CLICKED, item, position);
                            }
                            else if("support".equals(operation)){
                                //its a SUPPORT Operation
                                mController.processMessage(EVENT_SUPPORT_CLICKED, item, position);
                            }
                            else if("share".equals(operation)){
                                //its a SHARE Operation
                                Object bitmapObject = v.getTag(R.id.nY);
                                if(bitmapObject != null){
                                    Drawable drawable = ((ImageView) bitmapObject).getDrawable();
                                    mController.processMessage(EVENT_SHARE_CLICKED, item, position, drawable);
                                }
                            }
                        }
                    }
                }catch(Throwable t){
                }
            }
        }
    };

    /**
     * Both arguments go straight to the base adapter.
     */
    public VideoAdapter(Context context, int size) {
        super(context, size);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int viewType) {
        // The holder gets the shared click listener at construction, while the tag listener and
        // page key are set afterwards.
        VideoCardViewHolder viewHolder = new VideoCardViewHolder(mContext, view, mOnClickListener);
        viewHolder.setTagItemClickListener(mOnTagItemClickListener);
        viewHolder.setPageKey(getPageKey());
        return viewHolder;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder view, WBItem item, int index) {
        //bind the actual data to the view holder
        if(view instanceof VideoCardViewHolder){
            ((VideoCardViewHolder)view).bind((VideoItem) item.getData(),
                    index,
                    getTag());
        }
    }
}
