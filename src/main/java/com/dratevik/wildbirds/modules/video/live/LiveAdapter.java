/*
 * Renders live items in LiveViewHolder rows, with image sizes computed from the screen width, and
 * turns clicks on buttons inside rows into controller messages. The shared click listener reads
 * view tags: the position under R.id.ob, the action string under R.id.oa, and for share the
 * ImageView under R.id.nY. The views must be tagged under those ids for clicks to do anything.
 */
package com.dratevik.wildbirds.modules.video.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.modules.video.live.api.LiveItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.utils.UiUtils;

/**
 * live列表的adapter
 */
public class LiveAdapter extends WbBaseAdapter {

    /**
     * These codes are the ones LiveActivity.processMessageDelegate dispatches on, and both sides
     * must agree.
     */
    public static final int EVENT_SHARE_CLICKED        = 1000;
    public static final int EVENT_SUBSCRIBE_CLICKED    = 1001;


    private int width = UiUtils.getScreenWidth();
    /**
     * Height keeps a 640:400 ratio, and multiplying first avoids truncation: width 1080 gives
     * 1080*400/640 = 675. Both values are fixed when the adapter is created.
     */
    private int height = width * 400/640;

    public LiveAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int position) {
        return new LiveViewHolder(mContext, view, width, height, this.mOnClickListener);
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof LiveViewHolder) {
            ((LiveViewHolder) holder).bindItem((LiveItem) item.getData(), position);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a controller, clicks are ignored.
            if (mController == null) {
                return;
            }
            // Any failure, such as a wrong tag type or an out-of-range position, is caught and
            // ignored, so the click does nothing.
            try {
                Object obj = v.getTag(R.id.ob);
                if (obj != null) {
                    int position = (Integer) obj;
                    String action = (String) v.getTag(R.id.oa);
                    if (action != null) {
                        LiveItem item = (LiveItem) getItem(position).getData();
                        if ("share".equals(action)) {

                            Object dataObj = v.getTag(R.id.nY);
                            // A share message is sent only when the image view tag is present; its
                            // current drawable becomes the share thumbnail.
                            if (dataObj != null) {
                                ImageView imgView = (ImageView) dataObj;
                                Drawable draw = imgView.getDrawable();
                                mController.processMessage(EVENT_SHARE_CLICKED, item, position, draw);
                            }
                        } else if("subscribe".equals(action)) {
                            // 订阅直播间
                            mController.processMessage(EVENT_SUBSCRIBE_CLICKED, item, position);
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }

    };
}
