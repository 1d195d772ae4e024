/*
 * Shows goods as a two-column list, one row per BiserialGoodsUiItem holding a left and a right
 * GoodsItem. getView inflates each row once, gives it a GoodsBiserialViewHolder with the computed
 * cell size and the shared click listener, and rebinds that holder on recycling. A click is traced
 * back to its row and side through view tags set by the holder, then sent to the context as
 * EVENT_ITEM_CLICKED when the context is an IController.
 */
package com.dratevik.wildbirds.modules.goods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.WbBaseAdapter;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.datatype.BiserialGoodsUiItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

public class GoodsAdapter extends WbBaseAdapter {
	/**
	 * button onclick listener 的事件码
	 */
	public final static int EVENT_ITEM_CLICKED = 1001;

	private int width;
	private int height;

	public GoodsAdapter(Context context) {
		super(context);
		// Two cells share the screen width minus 18dp. Example: a 1080px screen at 3x density
		// gives (1080 - 54) / 2 = 513px wide and 513 * 450 / 305 = 756px high by integer division.
		width = (UiUtils.getScreenWidth() - UiUtils.dpToPx(18.0F)) / 2;
		// 按比例得出高度
		height = width * 450 / 305;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				if (mContext != null) {
					if (mContext instanceof IController) {
						IController controller = (IController) mContext;
						// The position tag is written by GoodsBiserialViewHolder.bindItem and the
						// side tag by its constructor; a missing tag fails unboxing, and the catch
						// below only logs it.
						final int pos = (Integer) v.getTag(R.id.ob);
						WBItem dataItem = GoodsAdapter.this.getItem(pos);
						if (null != dataItem) {
							final BiserialGoodsUiItem item = (BiserialGoodsUiItem) dataItem
									.getData();
							if (item != null) {
								// 0 为左侧图片，1 为右侧图片
								final int index = (Integer) v
										.getTag(R.id.oa);
								GoodsItem img = null;
								if (index == 0) {
									img = item.left;
								} else if (index == 1) {
									img = item.right;
								}
								if (img != null) {
									controller.processMessage(EVENT_ITEM_CLICKED, img, pos,
											index);
								}
							}
						}
					}
				}
			} catch (Throwable t) {
				WBLog.logException(t);
			}
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the data size returns convertView untouched, which may be null.
		if (position< mData.size()) {
			View target = convertView;
			GoodsBiserialViewHolder holder = null;
			if (null == convertView) {
				target = View.inflate(mContext, R.layout.aW, null);
				holder = new GoodsBiserialViewHolder(mContext, target,
						width, height, mOnClickListener);
				target.setTag(holder);
			} else {
				// A recycled row keeps its holder in the view tag, so the size and listener given
				// at construction are reused.
				holder = (GoodsBiserialViewHolder)convertView.getTag();
			}
			holder.bindItem((BiserialGoodsUiItem)getItem(position).getData(), 
					position, getTag());
			convertView = target;
		}
		return convertView;
	}

	@Override
	protected WBListBaseAdapter.ViewHolder view2Holder(View target, int position) {
		// Binding happens in getView through GoodsBiserialViewHolder, so this hook returns no
		// holder and bindView does nothing.
		return null;
	}

	@Override
	protected void bindView(WBListBaseAdapter.ViewHolder holder, WBItem item, int position) {
	}

}
