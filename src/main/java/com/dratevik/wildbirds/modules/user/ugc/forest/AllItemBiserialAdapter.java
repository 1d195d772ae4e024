/*
 * Adapts a paged item list into a two-column grid, where each row shows up to two AllItem entries
 * returned by getItems(position). getView reuses or inflates a row view with an
 * AllItemBiserialViewHolder, fills a left/right ui item and binds it. All subviews share one click
 * listener, which reads a click kind and row index from view tags and turns them into an item,
 * comment or support event. The event goes to the controller's processMessage with the clicked
 * AllItem and the row position.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.datatype.AllItem;
import com.dratevik.wildbirds.modules.user.ugc.forest.allitem.AllItemBiserialViewHolder;
import com.dratevik.wildbirds.modules.user.ugc.forest.allitem.datatype.AllItemBiserialUiItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.List;

/**
 * 全部分类，双列Item
 */
public class AllItemBiserialAdapter extends WBListBaseAdapter {

    /**
     * Event ids passed to the controller's processMessage as (event, AllItem, row position).
     */
    public static final int EVENT_ITEM_CLICKED = 1001; // 用户点击整个Item
    public static final int EVENT_COMMENT_CLICKED = 1002; // 用户点击了评论图标
    public static final int EVENT_SUPPORT_CLICKED = 1003; // 用户点击了点赞图标

    private Context mContext;

    // Controller
    IController mController;

    /**
     * 默认的ItemView宽度
     */
    private int width = (UiUtils.getScreenWidth() - UiUtils.dp2px(18.0F)) / 2;

    public AllItemBiserialAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected ViewHolder view2Holder(View view, int position) {
        return null;
    }

    @Override
    protected void bindView(ViewHolder holder, WBItem item, int position) {
    }

    public void setController(IController controller) {
        mController = controller;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row holds up to two items from getItems(position). A row with one item leaves
        // item.rightItem null.
        if (position < mData.size()) {
            AllItemBiserialViewHolder holder = null;
            // Holders live in the row view's tag, so a recycled row reuses its holder instead of
            // looking up child views again.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.F, null);
                holder = new AllItemBiserialViewHolder(mContext, convertView, width, mOnClickListener);
                convertView.setTag(holder);
            } else {
                holder = (AllItemBiserialViewHolder) convertView.getTag();
            }

            List<WBItem> items = getItems(position);
            if (items != null) {
                AllItemBiserialUiItem item = new AllItemBiserialUiItem();
                if (items.size() > 0) {
                    item.leftItem = (AllItem) items.get(0).getData();
                }
                if (items.size() > 1) {
                    item.rightItem = (AllItem) items.get(1).getData();
                }
                // getItems returning null leaves a recycled row showing its previous data.
                holder.bindData(item, position, getTag());
            }
        }
        return convertView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Dispatch event
            try {
                // Clicks before setController is called are dropped.
                if (mController == null) {
                    return;
                }
                
                // The holder's views must carry the click kind in R.id.oa and the row in
                // R.id.ob. A view with no type is ignored.
                String type = (String) v.getTag(R.id.oa);
                if (type == null) {
                    return;
                }
                // R.id.ob must hold an Integer row index; it selects the same pair of items that
                // getView bound.
                int parentPositoin = (Integer) v.getTag(R.id.ob);
                List<WBItem> items = getItems(parentPositoin);
                if (items == null || items.isEmpty()) {
                    return;
                }

                int event = -1;
                AllItem e = null;
                // Example: "right_comment" on a row with one item finds size 1, so e stays null
                // and no event is sent.
                if ("left_item".equals(type)) {
                    if (items.size() > 0) {
                        e = (AllItem) items.get(0).getData();
                        event = EVENT_ITEM_CLICKED;
                    }
                } else if ("right_item".equals(type)) {
                    if (items.size() > 1) {
                        e = (AllItem) items.get(1).getData();
                        event = EVENT_ITEM_CLICKED;
                    }
                } else if ("left_comment".equals(type)) {
                    if (items.size() > 0) {
                        e = (AllItem) items.get(0).getData();
                        event = EVENT_COMMENT_CLICKED;
                    }
                } else if ("right_comment".equals(type)) {
                    if (items.size() > 1) {
                        e = (AllItem) items.get(1).getData();
                        event = EVENT_COMMENT_CLICKED;
                    }
                } else if ("left_support".equals(type)) {
                    if (items.size() > 0) {
                        e = (AllItem) items.get(0).getData();
                        event = EVENT_SUPPORT_CLICKED;
                    }
                } else if ("right_support".equals(type)) {
                    if (items.size() > 1) {
                        e = (AllItem) items.get(1).getData();
                        event = EVENT_SUPPORT_CLICKED;
                    }
                }

                // Only a matched click kind whose side exists reaches the controller.
                if (e != null && event != -1) {
                    mController.processMessage(event, e, parentPositoin);
                }
            } catch (Throwable e) {
            }
        }
    };
}
