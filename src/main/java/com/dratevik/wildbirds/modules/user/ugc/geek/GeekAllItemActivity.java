/*
 * Geek list page: it wires a paged list view to GeekBusiness through WBListDataLogic, loads cached
 * data first, and refreshes by pull-down or the reload button. Row taps come back from the adapter
 * as numbered events to processMessageDelegate, which opens the user page or the detail page, or
 * sends a follow request. Follow results are broadcast locally and fed back into the rows by
 * AttentionReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.dratevik.wildbirds.modules.user.ugc.geek;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.GeekItem;
import com.dratevik.wildbirds.datatype.GeekUgcSimpleItem;
import com.dratevik.wildbirds.modules.common.api.user.attention.AttentionHelper;
import com.dratevik.wildbirds.modules.common.api.user.attention.WbMsgAttentionReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 达人页
 */
public class GeekAllItemActivity extends BaseActivity implements View.OnClickListener {
	
	private GeekAllItemAdapter mAdapter;//适配器	
	private DataLoadingView mDataLoadingView;
	private WBListView mListView;
	private GeekBusiness mBusiness;
	
	/**
	 * mListDataLogic and mHandler are package-visible because the listener and runnable classes in
	 * this package reach them through the activity.
	 */
	WBListDataLogic mListDataLogic;
	SafeHandler mHandler;
	
	public static void gotoPage(Context context) {
		// A null context is ignored.
		if (context != null) {
			Intent intent = new Intent(context, GeekAllItemActivity.class);
			context.startActivity(intent);
		}
	}
	
	@Override
	protected String getPageName() {
		return "Page_Geek";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.af);
		// The handler, adapter and list logic must exist before initView, which binds them to the
		// list view and loads the cache; the receiver is registered last.
		mHandler = new SafeHandler();
		mAdapter = new GeekAllItemAdapter(this);
		// The adapter's controller is this activity, so row clicks arrive at
		// processMessageDelegate.
		mAdapter.setController(this);
		mBusiness = new GeekBusiness();
		mListDataLogic = new WBListDataLogic();
		mListDataLogic.setListLogic(mBusiness);
		mListDataLogic.setPageSize(20);
		initTitlebar();
		initView();
		
		WBBroadcastManager.registerLocalReceiver(mAttentionReceiver, new IntentFilter("action_attention"));
	}
	
	private void initTitlebar() {
		TextView titleView = (TextView)findViewById(R.id.gy);
		titleView.setText("达人");
		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);
		findViewById(R.id.oN).setOnClickListener(this);
	}
	
	private void initView() {		
		mDataLoadingView = (DataLoadingView)findViewById(R.id.cf);
		View.OnClickListener reloadListener = new ReloadClickListener(this);

		View.OnClickListener openSettingsListener = new OpenSettingsClickListener(this);
		WBListDataLogic.DefaultStateListener stateLisener = new WBListDataLogic.DefaultStateListener(mDataLoadingView, reloadListener, openSettingsListener);
		
		mListView = (WBListView)findViewById(R.id.hW);
		mListView.bindDataLogic(mAdapter, mListDataLogic, stateLisener);
		//启用下拉刷新头部控件
		mListView.enableDownRefresh(true);
        //指定下拉刷新View
        View downHeadView = findViewById(R.id.hN);
        mListView.setPullDownHeadView(downHeadView);
        //设置下拉刷新监听
        mListView.setPullDownRefreshStateListener(new PullRefreshListener(this));
        // The cache load comes after binding so that it runs against the bound list view.
        mListDataLogic.loadCache();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops further broadcasts from reaching this activity through
		// AttentionReceiver.
		WBBroadcastManager.unregisterLocalReceiver(mAttentionReceiver);
		
		// The list logic and handler are destroyed after the receiver is removed, each only if it
		// was created.
		if (mListDataLogic != null) {
			mListDataLogic.destroy();
		}
		
		if (mHandler != null) {
			mHandler.destroy();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gm:
			processMessage(101);
			break;
		case R.id.oN:
			if (mListView != null) {
				mListView.backToTop();
			}
			break;
		}
	}
	
	@Override
	protected boolean processMessageDelegate(int id, Object... args) {
		// Handled events return true; any other id goes to the base class and its result is
		// returned.
		boolean delegated = true;
		switch (id) {
		case GeekAllItemAdapter.EVENT_AVATAR_CICKED:{
			// Each event's args are the row's GeekItem and its Integer list position, in the order
			// ItemClickListener sends them.
			GeekItem item = (GeekItem)args[0];
			int pos = (Integer)args[1];
			StaUtils.trackPageEvent(getPageName(), "header");
			gotoUserInfo(item);
			break;
		}
		case GeekAllItemAdapter.EVENT_ATTENTION_CICKED:{
			GeekItem item = (GeekItem)args[0];
			int pos = (Integer)args[1];
			StaUtils.trackPageEvent(getPageName(), "attention");
			attention(item);
			break;
		}
		case GeekAllItemAdapter.EVENT_IMG1_CICKED:{
			GeekItem item = (GeekItem)args[0];
			int pos = (Integer)args[1];
			// The image events pick ugcItems entry 0, 1 or 2 and need the list to be long enough,
			// so with two entries an IMG3 event does nothing. The tracked index is the row
			// position, not the image slot.
			if (item.ugcItems != null && item.ugcItems.size() > 0) {
				GeekUgcSimpleItem simple = item.ugcItems.get(0);
				Map<String, String> params = new HashMap<String, String>();
				params.put("index", String.valueOf(pos));
				params.put("isUgc", String.valueOf(simple.isUgc));
				params.put("type", String.valueOf(simple.type));
				params.put("typeId", String.valueOf(simple.typeId));
				StaUtils.trackPageEventWithParams(getPageName(), "itemClick", params);
				
				gotoDetail(simple);
			}
			break;
		}
		case GeekAllItemAdapter.EVENT_IMG2_CICKED:{
			GeekItem item = (GeekItem)args[0];
			int pos = (Integer)args[1];
			if (item.ugcItems != null && item.ugcItems.size() > 1) {
				GeekUgcSimpleItem simple = item.ugcItems.get(1);
				Map<String, String> params = new HashMap<String, String>();
				params.put("index", String.valueOf(pos));
				params.put("isUgc", String.valueOf(simple.isUgc));
				params.put("type", String.valueOf(simple.type));
				params.put("typeId", String.valueOf(simple.typeId));
				StaUtils.trackPageEventWithParams(getPageName(), "itemClick", params);

				gotoDetail(simple);
			}
			break;
		}
		case GeekAllItemAdapter.EVENT_IMG3_CICKED:{
			GeekItem item = (GeekItem)args[0];
			int pos = (Integer)args[1];
			if (item.ugcItems != null && item.ugcItems.size() > 2) {
				GeekUgcSimpleItem simple = item.ugcItems.get(2);
				Map<String, String> params = new HashMap<String, String>();
				params.put("index", String.valueOf(pos));
				params.put("isUgc", String.valueOf(simple.isUgc));
				params.put("type", String.valueOf(simple.type));
				params.put("typeId", String.valueOf(simple.typeId));
				StaUtils.trackPageEventWithParams(getPageName(), "itemClick", params);

				gotoDetail(simple);
			}
			break;
		}
		default:
			delegated = super.processMessageDelegate(id, args);
			break;
		}
		return delegated;
	}
	
	private void gotoUserInfo(GeekItem item) {
		if (item != null) {
			UserpageActivity.gotoPage(this, item.userName, item.nickName);
		}
	}
	
	private void gotoDetail(GeekUgcSimpleItem item) {
		if (item != null) {
			DetailActivity.gotoDetail(this, "forest", item.isUgc, item.type, item.typeId);
		}
	}
	
	private void attention(GeekItem item) {
		if (item != null) {
			// The request carries only the user name; the listener keeps the item so the reply can
			// broadcast that name and show its toast on this activity.
			WbMsgAttentionReq req = new WbMsgAttentionReq();
			req.userName = item.userName;
			AttentionHelper helper = new AttentionHelper(req);
			helper.setDataReceivedListener(new AttentionDataListener(this, item));
			// The send is asynchronous, and the reply arrives at AttentionDataListener.
			new ApiHandler()
			.sendAsync("requestAttention", helper);
		}
	}
	
	/**
	 * This field is built during construction and keeps a reference to this activity.
	 */
	private BroadcastReceiver mAttentionReceiver = new AttentionReceiver(this);
}
