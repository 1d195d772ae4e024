/*
 * Displays information cards for a category list and turns taps on a card into controller
 * messages. view2Holder builds an InformationCardViewHolder for each row and hands it the shared
 * click listener, and bindView fills it with the row's InformationItem. On a click, the listener
 * reads the row index from the view's tag under R.id.ob and the action name under R.id.oa. It then
 * sends the row's item to mController as a comment, support or share event.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.category.infomation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.InformationItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.ui.viewholder.InformationCardViewHolder;
import com.dratevik.wildbirds.utils.WBLog;

public class CategoryListInfomationAdapter extends WbBaseAdapter {

    /**
     * The event codes run 1000, 1001 and 1002, and the controller tells the three clicks apart by
     * these values.
     */
    public static final int EVENT_COMMENT_CLICKED = 1000;
    public static final int EVENT_SUPPORT_CLICKED = EVENT_COMMENT_CLICKED + 1;
    public static final int EVENT_SHARE_CLICKED = EVENT_SUPPORT_CLICKED + 1;

    public CategoryListInfomationAdapter(final Context context, final int type) {
        super(context, type);
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(final View view, final int type) {
        InformationCardViewHolder viewHolder = new InformationCardViewHolder(mContext, view, mOnClickListener, false, false);
        viewHolder.setPageKey(getPageKey());
        return viewHolder;
    }

    @Override
    protected void bindView(final WBListBaseAdapter.ViewHolder holder, final WBItem item, final int position) {
        // Holders of any other type are left unbound, but a row whose data is not an
        // InformationItem still throws ClassCastException in the cast below.
        if (holder instanceof InformationCardViewHolder) {
            InformationCardViewHolder cellViewHolder =
                    (InformationCardViewHolder) holder;
            cellViewHolder.bind((InformationItem) item.getData(), position, getTag());
        }
    }

    /**
     * One listener serves every card, so it must learn the row from the clicked view's tags rather
     * than from the holder.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // With no controller attached, clicks are ignored.
            if (mController != null) {
                // A missing tag or one of the wrong type throws here, and the catch below
                // logs the error and drops the click.
                try {
                    int index = (Integer) v.getTag(R.id.ob);
                    String action = (String) v.getTag(R.id.oa);
                    if (action != null) {
                        // An index past the end of the list, or a row with a different data type,
                        // fails here and is logged by the catch below.
                        InformationItem item = (InformationItem) getItem(index).getData();
                        if (item != null) {
                            if ("comment".equals(action)) { // 评论
                                mController.processMessage(EVENT_COMMENT_CLICKED, item, index);
                            } else if ("support".equals(action)) { // 支持/取消支持
                                mController.processMessage(EVENT_SUPPORT_CLICKED, item, index);
                            } else if ("share".equals(action)) { // 分享
                                // A share is sent only when the view carries a thumbnail under
                                // R.id.nY, and the drawable passed on may itself be null.
                                ImageView thumbnail = (ImageView) v.getTag(R.id.nY);
                                if (thumbnail != null) {
                                    Drawable bitmap = thumbnail.getDrawable();
                                    mController.processMessage(EVENT_SHARE_CLICKED, item, bitmap, index);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    WBLog.logException(e);
                }
            }
        }
    };
}
