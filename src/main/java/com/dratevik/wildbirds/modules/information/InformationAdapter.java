/*
 * Builds information card rows for a list and turns taps inside a card into controller messages.
 * getView inflates or reuses a row, keeping its InformationCardViewHolder in the row's tag, and
 * binds the row's InformationItem to it; every holder shares one click listener. That listener
 * reads the row position and an action type from tags on the tapped view, looks the item up again,
 * and forwards an event code with the item and position to mController, adding the image's
 * drawable for shares.
 */
package com.dratevik.wildbirds.modules.information;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.InformationItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.ui.viewholder.InformationCardViewHolder;

public class InformationAdapter extends WbBaseAdapter {

    /**
     * Event codes passed as the first argument of mController.processMessage, one for each action
     * type the click listener recognises.
     */
    public static final int EVENT_COMMENT_CLICKED = 1000;
    public static final int EVENT_SUPPORT_CLICKED = 1001;
    public static final int EVENT_SHARE_CLICKED = 1002;
    public static final int EVENT_AVATAR_CLICKED = 1003;
    public static final int EVENT_ATTENTION_CLICKED = 1004;

    public InformationAdapter(Context context) {
        super(context);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int position) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions at or past the data size bind nothing and return convertView unchanged, which
        // may be null.
        if (position < mData.size()) {
            InformationCardViewHolder holder;
            // A new row stores its holder as the view tag so recycled rows skip both inflation and
            // holder creation.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.bm, null);
                holder = new InformationCardViewHolder(mContext, convertView, mOnClickListener);
                convertView.setTag(holder);
            } else {
                holder = (InformationCardViewHolder) convertView.getTag();
            }
            holder.bind((InformationItem) getItem(position).getData(), position, getTag());
        }
        return convertView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing controller, position tag, type tag, item or item data ends the click
            // silently.
            if (mController == null) {
                return;
            }

            Object tmpPosition = v.getTag(R.id.ob);
            if (tmpPosition == null) {
                return;
            }

            String type = (String) v.getTag(R.id.oa);
            if (type == null) {
                return;
            }

            // The position tag must hold an Integer; any other type throws ClassCastException
            // here.
            int position = (int) tmpPosition;
            WBItem item = getItem(position);
            if (item == null) {
                return;
            }

            InformationItem infoItem = (InformationItem) item.getData();
            if (infoItem == null) {
                return;
            }

            // Type strings other than the five checked below produce no message.
            if ("comment".equals(type)) {
                mController.processMessage(EVENT_COMMENT_CLICKED, infoItem, position);
            } else if ("support".equals(type)) {
                mController.processMessage(EVENT_SUPPORT_CLICKED, infoItem, position);
            } else if ("avatar".equals(type)) {
                mController.processMessage(EVENT_AVATAR_CLICKED, infoItem, position);
            } else if ("attention".equals(type)) {
                mController.processMessage(EVENT_ATTENTION_CLICKED, infoItem, position);
            } else if ("share".equals(type)) {
                // A share tap is forwarded only when the view also carries an ImageView tag; that
                // image's current drawable goes along as an extra argument before the position.
                Object tmp = v.getTag(R.id.nY);
                if (tmp != null) {
                    ImageView iv = (ImageView) tmp;
                    Drawable icon = iv.getDrawable();
                    mController.processMessage(EVENT_SHARE_CLICKED, infoItem, icon, position);
                }
            }
        }
    };
}
