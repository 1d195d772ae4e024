/*
 * Shows a user's photos in two columns. The constructor binds an adapter and a WBListDataLogic,
 * paged 20 at a time through GetUgcItemPhotoByUserBusiness, to the inner list, then loads cached
 * data. A broadcast receiver raises the comment count of a matching item, and onDestroy
 * unregisters it. processMessageDelegate turns item messages into a preview, the comment page or a
 * toast.
 */
package com.dratevik.wildbirds.modules.user.userpage.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.app.mvc.IModel;
import com.dratevik.wildbirds.datatype.SelfPictureItem;
import com.dratevik.wildbirds.modules.comment.CommentActivity;
import com.dratevik.wildbirds.modules.image.ImagePreviewActivity;
import com.dratevik.wildbirds.modules.user.userpage.api.GetUgcItemPhotoByUserBusiness;
import com.dratevik.wildbirds.modules.user.userpage.view.UserpagePhotoAdapter;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;

/**
 * 用来显示个人主页中的晒美照列表
 * 
 */
public class UserpagePhotoController extends BaseUserpageListViewController {
	/**
	 * Shared by the constructor, the receiver and onDestroy.
	 */
	WBListDataLogic mListDataLogic;
	private UserpagePhotoAdapter mAdapter;
	private String mUserName;
	private String mPageName;// 页面名称

	/**
	 * 获取页面名称
	 */
	public String getPageName() {
		// The first non-empty name is kept. Until then each call reads "page_name" from the parent
		// controller's model, and returns that value as is when there is no parent or model.
		if (!StringUtil.isEmpty(mPageName)) {
			return mPageName;
		}
		IController controller = getParentController();
		if (controller != null) {
			IModel model = controller.getModel();
			if (model != null) {
				mPageName = (String) model.get("page_name");
			}
		}
		return mPageName;
	}

	public UserpagePhotoController(Context context, String userName) {
		super(context);
		this.mUserName = userName;
		mAdapter = new UserpagePhotoAdapter(mContext);
		mAdapter.setColumnCount(2);
		mAdapter.setController(this);

		mListDataLogic = new WBListDataLogic();
		mListDataLogic.setListLogic(new GetUgcItemPhotoByUserBusiness(mUserName));
		mListDataLogic.setPageSize(20);

		// The first click handler reloads the list; the second opens the system wireless settings.
		WBListDataLogic.DefaultStateListener stateListener = new WBListDataLogic.DefaultStateListener(mUserpageListView.mDataLoadingView,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (mListDataLogic != null) {
							mListDataLogic.reload();
						}
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						NetWorkUtils.openWirelessSettings();
					}
				});

		mUserpageListView.mInnerListView.bindDataLogic(mAdapter, mListDataLogic, stateListener);
		// Pull-down refresh is turned off for this list.
		mUserpageListView.mInnerListView.enableDownRefresh(false);

		// Runs after binding, so the adapter and state listener are wired before loading starts.
		mListDataLogic.loadCache();
		WBBroadcastManager
				.registerReceiver(mUpdateCommentCountReceiver, new IntentFilter("action_update_comment_count"));
	}

	@Override
	public void onDestroy() {
		// The base onDestroy releases the handler.
		super.onDestroy();
		WBBroadcastManager.unregisterReceiver(mUpdateCommentCountReceiver);
		if (mListDataLogic != null) {
			mListDataLogic.destroy();
		}
	}

	private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListDataLogic == null) {
				return;
			}
			String type = intent.getStringExtra("key_type");
			String id = intent.getStringExtra("key_item_id");
			// Both extras must be non-empty, or the broadcast is ignored; the id must parse as a
			// long.
			if (!StringUtil.isEmpty(type) && !StringUtil.isEmpty(id)) {
				ArrayList<WBItem> lists = mListDataLogic.getItems();
				if (lists != null && !lists.isEmpty()) {
					for (WBItem item : lists) {
						SelfPictureItem itm = (SelfPictureItem) item.getData();
						// Only the first match is changed before returning: id "42" matching
						// typeId 42 turns a commentNumber of 5 into 6 and refreshes the adapter.
						if (itm != null && itm.typeId == Long.valueOf(id).longValue()) {
							itm.commentNumber = itm.commentNumber + 1;
							mListDataLogic.getAdapter().notifyDataSetChanged();
							return;
						}
					}
				}
			}
		}
	};

	@Override
	protected boolean processMessageDelegate(int id, Object... params) {
		boolean handled = true;
		SelfPictureItem item;
		switch (id) {
		// Each item message carries the SelfPictureItem in params[0] and its position in
		// params[1].
		case 1001:
			item = (SelfPictureItem) params[0];
			int pos = (Integer) params[1];
			// Opens a preview of the item's large picture.
			ImagePreviewActivity.gotoPage(mContext, item.titlePicLargeUrl);
			break;
		case 1002:
			item = (SelfPictureItem) params[0];
			int position = (Integer) params[1];
			// Opens the comment page, passing type and typeId as strings along with isUgc and the
			// title.
			CommentActivity.gotoPage(mContext, item.isUgc, String.valueOf(item.type), String.valueOf(item.typeId), item.title);
			break;
		case 1003:
			// Tells the user to like the photo on the photo activity page.
			UiUtils.showToast(mContext, "请在晒美照活动页面点赞！");
			break;
		default:
			// Unknown ids go to the base class, and its result is returned.
			handled = super.processMessageDelegate(id, params);
			break;
		}
		return handled;
	}

}
