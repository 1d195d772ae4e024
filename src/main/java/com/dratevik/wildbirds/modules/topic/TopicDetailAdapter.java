/*
 * Adapter for the topic detail grid. Each list row is a TopicBiserialUiItem drawn by
 * TopicBiserialViewHolder. Cell size is computed once from the screen width. One click listener
 * reads the row and column tags from the tapped container and sends EVENT_ITEM_CLICKED to the
 * context when it is an IController.
 */
package com.dratevik.wildbirds.modules.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.modules.common.api.topic.WbMsgTopicDetailItemDO;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.List;

/**
 * 专题适配器
 */
public class TopicDetailAdapter extends BaseAdapter {

	public static final int EVENT_ITEM_CLICKED = 1001;

	Context mContext;

	/**
	 * 数据
	 */
	private List<TopicBiserialUiItem> mItems;

	/**
	 * 布局尺寸计算
	 */
	private int width;
	private int height;
	/**
	 * TAG
	 */
	private String mTag;

	public TopicDetailAdapter(Context context){
		mContext = context;
		// The creation time in milliseconds becomes a tag string passed to every bind, which the
		// holder attaches to its image requests.
		mTag = String.valueOf(System.currentTimeMillis());
		// Two columns share the screen after an 18dp total margin, and the height keeps a 305:450
		// ratio. For example, with a 1080 screen and 54px margins, width is (1080 - 54) / 2 = 513
		// and height is 513 * 450 / 305 = 756, truncated.
		width = (UiUtils.getScreenWidth() - UiUtils.dpToPx(18.0F)) / 2 ;
		height = width * 450 /305;
	}

	public void setItems(List<TopicBiserialUiItem> items){
		mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setItems is called the list is empty, so no rows are drawn.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public TopicBiserialUiItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TopicBiserialViewHolder holder;
		// An out-of-range position returns convertView unbound.
		if(position < mItems.size()) {
			if (view == null) {
				view = View.inflate(mContext, R.layout.aW, null);
				holder = new TopicBiserialViewHolder(mContext, view, width, height, mOnClickListener);
				view.setTag(holder);
			} else {
				holder = (TopicBiserialViewHolder) view.getTag();
			}
			holder.bind(getItem(position), position, mTag);
		}
		return view;
	}

	/**
	 * 专题点击逻辑
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			try {
				if (mContext != null && (mContext instanceof IController)) {
					IController controller = (IController) mContext;
					// The position and column come from tags the holder set; a column other than 0
					// or 1, or an empty right slot, leaves data null and sends nothing. Missing
					// tags throw and are logged.
					int position = (Integer) v.getTag(R.id.ob); // position
					TopicBiserialUiItem item = getItem(position);
					if (item != null){
						int type = (Integer) v.getTag(R.id.oa); // type:0-左侧，1-右侧
						WbMsgTopicDetailItemDO data = null;
						if (type == 0){
							data = item.leftItem;
						}else if (type == 1){
							data = item.rightItem;
						}
						if (data != null){
							controller.processMessage(EVENT_ITEM_CLICKED,data,position,type);
						}
					}
				}
			}catch (Throwable ex){
				WBLog.logException(ex);
			}
		}
	};
}
