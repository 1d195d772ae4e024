/*
 * Renders KOL rows, binding each through a KolListViewHolder that is created once per inflated
 * view and kept in the view's tag. Row media size is fixed at creation to the screen width at a
 * 640:480 ratio. Clicks wired by the holder to mOnClickListener become EVENT_CLICK_AVATAR messages
 * to the controller, carrying the item's data and its position.
 */
package com.dratevik.wildbirds.modules.user.kol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.KolItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.ui.viewholder.KolListViewHolder;
import com.dratevik.wildbirds.utils.UiUtils;

public class KolListAdapter extends WbBaseAdapter {
    private int width = UiUtils.getScreenWidth();
    /**
     * Integer arithmetic: a 1080 px wide screen gives 1080 * 480 / 640 = 810 px.
     */
    private int height = width * 480 / 640;

    /**
     * The same code is matched in KolListActivity.processMessageDelegate to open the user page.
     */
    public static final int EVENT_CLICK_AVATAR = 1001;


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mController != null) {
                // Reads the row position stored under tag R.id.ob on the clicked view. Without
                // that tag, or without a controller, the click is ignored.
                Object tagObj = v.getTag(R.id.ob);
                if (tagObj != null) {
                    int position = (Integer)tagObj;
                    WBItem item = getItem(position);
                    if (item != null)
                    {
                        KolItem data = (KolItem) item.getData();
                        mController.processMessage(EVENT_CLICK_AVATAR, data, position);
                    }
                }
            }
        }
    };

    public KolListAdapter(Context context) {
        super(context);
    }

    /**
     * Rows are created and bound in getView below through KolListViewHolder rather than through
     * these hooks.
     */
    @Override
    protected WBListBaseAdapter.ViewHolder view2Holder(View view, int position) {
        return null;
    }

    @Override
    protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end of mData returns convertView untouched, which may be null.
        if (position < mData.size()) {
            View view;
            KolListViewHolder viewHolder;
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.bs, null);
                viewHolder = new KolListViewHolder(mContext, view, width, height, mOnClickListener);
                viewHolder.setPageKey(getPageKey());
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (KolListViewHolder) view.getTag(); // 旧的，直接读缓存
            }

            viewHolder.bind((KolItem) getItem(position).getData(), position,
                    getTag());
            return view;
        }
        return convertView;
    }
}
