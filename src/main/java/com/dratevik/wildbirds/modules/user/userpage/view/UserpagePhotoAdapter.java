/*
 * Builds a two-column photo list in which each row shows up to two SelfPictureItem entries.
 * getView inflates a row or reuses a recycled one, keeps a UserpagePhotoViewHolder in the view's
 * tag, and binds the data of the row's first two WBItems. A shared click listener reads the row
 * position and a side-and-action string from the clicked view's tags, picks item 0 or 1, and
 * forwards an event code, the item and the row to mController.processMessage. There is no delete
 * action here.
 */
package com.dratevik.wildbirds.modules.user.userpage.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.SelfPictureItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.List;

public class UserpagePhotoAdapter extends WbBaseAdapter {
    /**
     * Event codes sent to the controller by the click listener. They use the same values as the
     * content list's codes, and an unmatched action tag is sent as -1 with a null item.
     */
    public static final int EVENT_ITEM_CLICKED = 1001;
    public static final int EVENT_COMMENT_CLICKED = 1002;
    public static final int EVENT_SUPPORT_CLICKED = 1003;

    /**
     * Pixel side of each square image: screen width minus 6*3 dp, halved. Example: 1080 px at
     * density 3 gives 513.
     */
    private int width;

    public UserpagePhotoAdapter(Context context) {
        super(context);
        width = (UiUtils.getScreenWidth() - UiUtils.dpToPx(6 * 3)) / 2;
    }

    /**
     * Left empty, because rows are bound in getView through UserpagePhotoViewHolder.bindItems.
     */
    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int viewType) {
        // USELESS
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder viewholder, WBItem item, int position) {
        // USELESS
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions at or past getCount() return convertView untouched, which may be null.
        if (position < getCount()) {
            UserpagePhotoViewHolder viewHolder;
            // A recycled convertView must carry a UserpagePhotoViewHolder tag set by this adapter,
            // or the cast below fails.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.dM, null);
                viewHolder = new UserpagePhotoViewHolder(mContext, convertView, width, mOnClickListener);
                viewHolder.setPageKey(getPageKey());
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (UserpagePhotoViewHolder) convertView.getTag();
            }
            // Index 0 fills the left cell and index 1 the right. A missing entry is passed as
            // null, which hides that cell.
            List<WBItem> items = getItems(position);
            if (items != null) {
                viewHolder.bindItems(items.size() > 0 ? (SelfPictureItem) items.get(0).getData() : null
                        , items.size() > 1 ? (SelfPictureItem) items.get(1).getData() : null, position, getTag());
            }
        }

        // The bound view is returned directly, with no further base-class getView call.
        return convertView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mController != null) {
                try {
                    // Example: tapping the left support view in row 0 sends EVENT_SUPPORT_CLICKED
                    // with items.get(0)'s data and row 0. A missing tag, a wrong cast or a
                    // right-side tag on a one-item row throws, and the catch drops the click
                    // silently.
                    int row = (int) v.getTag(R.id.ob);
                    List<WBItem> items = getItems(row);
                    if(items != null && !items.isEmpty()) {
                        String itemType = (String) v.getTag(R.id.oa);
                        SelfPictureItem uiItem = null;
                        int eventType = -1;
                        if("left_item".equals(itemType)) {
                            uiItem = (SelfPictureItem)items.get(0).getData();
                            eventType = EVENT_ITEM_CLICKED;
                        } else if("right_item".equals(itemType)) {
                            uiItem = (SelfPictureItem)items.get(1).getData();
                            eventType = EVENT_ITEM_CLICKED;
                        } else if("left_comment".equals(itemType)) {
                            uiItem = (SelfPictureItem)items.get(0).getData();
                            eventType = EVENT_COMMENT_CLICKED;
                        } else if("right_comment".equals(itemType)) {
                            uiItem = (SelfPictureItem)items.get(1).getData();
                            eventType = EVENT_COMMENT_CLICKED;
                        } else if("left_support".equals(itemType)) {
                            uiItem = (SelfPictureItem)items.get(0).getData();
                            eventType = EVENT_SUPPORT_CLICKED;
                        } else if("right_support".equals(itemType)) {
                            uiItem = (SelfPictureItem)items.get(1).getData();
                            eventType = EVENT_SUPPORT_CLICKED;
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
