/*
 * Topic detail screen. A header shows the topic's cover and HTML description, taken from intent
 * extras, and a two-column list of the topic's items, fetched asynchronously by topic id, follows
 * it. gotoDetail packs id, cover and description into the intent, and onCreate reads them back,
 * closing at once if the id is missing. A loading view is switched between loading, success, empty
 * and error states as the request progresses. Taps on list items and back actions arrive as
 * controller messages in processMessageDelegate. Item taps are logged with a flat grid index and
 * then opened in DetailActivity.
 */
package com.dratevik.wildbirds.modules.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.MainActivity;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.CommonDefine;
import com.dratevik.wildbirds.app.WBActivityManager;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.TopicItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.topic.GetTopicDetailHelper;
import com.dratevik.wildbirds.modules.common.api.topic.WbMsgGetTopicDetailReq;
import com.dratevik.wildbirds.modules.common.api.topic.WbMsgTopicDetailItemDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UrlUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题详情
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 专题类型
	 */
	private static final int TOPIC_TYPE = 2;

	/**
	 * 专题ID
	 */
	private long mTypeId;
	/**
	 * 封面图
	 */
	private String mCoverPicUrl;
	/**
	 * 描述
	 */
	private String mDesc;

	private DataLoadingView mDataLoadingView;

	private ListView mListView;

	TopicDetailAdapter mTopicDetailAdapter;
	private Picasso picasso = (Picasso)ServiceProxyFactory.getBaseProxy().getService("picasso");

	/**
	 * A null item opens nothing; otherwise its typeId, cover URL and introduction become the
	 * extras.
	 */
	public static void gotoDetail(Context context, TopicItem item) {
		if (item != null) {
			gotoDetail(context, item.typeId, item.coverPicUrl, item.introduction);
		}
	}

	/**
	 * 跳转详情页
	 */
	public static void gotoDetail(Context context,long typeId,String coverUrl, String desc){
		// A null context or negative id opens nothing; an id of 0 is allowed.
		if(context == null){
			return;
		}
		if(typeId < 0){
			return;
		}
		Intent intent = new Intent(context,TopicDetailActivity.class);
		intent.putExtra("type_id", typeId);
		// Blank cover or description strings are left out, so onCreate reads null for them.
		if(!StringUtil.isBlank(coverUrl)){
			intent.putExtra("cover_url", coverUrl);
		}
		if(!StringUtil.isBlank(desc)){
			intent.putExtra("desc", desc);
		}
		context.startActivity(intent);
		// The custom transition is applied only when the caller is an Activity, since
		// overridePendingTransition belongs to Activity.
		if (context instanceof Activity){
			Activity activity = (Activity) context;
			activity.overridePendingTransition(R.anim.n, R.anim.m);
		}
	}

	@Override
	protected String getPageName() {
		return "Page_TopicContent";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dw);
		// A missing extra yields -1, so the screen finishes before any view setup or request.
		mTypeId = getIntent().getLongExtra("type_id",-1);
		if(mTypeId < 0){
			finish();
			return;
		}
		mCoverPicUrl = getIntent().getStringExtra("cover_url");
		mDesc = getIntent().getStringExtra("desc");
		// The adapter must exist before initView, which hands it to the ListView.
		mTopicDetailAdapter = new TopicDetailAdapter(this);
		initTitlebar();
		initView();
		dataLoading();
		requestTopicDetail(mTypeId);
	}

	private void initTitlebar() {
		TextView titleBar = (TextView) findViewById(R.id.gy);
		titleBar.setText("专题详情");
		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);
	}
	
	private void initView() {
		mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
		mListView = (ListView) findViewById(R.id.hW);
		// The header goes in before setAdapter, which older ListView versions require. Passing
		// false makes it non-selectable. The adapter's click listener takes positions from its own
		// view tags, so the header does not shift them.
		mListView.addHeaderView(getHeaderView(),null,false);
		mListView.setAdapter(mTopicDetailAdapter);
	}


	private void dataLoading() {
		if (mDataLoadingView != null){
			mDataLoadingView.dataLoading();
		}
	}
	
	final void dataLoadSuccess(){
		if (mDataLoadingView != null){
			mDataLoadingView.dataLoadSuccess();
		}
	}
	
	final void loadError(){
		if (mDataLoadingView != null){
			mDataLoadingView.loadError();
		}
	}
	
	final void noContentView(){
		if (mDataLoadingView != null){
			mDataLoadingView.noContentView();
		}
	}

	@Override
	public void onBackPressed() {
		// Hardware back uses the same message 102 as the title bar button, so both log the event
		// and follow the same navigation rule.
		processMessage(102);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.gm:
				processMessage(102);
				break;
			default:
				break;
		}
	}

	@Override
	protected boolean processMessageDelegate(int msgType, Object...param){
		boolean consumed = true;
		switch (msgType){
			case 102: // 返回
				StaUtils.trackPageEvent(getPageName(),"back");
				if (WBActivityManager.size() <= 1){ // 如果只有本页面，则退回的时候进入首页
					// MainActivity is started before finish so the user is not left with no
					// screen.
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
				this.finish();
				break;
			case TopicDetailAdapter.EVENT_ITEM_CLICKED:
				if (param == null){
					break;
				}
				try{
					WbMsgTopicDetailItemDO item = (WbMsgTopicDetailItemDO) param[0];
					// The adapter sends (item, row position, column); a short array or wrong types
					// throw, are logged, and stop navigation.
					int position = (Integer) param[1];
					int column = (Integer) param[2]; // left/right
					Map<String,String> params = new HashMap<String,String>();
					// Each row holds two items, so the flat index is column + position * 2, e.g.
					// row 3, right column gives 1 + 6 = 7.
					params.put("index",String.valueOf(column + position * 2));
					params.put("isUgc", String.valueOf(0));
					params.put("type",String.valueOf(item.type));
					params.put("typeId", String.valueOf(item.typeId));
					params.put("title",item.title);
					StaUtils.trackPageEventWithParams(getPageName(),"itemClick",params);

					DetailActivity.gotoDetail(this, "topic", 0, item.type,item.typeId);
				}catch (Throwable ex){
					WBLog.logException(ex);
				}
				break;
			default:
				// Any other message is left to the base class, and its result is returned.
				consumed = super.processMessageDelegate(msgType,param);
				break;
		}
		return consumed;
	}

	private View getHeaderView(){
		View view = View.inflate(this,R.layout.dx,null);
		ImageView coverImage = (ImageView) view.findViewById(R.id.oX);
		TextView desc = (TextView) view.findViewById(R.id.oW);
		//封面图片
		ViewGroup.LayoutParams params = coverImage.getLayoutParams();
		// The cover is sized from CommonDefine's content width and height before any image
		// arrives; a blank URL leaves it showing at that size with no image.
		params.width = CommonDefine.contentWidth;
		params.height = CommonDefine.contentHeight;
		coverImage.setLayoutParams(params);
		if(!StringUtil.isBlank(mCoverPicUrl)) {
			String url = UrlUtils.getCdnUrl(mCoverPicUrl, UrlUtils.IMG_SIZE.SIZE_20000x400);
			picasso.load(url).tag(getPageKey()).placeholder(R.drawable.bm).into(coverImage);
		}
		if (mDesc != null) {
			// The description is rendered as HTML, so markup in the text shows as formatting.
			desc.setText(Html.fromHtml(mDesc));
		}
		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void requestTopicDetail(long type_id){
		WbMsgGetTopicDetailReq req = new WbMsgGetTopicDetailReq();
		req.topicId = type_id;
		GetTopicDetailHelper helper = new GetTopicDetailHelper(req);
		helper.setOnDataReceivedListener(new OnDataReceivedListener() {
			@Override
			public void onDataReceived(final int errorCode, final int total, final Object... param) {
				// Results that arrive after the screen starts finishing are dropped.
				if (isFinishing() || mTopicDetailAdapter == null){
					return;
				}
				// Views are updated by posting to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Error code 0 means success, and param[0] holds the grid rows; a null or
						// empty list shows the empty-content state rather than an empty grid.
						if (errorCode == 0){ // 成功
							List<TopicBiserialUiItem> groups = (List<TopicBiserialUiItem>) param[0];
							if (groups == null || groups.isEmpty()){
								noContentView();
							}else{
								mTopicDetailAdapter.setItems(groups);
								dataLoadSuccess();
							}
		                } else {
		                	loadError(); 
		                }
					}
				});
			}
		});
		new ApiHandler().sendAsync("requestTopicDetail", helper);
	}
}
