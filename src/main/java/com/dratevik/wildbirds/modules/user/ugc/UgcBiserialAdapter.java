/*
 * Feeds a two-column list. Each row takes the items `getItems` returns for its position and puts
 * the data of the first two into a `BiserialContentUIItem`. It hands that to a recycled
 * `UgcBiserialViewHolder` to draw. The holder tags each clickable view with its row position and
 * side. The three click listeners here route those views through `clickedView`, which reads the
 * tags back, finds that side's `ContentUIItem` and passes it with an event code to `mController`.
 */
package com.dratevik.wildbirds.modules.user.ugc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.BiserialContentUIItem;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.List;

public class UgcBiserialAdapter extends WbBaseAdapter {

    // control events send by view holder
    public static final int EVENT_ITEM_CLICKED = 1001;
    public static final int EVENT_AVATAR_CLICKED = 1002;
    public static final int EVENT_SUPPORT_CLICKED = 1003;
    /**
     * Width of one column in pixels: the screen width minus 18dp, halved. For example, a 1080px
     * screen where 18dp is 54px gives (1080 - 54) / 2 = 513. It is computed once, when the adapter
     * is built.
     */
    private int width = (UiUtils.getScreenWidth() - UiUtils.dpToPx(18.0F)) / 2;
    /**
     * Read only when a holder is created, so calling `setShowUserLayout` later does not change
     * rows whose views are being recycled.
     */
    private boolean isShowUserLayout = true;

    public UgcBiserialAdapter(Context context) {
        super(context);
    }

    public void setShowUserLayout(boolean showUserLayout) {
        this.isShowUserLayout = showUserLayout;
    }


    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int viewType) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions at or past `mData.size()` get `convertView` back unchanged, which may be null.
        if (position < mData.size()) {
            View contentView = null;
            UgcBiserialViewHolder holder = null;
            if (convertView == null) {
                // A new row builds its holder once and stores it as the view's tag, so recycled
                // rows skip the view lookups and listener wiring.
                contentView = View.inflate(mContext, R.layout.dA, null);
                holder = new UgcBiserialViewHolder(mContext, contentView, width, isShowUserLayout, mOnClickListener, mOnAvatarClickListener,
                        mOnSupportClickListener);
                contentView.setTag(holder);
            } else {
                contentView = convertView;
                holder = (UgcBiserialViewHolder) convertView.getTag();
            }
            List<WBItem> list = getItems(position);
            if (list != null) {
                BiserialContentUIItem uiItem = new BiserialContentUIItem();
                // The size checks let a row with a single item leave `right` null, which the
                // holder then hides.
                if (list.size() > 0) {
                    WBItem item = list.get(0);
                    uiItem.left = (ContentUIItem) item.getData();
                }
                if (list.size() > 1) {
                    WBItem item = list.get(1);
                    uiItem.right = (ContentUIItem) item.getData();
                }

                holder.bind(uiItem, position, getTag());
            }
            return contentView;
        }
        return convertView;
    }

    /**
     * 控件的点击事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickedView(v, EVENT_ITEM_CLICKED);
        }
    };

    private View.OnClickListener mOnAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickedView(v, EVENT_AVATAR_CLICKED);
        }
    };

    private View.OnClickListener mOnSupportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickedView(v, EVENT_SUPPORT_CLICKED);
        }
    };

    /**
     * `pos` comes from the `R.id.ob` tag set in `bind`, and `type` from the `R.id.oa` tag (0 left,
     * 1 right) set in the holder's constructor. `type` indexes straight into the row's list. A
     * missing tag or an index past the list's end throws inside the try and is only logged, so no
     * message is sent.
     */
    final void clickedView(View v, int event) {
        // forward the click to the controller
        try {
            if (mController != null) {
                int pos = (Integer) v.getTag(R.id.ob);
                List<WBItem> list = getItems(pos);
                if (list == null || list.isEmpty()) {
                    return;
                }
                int type = (Integer) v.getTag(R.id.oa);
                WBItem item = list.get(type);
                ContentUIItem uiItem = (ContentUIItem) item.getData();
                if (uiItem != null) {
                    mController.processMessage(event, uiItem, pos, type);
                }
            }
        } catch (Throwable e) {
            WBLog.logException(e);
        }
    }
}
