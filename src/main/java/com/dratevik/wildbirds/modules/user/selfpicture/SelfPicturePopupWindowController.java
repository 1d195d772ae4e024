/*
 * Shows a list of activities in a popup view and reports which one is tapped. setActivityItemDOs
 * replaces the backing list and refreshes the inner adapter, which draws each activity's name from
 * that list. onItemClick passes the item at the tapped position to the registered
 * OnItemSelectListener.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseController;
import com.dratevik.wildbirds.modules.common.api.user.selfpicture.WbMsgActivityItemDO;

import java.util.List;

public class SelfPicturePopupWindowController extends BaseController implements
		AdapterView.OnItemClickListener {
	private View mView;
	private ListView mListView;
	/**
	 * Holds the context passed to the constructor, which is used for inflating views.
	 */
	private Context mContext;
	private MyAdapter mAdapter;
	private OnItemSelectListener mOnItemSelectListener;
	/**
	 * Shared by the adapter and the click handler; when it is null the list shows no rows.
	 */
	private List<WbMsgActivityItemDO> mActivityItemDOs;

	public void setOnItemSelectListener(
			OnItemSelectListener mOnItemSelectListener) {
		this.mOnItemSelectListener = mOnItemSelectListener;
	}

	/**
	 * Stores the list reference as given and redraws; mAdapter exists from the constructor onward.
	 */
	public void setActivityItemDOs(List<WbMsgActivityItemDO> activityItemDOs) {
		this.mActivityItemDOs = activityItemDOs;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * initView must run first, because it creates mListView before the adapter is set on it.
	 */
	public SelfPicturePopupWindowController(Context context) {
		super(context);
		mContext = context;
		initView();

		// 设置数据适配器
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	public View getContentView() {
		return mView;
	}

	private void initView() {
		mView = View.inflate(mContext, R.layout.selfpicture_popup, null);
		mListView = (ListView) mView.findViewById(R.id.swipe_listview);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Nothing happens until both the list and the listener are set; position indexes the list
		// directly.
		if (mActivityItemDOs != null && mOnItemSelectListener != null) {
			mOnItemSelectListener.onItemSelected(mActivityItemDOs.get(position));
		}
	}

	public interface OnItemSelectListener {
		void onItemSelected(WbMsgActivityItemDO wbMsgActivityItemDO);
	}

	class MyAdapter extends BaseAdapter {

		private MyAdapter() {
		}

		@Override
		public Object getItem(int position) {
			return getActivityItem(position);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return mActivityItemDOs != null ? mActivityItemDOs.size() : 0;
		}

		public WbMsgActivityItemDO getActivityItem(int position) {
			return mActivityItemDOs != null ? mActivityItemDOs.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// For a position past the end of the list, convertView is returned unchanged and may
			// be null.
			if (mActivityItemDOs != null && position >= mActivityItemDOs.size()) {
				return convertView;
			}
			// New rows inflate selfpicture_popup_item and keep their holder in the view tag;
			// recycled rows reuse it.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.selfpicture_popup_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tt_child_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			WbMsgActivityItemDO wbMsgActivityItemDO = getActivityItem(position);
			holder.nameView.setText(wbMsgActivityItemDO.name);
			return convertView;
		}
	}

	/**
	 * Caches each row's name TextView so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView nameView;

		private ViewHolder() {
		}
	}
}
