/*
 * Shows the flash-sale list with pull-down refresh, and item taps open the goods detail page.
 * onCreate wires FlashListBusiness into a WBListDataLogic with page size 20 and prepares the
 * adapter. onCreateView then binds the list, adapter, data logic and loading-state view together.
 * The data logic drives loading and reloading. mHandler delays pull-to-refresh reloads, and both
 * are released in onDestroy.
 */
package com.dratevik.wildbirds.modules.goods.flash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.datatype.FlashItem;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.goods.GoodsDetailActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;

public class FlashListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private WBListView            mListView;
	WBListDataLogic               mListDataLogic;
	private DataLoadingView       mDataLoadingView;
	private FlashListAdapter      mAdapter;
	private FlashListBusiness     mBusiness;
	SafeHandler     mHandler;

	@Override
	protected String getPageName() {
		return "Page_FlashBuy";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class's
		// onCreate runs.
		this.isFakedAsSinglePage = true;
		super.onCreate(savedInstanceState);
		this.mHandler = new SafeHandler();
		this.mBusiness = new FlashListBusiness() ;
		this.mAdapter = new FlashListAdapter(getActivity());
		this.mAdapter.setController(this);
		this.mListDataLogic = new WBListDataLogic();
		// The business object becomes the list logic that the data logic calls to fetch each page.
		this.mListDataLogic.setListLogic(mBusiness);
		this.mListDataLogic.setPageSize(20);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.aR, container, false);
		initView(root);
		return root;
	}


	private void initView(View rootView) {

		// 初始化dataLoadingView
		mDataLoadingView = (DataLoadingView) rootView
				.findViewById(R.id.cf);

		// The loading view gets two click handlers: the first reloads the data logic if it exists,
		// and the second opens the system wireless settings.
		WBListDataLogic.DefaultStateListener stateListener = new WBListDataLogic.DefaultStateListener(mDataLoadingView,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListDataLogic != null) {
							mListDataLogic.reload();
						}
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NetWorkUtils.openWirelessSettings();
					}
				});

		// 初始化列表.
		mListView = (WBListView) rootView.findViewById(R.id.hW);
		mListView.bindDataLogic(mAdapter, mListDataLogic,
				stateListener);
		// 支持下拉刷新
		mListView.enableDownRefresh(true);
		mListView.setPullDownHeadView(rootView.findViewById(R.id.hN));
		mListView
				.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
					@Override
					public void onRefresh() {
						// The reload is posted on mHandler with a 350 ms delay instead of running
						// at once.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mListDataLogic.reload();
							}
						}, 350);
					}
				});
		// 支持点击事件.
		mListView.setOnItemClickListener(this);
		// Loading starts only after the list is bound to the data logic and state listener, so
		// state changes have somewhere to go.
		mListDataLogic.loadCache();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroys the data logic and clears mHandler, the handler that carries the delayed
		// refresh reload.
		if(mListDataLogic!=null){
			mListDataLogic.destroy();
		}
		if (mHandler != null) {
			mHandler.clear();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(this.mListDataLogic!=null){
			// The tapped position is shifted down by one before lookup, so position 1 maps to the
			// first data item. A null item, or an item without FlashItem data, makes the tap do
			// nothing.
			WBItem item = this.mListDataLogic.getItem(position-1);
			if(item!=null){
				FlashItem flashItem = (FlashItem) item.getData();
				if(flashItem!=null){
                    StaUtils.trackPageEvent(getPageName(), "itemClick");
                    GoodsDetailActivity.gotoPage(getActivity(), flashItem.typeId);
				}
			}
		}

	}

	@Override
	protected boolean processMessageDelegate(int what, Object... obj) {
		return super.processMessageDelegate(what, obj);
	}


}
