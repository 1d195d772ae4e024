/*
 * Fetches a user's introduction from the server and renders it into a view-pager sub-view as a
 * header with the introduction text followed by one row per timeline entry. The constructor shows
 * the loading state and sends the async request at once; dataListener stores the result and posts
 * either fillIntroduction or the error state through handler. release() destroys that handler.
 */
package com.dratevik.wildbirds.modules.user.userpage.controller;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.user.userpage.api.GetUserIntroductionHelper;
import com.dratevik.wildbirds.modules.user.userpage.api.WbMsgGetUserIntroductionReq;
import com.dratevik.wildbirds.modules.user.userpage.api.WbMsgUserIntroTimeLineDO;
import com.dratevik.wildbirds.modules.user.userpage.api.WbMsgUserIntroductionDO;
import com.dratevik.wildbirds.modules.user.userpage.view.UserpageTimelineView;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsViewPagerSubView;

public class UserpageTimelineController {

	private String userName;

	private Context context;

	UserpageTimelineView view;

	WbMsgUserIntroductionDO introduction;
	SafeHandler handler;

	public UserpageTimelineController(Context context, String userName) {
		this.context = context;
		this.userName = userName;
		handler = new SafeHandler();
		view = new UserpageTimelineView(this.context);
		view.mDataLoadingView.dataLoading();
		requestIntroduction();
	}

	public void release() {
		if (handler != null) {
			handler.destroy();
		}
	}

	public ISvlsViewPagerSubView getSubView() {
		return view;
	}

	/**
	 * A null introduction shows the error state. Otherwise the inner view is cleared first, so a
	 * repeated fill does not duplicate rows.
	 */
	final void fillIntroduction() {
		if (introduction == null) {
			view.mDataLoadingView.loadError();
			return;
		}

		view.mInnerView.removeAllViews();

		View introductionHeaderView = View.inflate(context, R.layout.dK, null);
		TextView introTextView = (TextView) introductionHeaderView.findViewById(R.id.qU);
		introTextView.setText(introduction.introduction);
		view.mInnerView.addView(introductionHeaderView);

		int sizeOfTimeLine = introduction.timeLineList == null ? 0 : introduction.timeLineList.size();
		for (int index = 0; index < sizeOfTimeLine; ++index) {

			WbMsgUserIntroTimeLineDO timeLineItem = introduction.timeLineList.get(index);
			// Rendering stops at the first null entry: for the entries [a, null, b], only a is
			// shown.
			if (timeLineItem == null) {
				break;
			}

			View timeLineItemView = View.inflate(context, R.layout.dP, null);

			TextView timeLineItemTextView = (TextView) timeLineItemView.findViewById(R.id.ro);
			// The time label and the text are joined with no separator between them.
			timeLineItemTextView.setText(timeLineItem.timeLine + timeLineItem.introduction);

			view.mInnerView.addView(timeLineItemView);
		}

		view.mDataLoadingView.dataLoadSuccess();
	}

	private OnDataReceivedListener dataListener = new OnDataReceivedListener() {

		@Override
		public void onDataReceived(int resultCode, int errorCode, Object... v) {
			// Only v[0] is used. An empty array or a wrong type throws inside the try, and the
			// catch turns that into the error state.
			if (resultCode == 0 && v != null) {
				try {
					introduction = (WbMsgUserIntroductionDO) v[0];
					handler.post(new Runnable() {

						@Override
						public void run() {
							fillIntroduction();
						}
					});
				} catch (Throwable ex) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							view.mDataLoadingView.loadError();
						}
					});
				}

			} else {

				handler.post(new Runnable() {

					@Override
					public void run() {
						view.mDataLoadingView.loadError();
					}
				});
			}

		}
	};

	private void requestIntroduction() {

		WbMsgGetUserIntroductionReq req = new WbMsgGetUserIntroductionReq();
		req.userName = userName;
		GetUserIntroductionHelper helper = new GetUserIntroductionHelper(
				req);

		helper.setListener(dataListener);
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetUserIntroductionHelper", helper);

	}
}
