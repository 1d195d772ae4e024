/*
 * Shows a full-screen dropdown of checkable labels for one category, and hands the checked labels
 * to a controller when the user confirms. The constructor starts an asynchronous label request and
 * builds the popup. When a non-empty list comes back, the adapter is filled and the result area is
 * shown, both through the handler. show does nothing until the adapter has labels, so a failed or
 * empty request leaves the popup unable to open. release destroys the handler when the popup is no
 * longer needed.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.allitem.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.forest.GetLabelListByCategoryHelper;
import com.dratevik.wildbirds.modules.common.api.forest.WbMsgGetLabelListByCategoryReq;
import com.dratevik.wildbirds.modules.common.api.forest.WbMsgLabelItemDO;

import java.util.ArrayList;
import java.util.List;

public class AllItemFilterPopWindowController implements View.OnClickListener {

	private PopupWindow popupWindow;
	View resultView;
	private GridView gridView;
	private long categoryId;
	/**
	 * Texts of the checked labels. The list is created on the first checkbox change, so it is null
	 * until the user toggles something, and it never holds the same text twice.
	 */
	List<String> selectedLabels;
	MyAdapter adapter;
	
	private IController controller;
	SafeHandler handler;
	public static final int MSG_FILTER_CONFIRM = 1100;

	public void setController(IController controller) {
		this.controller = controller;
	}

	public AllItemFilterPopWindowController(Context context, long categoryId) {
		super();
		// context is assigned first because MyAdapter and initPopup both inflate views with it.
		// adapter must exist before requestLabels, since the response listener fills it.
		this.context = context;
		this.categoryId = categoryId;
		handler = new SafeHandler();
		adapter = new MyAdapter(context);
		requestLabels();
		initPopup();
	}

	private void initPopup() {
		View view = View.inflate(context,
				R.layout.J, null);
		view.findViewById(R.id.en).setOnClickListener(this);
        view.findViewById(R.id.em).setOnClickListener(this);
		resultView = view.findViewById(R.id.ek);
		gridView = (GridView) view.findViewById(R.id.ej);
		gridView.setAdapter(adapter);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 点击外部关闭popwindow
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(context
				.getResources().getDrawable(R.color.cB));
	}

	private Context context;

	public void release() {
		handler.destroy();
	}

	public void show(View anchor) {
		if (anchor == null || popupWindow == null || popupWindow.isShowing()) {
			return;
		}
		// Stays closed until the label request has delivered a non-empty list, because getCount is
		// 0 before that.
		if(adapter == null || adapter.getCount() <= 0){
			return;
		}
		popupWindow.showAsDropDown(anchor);
	}

	/**
	 * Sends the request for this category's labels asynchronously, and the reply arrives at
	 * dataListener. The local ApiHandler is separate from the SafeHandler field.
	 */
	private void requestLabels() {
		WbMsgGetLabelListByCategoryReq req = new WbMsgGetLabelListByCategoryReq();
		req.categoryId = categoryId;
		GetLabelListByCategoryHelper helper = new GetLabelListByCategoryHelper(req);
		helper.setListener(dataListener);
		ApiHandler handler = new ApiHandler();
		handler.sendAsync("requestGetLabelListByCategory", helper);
	}

	private OnDataReceivedListener dataListener = new OnDataReceivedListener(){

		@Override
		public void onDataReceived(int resultCode, final int requestType,
				final Object... args) {
			// A nonzero result code or missing arguments drops the reply and leaves the adapter
			// empty, so show stays a no-op. args[0] is expected to be the label list.
			if (resultCode != 0 || args == null) {
				return;
			}
			final List<WbMsgLabelItemDO> list = (List<WbMsgLabelItemDO>) args[0];
			if (null == list || list.isEmpty()) {
				return;
			}
			// Filling the adapter and making resultView visible are posted through the handler
			// rather than done inside the callback.
			handler.post(new Runnable() {

				@Override
				public void run() {
					adapter.setLabels(list);
					resultView.setVisibility(View.VISIBLE);
				}
			});

		}
	};
	
	/**
	 * Grid adapter over the fetched labels. Each row is a checkbox whose checked state mirrors
	 * selectedLabels by label text.
	 */
	class MyAdapter extends BaseAdapter {
		private List<WbMsgLabelItemDO> labels;
		private Context context;
		
		public MyAdapter(Context context) {
			super();
			this.context = context;
		}

		public void setLabels(List<WbMsgLabelItemDO> labels) {
			this.labels = labels;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return labels == null ? 0 : labels.size();
		}

		@Override
		public Object getItem(int position) {
			return getLabel(position);
		}
		
		public WbMsgLabelItemDO getLabel(int position) {
			return labels == null ? null : labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (labels != null && position > labels.size())
				return convertView;

			MyViewHolder viewHolder;
			// The check listener is attached once per inflated row. Recycled rows get their text
			// replaced and their checked state restored from selectedLabels.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.I, null);
				viewHolder = new MyViewHolder();
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.el);
				viewHolder.checkBox.setOnCheckedChangeListener(checkListener);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyViewHolder) convertView.getTag();
			}
			WbMsgLabelItemDO item = getLabel(position);
			if (item != null) {
				viewHolder.checkBox.setText(item.label);
				// The listener is detached while the checked state is restored. Otherwise
				// setChecked on a recycled row would add a label to selectedLabels or remove one
				// from it. It is reattached right after.
				viewHolder.checkBox.setOnCheckedChangeListener(null);
				// Matching is by the visible text, so two labels with the same text share one
				// selection.
				viewHolder.checkBox.setChecked(selectedLabels != null
						&& selectedLabels.contains(viewHolder.checkBox.getText().toString()));
				viewHolder.checkBox.setOnCheckedChangeListener(checkListener);
			}
			return convertView;
		}
		
		private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Selection is tracked by text: checking adds the label once and unchecking
				// removes it. For example, checking and then unchecking "A" leaves selectedLabels
				// empty but non-null.
				if(selectedLabels == null){
					selectedLabels = new ArrayList<String>();
				}
				String text = buttonView.getText().toString();
				if(isChecked){
					if(!selectedLabels.contains(text)){
						selectedLabels.add(text);
					}
				}else{
					if(selectedLabels.contains(text)){
						selectedLabels.remove(text);
					}
				}
			}
		};

	}
	
	class MyViewHolder{
		CheckBox checkBox;
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.en:
            try {
                popupWindow.dismiss();
            } catch (Throwable e) {
            }
            break;
        case R.id.em:
            try {
                // selectedLabels is null here if no box was ever toggled. If setController was
                // never called, this call throws, the catch swallows the error and the popup stays
                // open.
                controller.processMessage(MSG_FILTER_CONFIRM, selectedLabels);
                popupWindow.dismiss();
            } catch (Throwable e) {
            }
            break;
        default:
            break;
		}
	}
	
}
