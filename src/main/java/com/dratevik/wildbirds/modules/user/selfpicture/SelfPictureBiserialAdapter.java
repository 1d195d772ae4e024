/*
 * A list adapter that packs two picture items into each row. getView inflates or reuses a row,
 * builds a left/right pair from getItems(position) and binds it to the row's view holder. Taps on
 * a card, avatar, support or comment view go through one of four listeners to clickedView.
 * clickedView reads the row position and side tags that the holder set, looks up the item and
 * passes an event id to mController.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.datatype.BiserialSelfPictureUiItem;
import com.dratevik.wildbirds.datatype.SelfPictureItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.List;

/**
 * SelfPictureBiserialAdapter<br/>
 * 描述: 美拍双列列表适配器
 */
public class SelfPictureBiserialAdapter extends WbBaseAdapter {

    /**
     * Passed as the first argument of mController.processMessage so the controller can tell which
     * part of a card was tapped.
     */
    public static final int EVENT_ITEM_CLICKED = 1001;
    public static final int EVENT_AVATAR_CLICKED = 1002;
    public static final int EVENT_SUPPORT_CLICKED = 1003;
    public static final int EVENT_COMMENT_CLICKED = 1004;
    private int width;
    private boolean mShowRank = true;

    private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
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

    private View.OnClickListener mOnCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickedView(v, EVENT_COMMENT_CLICKED);
        }
    };

	public SelfPictureBiserialAdapter(Context context) {
		super(context);
        // (screen width - 18dp) / 2
		width = (UiUtils.getScreenWidth() - UiUtils.dpToPx(6 + 6 + 6)) / 2;
	}

    public void setShowRank(boolean showRank) {
        this.mShowRank = showRank;
    }

	@Override
	protected WBListBaseAdapter.ViewHolder view2Holder(View view, int viewtype) {
		// Rows are created and bound in getView below, so these hooks return null and do nothing.
		return null;
	}

	@Override
	protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int viewtype) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        SelfPictureBiserialViewHolder holder;
		// For a position at or past mData.size(), convertView is returned unchanged and no binding
		// happens.
		if (position < mData.size()) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.cN, null);
				holder = new SelfPictureBiserialViewHolder(mContext, convertView, width, mShowRank,
						mOnItemClickListener,
						mOnAvatarClickListener,
						mOnSupportClickListener,
						mOnCommentClickListener);
                // The page key and mShowRank are captured only when the holder is created; a
                // reused row keeps its original values.
                holder.setPageKey(getPageKey());
				convertView.setTag(holder);
			} else {
                holder = (SelfPictureBiserialViewHolder)convertView.getTag();
			}
            List<WBItem> items = getItems(position);
            if (items != null) {
                BiserialSelfPictureUiItem bspui = new BiserialSelfPictureUiItem();
                // With only one item, right stays null and the holder hides the right card.
                if (items.size() > 0) bspui.left = (SelfPictureItem)(items.get(0).getData());
                if (items.size() > 1) bspui.right = (SelfPictureItem)(items.get(1).getData());
                holder.bindItem(bspui, position, getTag());
            }
		}

		return convertView;
	}

	final void clickedView(View v, int eventId) {
		try {
			if (mController != null) {
				// R.id.ob holds the row position set in bindItem, and R.id.oa holds the side (0
				// left, 1 right) set in the holder's constructor.
				int position = (Integer)v.getTag(R.id.ob);
                List<WBItem> items = getItems(position);
                if (items != null) {
                    int side = (Integer)v.getTag(R.id.oa);
                    SelfPictureItem data = null;
                    if (side == 0) data = (SelfPictureItem)(items.get(0).getData());
                    else if (side == 1) data = (SelfPictureItem)(items.get(1).getData());
                    if (data != null) {
                        mController.processMessage(eventId, data, position, side);
                    }
                }
			}
		} catch (Throwable t) {
			WBLog.logException(t);
		}
	}
}
