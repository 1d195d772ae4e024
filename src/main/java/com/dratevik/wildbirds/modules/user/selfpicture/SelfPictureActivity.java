/*
 * Shows a selected activity item's self-pictures on two swipeable pages, hot at index 0 and new at
 * index 1, and lets the user switch activities, pick or shoot a photo, crop it square and upload
 * it, share their approved entry, or open the rules page. onCreate registers a login receiver,
 * builds both SelfPictureController pages, the popup and the dialogs, then requests the activity
 * list asynchronously; listener objects held in fields receive the responses. A photo moves
 * through onActivityResult from album or camera, to a crop into a temp file, to upload on a
 * background thread. Package-private fields are read and written by the helper listener and
 * Runnable classes in this package.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.datatype.SelfPictureItem;
import com.dratevik.wildbirds.modules.common.adapter.CommonPagerAdapter;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.user.selfpicture.GetActivityListHelper;
import com.dratevik.wildbirds.modules.common.api.user.selfpicture.GetSelfPictureByUuidHelper;
import com.dratevik.wildbirds.modules.common.api.user.selfpicture.WbMsgActivityItemDO;
import com.dratevik.wildbirds.modules.common.api.user.selfpicture.WbMsgGetSelfPictureByUuidReq;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.profile.UploadImage;
import com.dratevik.wildbirds.ui.view.TabNavigationView;
import com.dratevik.wildbirds.ui.widget.CommonProgressDialog;
import com.dratevik.wildbirds.ui.widget.CustomDialog;
import com.dratevik.wildbirds.ui.widget.CustomListDialog;
import com.dratevik.wildbirds.utils.ImageUtil;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.UrlUtils;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 爱自拍页面
 */
public class SelfPictureActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Detached ImageView that Picasso fills with the entry's large title picture; canvass uses its
	 * drawable as the share thumbnail.
	 */
	ImageView mUgcShareImageView;
	
	UploadImage mUploadImage;
	
	/**
	 * Activity list from the server; null or empty until loaded. Two or more entries enable the
	 * title popup and the gs view.
	 */
	List<WbMsgActivityItemDO> mActivityItemDOs;
	
	/**
	 * Selected activity; refresh, upload, share, rules and camera all do nothing while it is null.
	 */
	WbMsgActivityItemDO mCurrentActivityItem;
	
	/**
	 * Entry checked by canvass: sharing needs it non-null and audit-passed.
	 */
	SelfPictureItem mCurrentActivitySelfPictureItem;
	
	TabNavigationView mTabNavigation;
	
	/**
	 * Supplies the popup's content view; selections go to ActivitySelectListener.
	 */
	SelfPicturePopupWindowController mSelfPicturePopupWindowController;
	
    /**
     * Page order fixes the indexes: hot controller at 0, new controller at 1.
     */
    private List<View> mViews;
    
    ViewPager mViewPager;
    
    SelfPictureController mNewController;
    
    SelfPictureController mHotController;
    
    /**
     * Written by PageChangeListener, TabClickListener and UploadSuccessRunnable whenever the page
     * changes.
     */
    int mCurrentIndex = 0;
    
    PopupWindow mSelfPictureSelectPopubWindow;
    
    View mCameraView;
    
    private CommonPagerAdapter mPagerAdapter;
    
    /** 照相intent请求码 */
    private static final int INTENT_REQUEST_CAMERA = 1;
    /** 从相册选取intent请求码 */
    private static final int INTENT_REQUEST_ALBUM = 0;
    /** 裁剪intent请求码 */
    private static final int INTENT_REQUEST_CROP = 2;
    
    /** 图片保存文件路径 */
    private String mPhotoFilePath;
    /** 图片保存文件名称 */
    private String mPhotoFileName;
    /** 图片裁剪x轴比例 */
    private static final int ASPECTX = 1;
    /** 图片裁剪y轴比例 */
    private static final int ASPECTY = 1;
    
    private CustomListDialog mCustomListDialog;
    
    private CommonProgressDialog mProgressDialog;
    
    /**
     * UploadSuccessRunnable uses it to post the placeholder insertion after a delay.
     */
    SafeHandler mHandler;
    
    /**
     * Created lazily on the first share and reused after that.
     */
    private Share mShare;
    
    /**
     * 图片加载类
     */
    private Picasso picasso = (Picasso) ServiceProxyFactory.getBaseProxy()
	    .getService("picasso");
    
    /**
     * 个人用户信息管理类
     */
    UserInfoManager mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
    
    /** 上传临时返回数据 */
    String mTmpPicUrl;
    
    /**
     * The temp directory is fixed here under external storage; getPhotoFile creates it when
     * missing.
     */
    public SelfPictureActivity() {
    	mPhotoFilePath = Environment.getExternalStorageDirectory() + "/wildbirds/image/tmp/";
    }
    
    /**
     * Used as the page name for statistics events and for sharing.
     */
    @Override
    protected String getPageName()
    {
    	return "Page_Party";
    }
    
    /**
     * Keeps the photo file name across recreation, which can happen while a camera or crop app is
     * in front, so onActivityResult still finds the same file.
     */
    @Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("photoFileName", mPhotoFileName);
	}

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cM);
		// Restores the file name saved in onSaveInstanceState.
		if (savedInstanceState != null)
		{
			mPhotoFileName = savedInstanceState.getString("photoFileName");
		}
		// Unregistered in onDestroy.
		WBBroadcastManager.registerLocalReceiver(mLoginReceiver, new IntentFilter(
				"action_login"));
		
		mHandler = new SafeHandler();
		mUploadImage = new UploadImage();
		
		// Controllers must exist before their content views are collected into mViews.
		mHotController = new SelfPictureController(this, 0);
		mHotController.setParentController(this);
		mNewController = new SelfPictureController(this, 1, false);
		mNewController.setParentController(this);
		
		// Hot first, new second; the tab labels and setCurrentItem(1) after an upload depend on
		// this order.
		mViews = new ArrayList<View>();
		mViews.add(mHotController.getContentView());
		mViews.add(mNewController.getContentView());
		
		mSelfPicturePopupWindowController = new SelfPicturePopupWindowController(this);
		mSelfPicturePopupWindowController.setOnItemSelectListener(mOnSelfPictureItemSelectListener);
		
		// initView needs mViews and initPopupWindow needs the popup controller, so these calls
		// come after the setup above.
		initTitlebar();
		initTabView();
		initView();
		initPopupWindow();
		initSelectPhotoDialog();
		initProgressDialog();
		
		// Asynchronous; the list arrives through ActivityListListener.
		requestActivityList();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops the receiver registration so no further login broadcasts reach this instance.
		WBBroadcastManager.unregisterLocalReceiver(mLoginReceiver);
		if (mViewPager != null) mViewPager.clearOnPageChangeListeners();
		if (mNewController != null) mNewController.onDestroy();
		if (mHotController != null) mHotController.onDestroy();
		if (mSelfPicturePopupWindowController != null) mSelfPicturePopupWindowController.onDestroy();
	}
	
	/**
	 * 初始化头部
	 */
	private void initTitlebar()
	{
		// A non-blank "title" extra replaces the default title; updateTitlebar later replaces it
		// with the selected activity's name.
		String titleStr = getIntent().getStringExtra("title");
		String title = "爱自拍";
		if (!StringUtil.isBlank(titleStr))
		{
			title = titleStr;
		}
		
		((TextView) findViewById(R.id.gy)).setText(title);
		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);
		
		findViewById(R.id.gx).setOnClickListener(this);
	}
	
	/**
	 * Does nothing while no activity is selected; otherwise shows the activity name and makes gs
	 * visible only with two or more activities, the same condition showPopupWindow uses.
	 */
	final void updateTitlebar()
	{
		if (mCurrentActivityItem != null)
		{
			((TextView) findViewById(R.id.gy)).setText(mCurrentActivityItem.name);
			if (mActivityItemDOs != null && !mActivityItemDOs.isEmpty()
					&& mActivityItemDOs.size() >= 2)
			{
				findViewById(R.id.gs).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.gs).setVisibility(View.GONE);
			}
		}
	}
	
	private void initTabView()
	{
		findViewById(R.id.gr).setVisibility(View.GONE);
		// Labels follow the mViews order: index 0 hot, index 1 new.
		String[] mTabs = {"最热", "最新"};
		mTabNavigation = (TabNavigationView) findViewById(R.id.nW);
		mTabNavigation.setWidth(UiUtils.dpToPx(140.0F));
		mTabNavigation.setTabTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bt));
		// The 140 dp width is applied both through setWidth and the layout params; the cast
		// expects a FrameLayout parent.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTabNavigation.getLayoutParams();
		lp.width = UiUtils.dpToPx(140.0F);
		mTabNavigation.setLayoutParams(lp);
		mTabNavigation.setTabContent(mTabs);
		mTabNavigation.setTabNavigationItemClickListener(mTabNavigationItemClickListener);
	}
	
    private void initView()
    {	
    	mCameraView = findViewById(R.id.mE);
    	mCameraView.setOnClickListener(this);
    	
    	findViewById(R.id.mF).setOnClickListener(this);
    	findViewById(R.id.mI).setOnClickListener(this);
    	
        mPagerAdapter = new CommonPagerAdapter(mViews);
        mViewPager = (ViewPager) findViewById(R.id.rJ);
        mViewPager.setAdapter(mPagerAdapter);
        // Swipes update the current index and tab highlight.
        mViewPager.addOnPageChangeListener(new PageChangeListener(this));
    }
    
    private void initPopupWindow()
	{
    	mSelfPictureSelectPopubWindow = new PopupWindow(mSelfPicturePopupWindowController.getContentView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, false); 
    	// Outside taps dismiss the popup and focus lets back close it.
    	mSelfPictureSelectPopubWindow.setOutsideTouchable(true); 
    	mSelfPictureSelectPopubWindow.setFocusable(true);
    	mSelfPictureSelectPopubWindow.setBackgroundDrawable(getResources().getDrawable(R.color.cB));
    }
    
    /**
     * Opens the activity picker below ds only when it is not already showing and at least two
     * activities are loaded.
     */
    private void showPopupWindow()
    {
		if (mSelfPictureSelectPopubWindow != null
				&& !mSelfPictureSelectPopubWindow.isShowing()) 
		{
			if (mActivityItemDOs != null && mActivityItemDOs.size() >= 2)
			{
				mSelfPictureSelectPopubWindow.showAsDropDown(findViewById(R.id.ds));
			}
		}
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	// Any result other than RESULT_OK, such as a cancelled picker, is ignored.
    	switch (resultCode)
		{
			case RESULT_OK:
				switch (requestCode)
				{
					case INTENT_REQUEST_ALBUM:
						// An album pick gets a new timestamped file as the crop target, leaving
						// the source image untouched.
						cropImage(data.getData(), Uri.fromFile(getPhotoFile(true)));
						break;
					case INTENT_REQUEST_CAMERA:
						// A camera result is cropped in place, reading and writing the file at the
						// current name.
						Uri mImageUri = Uri.fromFile(getPhotoFile(false));
						cropImage(mImageUri, mImageUri);
						break;
					case INTENT_REQUEST_CROP:
						// The crop wrote to the current file name, so that file is uploaded.
						uploadImage(getPhotoFile(false));
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}
    
	@Override
	public void onClick(View v)
	{
		// Each tracked button logs a statistics event under the page name before acting.
		switch (v.getId())
		{
			case R.id.mE:
				StaUtils.trackPageEvent(getPageName(), "camera");
				selectImage();
				break;
			case R.id.gm:
				processMessage(101);
				break;
			case R.id.mF:
				StaUtils.trackPageEvent(getPageName(), "share");
				canvass();
				break;
			case R.id.mI:
				StaUtils.trackPageEvent(getPageName(), "help");
				rule();
				break;
			case R.id.gx:
				StaUtils.trackPageEvent(getPageName(), "title");
				showPopupWindow();
				break;
			default:
				break;
		}
	}
	
	/** 
	 * 刷新数据
	 */
	final void refresh()
	{
		// Both controllers get the same activity before reloading, so both pages show the same
		// activity.
		if (mCurrentActivityItem != null)
		{
			mNewController.setActivityItem(mCurrentActivityItem);
			mHotController.setActivityItem(mCurrentActivityItem);
			
			mNewController.refreshActivity();
			mHotController.refreshActivity();
		}
	}
	
	/** 
	 * 请求活动列表数据
	 */
	final void requestActivityList()
	{
		// A new helper and ApiHandler are made on every call; the result goes to
		// ActivityListListener.
		GetActivityListHelper helper = new GetActivityListHelper();
		helper.setListener(mOnGetActivityDataReceivedListener);
		ApiHandler handler = new ApiHandler();
		handler.sendAsync("requestGetActivityList", helper);
	}
	
	final void requestSelfPictureByUuid()
	{
		// Skipped with no selected activity or a blank uuid; the response goes to
		// SelfPictureListListener.
		if (mCurrentActivityItem != null && !StringUtil.isBlank(mCurrentActivityItem.uuid))
		{
			WbMsgGetSelfPictureByUuidReq req = new WbMsgGetSelfPictureByUuidReq();
			req.activityUuid = mCurrentActivityItem.uuid;
			GetSelfPictureByUuidHelper helper = new GetSelfPictureByUuidHelper(req);
			helper.setListener(mOnGetSelfPictureDataReceivedListener);
			ApiHandler handler = new ApiHandler();
			handler.sendAsync("requestGetSelfPictureByUuid", helper);
		}
	}
	
	/**
	 * Picasso loads into the detached view asynchronously, tagged with the page key, so canvass
	 * may find no drawable yet.
	 */
	final void loadShareImageView(SelfPictureItem item)
	{
		if (item != null)
		{
    		mUgcShareImageView = new ImageView(this);
    		picasso.load(item.titlePicLargeUrl).tag(
    				getPageKey()).into(mUgcShareImageView);
		}
	}
	
	private void canvass()
	{
		if (mCurrentActivityItem != null)
		{
			// A deleted activity blocks sharing with an ended-activity toast.
			if (mCurrentActivityItem.isDelete())
			{
				UiUtils.showToast(this, "本期活动已结束", Toast.LENGTH_LONG);
			} else {
				if (mCurrentActivitySelfPictureItem == null || !mCurrentActivitySelfPictureItem.isAuditPassed()) {
					UiUtils.showToast(this, "需要发布自拍并成功审核通过才可以拉票哦", Toast.LENGTH_LONG);
				} else {
					if (mShare == null) mShare = new Share(this);
					mShare.setPageName(getPageName());
					ShareInfo info = new ShareInfo();
					info.title = "我正在野鸟参加晒美照";
					info.description = "来帮忙点个赞吧";
					info.url = mCurrentActivitySelfPictureItem.htmlUrl;
					info.imageUrl = UrlUtils.getCdnUrl(mCurrentActivitySelfPictureItem.coverPicUrl,
							UrlUtils.IMG_SIZE.SIZE_20000x700);
					if (mUgcShareImageView != null) {
						info.thumb = Utils.getBitmap(mUgcShareImageView.getDrawable());
					}
					// The key joins isUgc, type and typeId with underscores, as in
					// isUgc_type_typeId.
					String shareKey = mCurrentActivitySelfPictureItem.isUgc + "_" 
							+ mCurrentActivitySelfPictureItem.type + "_" 
							+ mCurrentActivitySelfPictureItem.typeId;
					mShare.sendShare(info, shareKey);
				}
			}
		}
	}
	
	private void rule()
	{
		// Nothing happens without an activity or with blank rules HTML.
		if (mCurrentActivityItem != null && !StringUtil.isBlank(mCurrentActivityItem.rulesHtml))
		{
			WBWebviewActivity.gotoPage(this, mCurrentActivityItem.rulesHtml);
		}
	}
	
	private void initSelectPhotoDialog()
	{
		mCustomListDialog = new CustomListDialog(this);
		// The dialog's items come from a string array resource; clicks go to
		// PhotoSourceClickListener.
		String[] items = getResources().getStringArray(R.array.d);
    	mCustomListDialog.setItems(items);
    	mCustomListDialog.setOnItemClickedListener(mOnItemClickedListener);
	}
	
	private void initProgressDialog()
	{
		mProgressDialog = new CommonProgressDialog(this);
		mProgressDialog.setMessage("正在上传...");
		mProgressDialog.setOffsetY(UiUtils.dpToPx(50.0F));
		// Cannot be cancelled by the user; the Upload*Runnable classes each close it.
		mProgressDialog.setCancelable(false);
	}
	
	private void showProgressDialog()
	{
		// Skipped while finishing; an exception from show is logged, not rethrown.
		if (!isFinishing() && mProgressDialog != null && !mProgressDialog.isShowing())
		{
			try
			{
				mProgressDialog.show();
			}
			catch (Throwable e)
			{
				WBLog.logException(e);
			}
		}
	}
	
	final void dimissProgressDialog()
	{
		// Same guards as showProgressDialog, so a second call while hidden does nothing.
		if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing())
		{
			try
			{
				mProgressDialog.dismiss();
			}
			catch (Throwable e)
			{
				WBLog.logException(e);
			}
		}
	}
	
	private void cropImage(Uri src, Uri target)
	{
		// A 1:1 aspect ratio gives a square crop; the result comes back to onActivityResult as
		// INTENT_REQUEST_CROP.
		ImageUtil.startCrop(SelfPictureActivity.this, src, target, 
				ASPECTX, ASPECTY, -1, -1, INTENT_REQUEST_CROP);
	}
	
	/**
	 * Creates the directory if missing. With getNew the name becomes <current millis>.jpg;
	 * otherwise the last name is reused, which is null if none was ever made or restored.
	 */
	final File getPhotoFile(boolean getNew)
	{
		File file = new File(mPhotoFilePath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		if (getNew)
		{
			mPhotoFileName = System.currentTimeMillis() + ".jpg";
		}
		return new File(mPhotoFilePath + "/" + mPhotoFileName);
	}
	
	private void selectImage()
	{
		// Nothing with no activity, a toast for a deleted one, otherwise the photo source dialog
		// unless it is already showing.
		if (mCurrentActivityItem != null)
		{
			if (mCurrentActivityItem.isDelete())
			{
				UiUtils.showToast(this, "本期活动已结束", Toast.LENGTH_LONG);
			} else {
				if (mCustomListDialog != null && !mCustomListDialog.isShowing())
				{
					mCustomListDialog.show();
				}
			}
		}
	}
	
	private void uploadImage(File file)
	{
		// Needs an activity with a uuid and an existing regular file whose image properties can be
		// read; otherwise it returns without any feedback.
		if (mCurrentActivityItem != null && !StringUtil.isBlank(mCurrentActivityItem.uuid)
				&& file != null && file.exists() && file.isFile())
		{
			ImageUtil.ImageProperty property = ImageUtil.readImageProperty(file.getPath());
			if (property != null)
			{
				showProgressDialog();
				// Runs on the shared thread service, so the UI thread is not blocked during the
				// upload.
				UploadRunnable requestSelfPictureUploadRunnable = new UploadRunnable(this, file, property);
				
				IThread thread = (IThread) ServiceProxyFactory.getBaseProxy().getService("thread");
				thread.execute(requestSelfPictureUploadRunnable, "requestSelfPictureUploadRunnable");
			
			}
		}
		
	}
	
	OnDataReceivedListener mOnUploadDataReceivedListener = new UploadDataListener(this);
	
	/**
	 * The outcome Runnables are single instances, so a handler can remove and repost the same
	 * object, as UploadSuccessRunnable does with mAddMockDataRunnable.
	 */
	Runnable mUploadFailedRunnable = new UploadFailedRunnable(this);
	
	Runnable mUploadSuccessRunnable = new UploadSuccessRunnable(this);
	
	Runnable mAddMockDataRunnable = new AddMockDataRunnable(this);
	
	Runnable mUploadForbidSpeakRunnable = new UploadForbidSpeakRunnable(this);
	
	final void showForbidSpeakDialog()
	{
		// Touching outside does not close this warning; its button is handled by
		// ForbidSpeakDismissListener.
		CustomDialog cd = new CustomDialog.Builder(this).setTitle("警告").setMessageId(R.string.ao)
				.setPositiveButton(R.string.W, new ForbidSpeakDismissListener(this)).create();
		cd.setCanceledOnTouchOutside(false);
		cd.show();
	}
	
	Runnable mUploadHighFrequencyRunnable = new UploadHighFrequencyRunnable(this);
	
	/**
	 * Field initializers pass this to each helper before the constructor body runs; the helpers
	 * only keep the reference.
	 */
	private TabNavigationView.TabNavigationItemClickListener mTabNavigationItemClickListener = new TabClickListener(this);
	
	private CustomListDialog.OnItemClickedListener mOnItemClickedListener = new PhotoSourceClickListener(this);
	
	private OnDataReceivedListener mOnGetActivityDataReceivedListener = new ActivityListListener(this);
	
	private OnDataReceivedListener mOnGetSelfPictureDataReceivedListener = new SelfPictureListListener(this);
	
	private SelfPicturePopupWindowController.OnItemSelectListener mOnSelfPictureItemSelectListener = new ActivitySelectListener(this);
	
	private BroadcastReceiver mLoginReceiver = new LoginReceiver(this);
	
}
