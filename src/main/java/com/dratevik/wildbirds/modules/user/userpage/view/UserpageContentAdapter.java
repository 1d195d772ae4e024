/*
 * Builds a two-column list in which each row shows up to two content items. getView inflates a row
 * or reuses a recycled one, keeps a UserpageContentViewHolder in the row view's tag, and passes
 * the data of the row's first two WBItems as ContentUIItem. A single click listener is shared by
 * every row. It reads the row position and a side-and-action string from the clicked view's tags,
 * picks item 0 or item 1, and forwards an event code, the item and the row to
 * mController.processMessage. The delete-icon flag is read only when a holder is created.
 */
package com.dratevik.wildbirds.modules.user.userpage.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.List;

/**
 * 个人主页-内容
 */
public class UserpageContentAdapter extends WbBaseAdapter {
    /**
     * Event codes that the click listener passes as the first argument of processMessage. A click
     * whose action tag matches none of the eight strings is still sent, with -1 and a null item.
     */
    public static final int EVENT_ITEM_CLICKED = 1001;
    public static final int EVENT_COMMENT_CLICKED = 1002;
    public static final int EVENT_SUPPORT_CLICKED = 1003;
    public static final int EVENT_DEL_CLICKED = 1004;

    /**
     * Pixel side of each square image container, computed once as screen width minus 6*3 dp,
     * halved. Example: a 1080 px screen at density 3 gives (1080 - 54) / 2 = 513.
     */
    private int width;
    private boolean mShowDelIcon;

    public UserpageContentAdapter(Context context, int viewType) {
        super(context, viewType);

        mShowDelIcon = false;
        width = (UiUtils.getScreenWidth() - UiUtils.dpToPx(6 * 3)) / 2;
    }

    /**
     * The flag reaches a holder only when its row view is first inflated. A change therefore
     * affects only rows created after it, and recycled rows keep their earlier delete-icon
     * visibility.
     */
    public void setShowDelIcon(boolean delIcon){
        this.mShowDelIcon = delIcon;
    }

    /**
     * Left empty, because rows are bound in getView through UserpageContentViewHolder.bindItems.
     */
    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder viewholder, WBItem item, int position) {
        // USELESS
    }

    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int viewType) {
        // USELESS
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions at or past getCount() skip all work and return convertView as given, which may
        // be null.
        if (position < getCount()) {
            UserpageContentViewHolder viewHolder;
            // A new row stores its holder as the view's tag and a recycled row reads it back, so
            // any convertView passed here must have been built by this adapter.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.dI, null);
                viewHolder = new UserpageContentViewHolder(mContext, convertView, width, mOnClickListener, mShowDelIcon);

                viewHolder.setPageKey(getPageKey());
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (UserpageContentViewHolder) convertView.getTag();
            }
            // A row uses at most its first two WBItems: index 0 fills the left cell and index 1
            // the right. A missing one is passed as null, which hides that cell.
            List<WBItem> items = getItems(position);
            if (items != null) {
                viewHolder.bindItems(items.size() > 0 ? (ContentUIItem) items.get(0).getData() : null
                        , items.size() > 1 ? (ContentUIItem) items.get(1).getData() : null, position, getTag());
            }
            // The base class's getView runs after binding, and its result is the view returned.
            convertView = super.getView(position, convertView, parent);
        }

        return convertView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mController != null) {
                try {
                    // The row comes from R.id.ob, rewritten on every bind, and the action from
                    // R.id.oa, fixed at construction. Example: tapping the right comment view in
                    // row 3 sends EVENT_COMMENT_CLICKED with items.get(1)'s data and row 3. Any
                    // failure in this block, such as a missing tag or a right-side tag on a row
                    // holding one item, is caught and silently drops the click.
                    int row = (int) v.getTag(R.id.ob);
                    List<WBItem> items = getItems(row);
                    if(items != null && !items.isEmpty()) {
                        String itemType = (String) v.getTag(R.id.oa);
                        ContentUIItem uiItem = null;
                        int eventType = -1;
                        if("left_item".equals(itemType)) {
                            uiItem = (ContentUIItem)items.get(0).getData();
                            eventType = EVENT_ITEM_CLICKED;
                        } else if("right_item".equals(itemType)) {
                            uiItem = (ContentUIItem)items.get(1).getData();
                            eventType = EVENT_ITEM_CLICKED;
                        } else if("left_comment".equals(itemType)) {
                            uiItem = (ContentUIItem)items.get(0).getData();
                            eventType = EVENT_COMMENT_CLICKED;
                        } else if("right_comment".equals(itemType)) {
                            uiItem = (ContentUIItem)items.get(1).getData();
                            eventType = EVENT_COMMENT_CLICKED;
                        } else if("left_support".equals(itemType)) {
                            uiItem = (ContentUIItem)items.get(0).getData();
                            eventType = EVENT_SUPPORT_CLICKED;
                        } else if("right_support".equals(itemType)) {
                            uiItem = (ContentUIItem)items.get(1).getData();
                            eventType = EVENT_SUPPORT_CLICKED;
                        }else if("left_del".equals(itemType)) {
                            uiItem = (ContentUIItem)items.get(0).getData();
                            eventType = EVENT_DEL_CLICKED;
                        } else if("right_del".equals(itemType)) {
                            uiItem = (ContentUIItem)items.get(1).getData();
                            eventType = EVENT_DEL_CLICKED;
                        }

                        mController.processMessage(eventType, uiItem, row);
                    }
                } catch (Throwable tx) {
                    // NOTHING TODO
                }
            }
        }
    };
}
