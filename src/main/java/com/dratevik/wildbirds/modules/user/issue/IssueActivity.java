/*
 * Lets a user compose a post with a title, body text and one or more pictures, then publishes it.
 * Each picture passes through a chain of activity results: album pick or camera capture, a square
 * crop, a minimum-size check, then a tag-editing page, after which it joins the list shared with
 * mAdapter. Publishing validates the form, shows a progress dialog, deletes the saved draft, and
 * on a background thread uploads local pictures, builds content items and picture requests, and
 * calls HttpUserApi.addUgc. The reply arrives in mOnUgcUploadDataReceivedListener, which posts one
 * of the outcome runnables to mHandler. A draft of title, text and picture list is serialized to
 * external storage on pause when isSaveCacheable allows it, and is restored on resume only into an
 * empty form.
 */
package com.dratevik.wildbirds.modules.user.issue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.user.HttpUserApi;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgIssueUgcResultDO;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgUgcContentItem;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgUgcItemPictureLabelReq;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgUgcItemPictureReq;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.profile.UploadImage;
import com.dratevik.wildbirds.modules.profile.UploadImageResultDO;
import com.dratevik.wildbirds.ui.widget.CommonProgressDialog;
import com.dratevik.wildbirds.ui.widget.CustomDialog;
import com.dratevik.wildbirds.ui.widget.CustomListDialog;
import com.dratevik.wildbirds.utils.IOUtils;
import com.dratevik.wildbirds.utils.ImageUtil;
import com.dratevik.wildbirds.utils.ObjByteUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class IssueActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Request codes that tell the steps of the picture flow apart in onActivityResult; each value
	 * must stay distinct.
	 */
	private final static int			INTENT_REQUEST_ALBUM	= 0;
	private final static int			INTENT_REQUEST_CAMERA	= 1;
	private final static int			INTENT_REQUEST_CROP		= 2;
	private final static int			INTEN_REQUEST_ADD_TAG	= 3;
	/**
	 * Crop output size and aspect ratio handed to ImageUtil.startCrop, asking for a 1:1 picture of
	 * 1000 by 1000, which is above the 500-pixel minimum checked after cropping.
	 */
	private static final int			OUTPUTX					= 1000;
	private static final int			OUTPUTY					= 1000;
	private static final int			ASPECTX					= 1;
	private static final int			ASPECTY					= 1;
	/**
	 * Current temporary photo name, renewed by getPhotoFile(true) and kept in onSaveInstanceState,
	 * so that getPhotoFile(false) finds the same file when the camera or crop result returns to a
	 * recreated activity.
	 */
	private String						mPhotoFileName;
	/**
	 * Directory for capture and crop files; getPhotoFile creates it when missing.
	 */
	private String						mPhotoFilePath			= Environment.getExternalStorageDirectory()
																		+ "/wildbirds/image/tmp/";

	EditText							mTitleEt;
	EditText							mContentEt;
	private GridView					mImageGv;
	private TextView					mRuleTv;

	UploadImage							mUploadImage;

	SafeHandler							mHandler;
	/**
	 * Null until the first picture is added or a draft is restored; addImageToUi and
	 * restoreUiFromCache give this same list object to mAdapter, so removals in deleteImage appear
	 * after notifyDataSetChanged.
	 */
	ArrayList<IssueImg>					mIssueImgs;
	IssueThumbAdapter					mAdapter;
	private CustomListDialog			mCustomListDialog;

	IssueCacheObject					mCacheObject;
	/**
	 * Controls whether onPause writes the draft; cleared while the discard dialog is open and once
	 * publishing starts, and set again when the user cancels the discard, or the upload fails or
	 * is refused.
	 */
	boolean								isSaveCacheable			= true;

	private CommonProgressDialog		mProgressDialog;

	/**
	 * 拍照 相册选择对话框点击事件
	 */
	private CustomListDialog.OnItemClickedListener	mOnItemClickedListener	= new CustomListDialog.OnItemClickedListener()
																			{

																				@Override
																				public void onItemClicked(
																						int dialogId,
																						int index,
																						Object data)
																				{
																					// Index 1 starts the camera, writing to a freshly
																					// named file; index 0 opens the gallery picker. The
																					// mapping must follow the item order set from
																					// R.array.d in onCreate.
																					mCustomListDialog.dismiss();
																					switch (index)
																					{
																					// 拍照
																					case 1:
																						Intent takePhoto = new Intent(
																								MediaStore.ACTION_IMAGE_CAPTURE);
																						// The camera writes straight into the file named
																						// here, which the INTENT_REQUEST_CAMERA branch later
																						// reopens with getPhotoFile(false).
																						takePhoto
																								.putExtra(
																										MediaStore.EXTRA_OUTPUT,
																										Uri.fromFile(getPhotoFile(true)));
																						startActivityForResult(
																								takePhoto,
																								INTENT_REQUEST_CAMERA);
																						break;
																					// 相册选择
																					case 0:
																						Intent intentAlbum = new Intent(
																								Intent.ACTION_PICK,
																								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
																						startActivityForResult(
																								intentAlbum,
																								INTENT_REQUEST_ALBUM);
																						break;
																					}
																				}

																			};

	/**
	 * 发布 被禁言
	 */
	Runnable							mUploadForbidSpeakRunnable	= new Runnable()
	{

		@Override
		public void run()
		{
			// The post was not published and issue() already deleted the draft, so allowing saves
			// again lets the next onPause write the draft back.
			dimissProgressDialog();
			isSaveCacheable = true;
			showForbidSpeakDialog();
		}
	};

	/**
	 * 发布 过于频繁
	 */
	Runnable							mUploadHighFrequencyRunnable	= new Runnable()
	{

		@Override
		public void run()
		{
			dimissProgressDialog();
			UiUtils.showToast(IssueActivity.this, R.string.dR, UiUtils.TOAST_FAIL);
		}
	};

	/**
	 * 上传失败
	 */
	Runnable							mUploadFailedRunnable		= new Runnable()
	{

		@Override
		public void run()
		{
			// Same recovery as the refused case: drafts can be saved again so the user's text and
			// pictures survive.
			dimissProgressDialog();
			isSaveCacheable = true;
			UiUtils.showToast(IssueActivity.this, "发布失败", UiUtils.TOAST_FAIL);
		}
	};

	/**
	 * 上传成功
	 */
	Runnable							mUploadSuccessRunnable		= new Runnable()
	{

		@Override
		public void run()
		{
			// Dismiss comes before finish because dimissProgressDialog does nothing once
			// isFinishing() is true.
			dimissProgressDialog();
			finish();
			UiUtils.showToast(IssueActivity.this, "上传成功，野鸟客服会火速审核", UiUtils.TOAST_SUCCESS);
		}
	};

	/**
	 * 发帖回调
	 */
	OnDataReceivedListener				mOnUgcUploadDataReceivedListener	= new OnDataReceivedListener()
																				{

																					@Override
																					public void onDataReceived(
																							int from,
																							int result, Object... param)
																					{
																						// UI work in this callback goes through mHandler or
																						// runOnUiThread; nothing happens when the activity
																						// is finishing or the handler is gone.
																						if (!isFinishing()
																								&& mHandler != null)
																						{
																							// Success needs from == 0 and at least one
																							// parameter; every other combination is a failure,
																							// and result -6 selects the refusal dialog instead
																							// of the generic failure toast.
																							if (from == 0
																									&& param != null
																									&& param.length > 0)
																							{
																								mHandler.post(mUploadSuccessRunnable);
																							    
																							    //跳转到详情页
																							    final WbMsgIssueUgcResultDO resultDO = (WbMsgIssueUgcResultDO)param[0];
																							    if(resultDO != null)
																							    {
																							    	// Opens the detail page of the new post with the
																							    	// source tag "issue", then shows the award reminder
																							    	// on the UI thread.
																							    	DetailActivity.gotoDetail(IssueActivity.this, "issue", resultDO.isUgc, resultDO.type, resultDO.typeId);
                                                                                                    
                                                                                                    //发帖奖励
                                                                                                    runOnUiThread(new Runnable(){

                                                                                                        @Override
                                                                                                        public void run() {
                                                                                                            new AwardRemindManager().showAwardRemind(IssueActivity.this, resultDO);
                                                                                                        }
                                                                                                        
                                                                                                    });
                                                                                                                 
																							    }
																							    // Sent on every success, even when resultDO is null,
																							    // so local receivers of "action_issue_ugc" learn
																							    // about the new post.
																							    WBBroadcastManager.sendLocalBroadcast(new Intent("action_issue_ugc"));
																							}
																							else
																							{
																								// 被禁言
																								if (result == -6)
																									mHandler.post(mUploadForbidSpeakRunnable);
																								else
																									mHandler.post(mUploadFailedRunnable);
																							}
																						}
																					}

																				};

	@Override
	protected String getPageName()
	{
		return "Page_UGC";
	}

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
		// Adapter and list dialog are built before initView, because initView attaches mAdapter to
		// the grid.
		setContentView(R.layout.bo);
		if (savedInstanceState != null)
		{
			mPhotoFileName = savedInstanceState.getString("photoFileName");
		}

		mUploadImage = new UploadImage();
		mHandler = new SafeHandler();
		mAdapter = new IssueThumbAdapter(this);
		mAdapter.setController(this);

		mCustomListDialog = new CustomListDialog(this);
		// The order of these items fixes the index values handled in mOnItemClickedListener.
		mCustomListDialog.setItems(getResources().getStringArray(R.array.d));
		mCustomListDialog.setOnItemClickedListener(mOnItemClickedListener);

		initTitlebar();
		initView();
		initProgressDialog();
	}

	/**
	 * 初始化顶部导航栏
	 */
	private void initTitlebar()
	{
		((TextView) this.findViewById(R.id.gy)).setText("个人秀");

		View back = this.findViewById(R.id.gm);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		TextView issue = (TextView) this.findViewById(R.id.gu);
		issue.setVisibility(View.VISIBLE);
		issue.setText("发布");
		issue.setOnClickListener(this);
	}

	/**
	 * 初始化整个界面
	 */
	private void initView()
	{
		mTitleEt = (EditText) this.findViewById(R.id.hx);
		mContentEt = (EditText) this.findViewById(R.id.hf);
		mImageGv = (GridView) this.findViewById(R.id.hg);
		mRuleTv = (TextView) this.findViewById(R.id.hv);
		mRuleTv.setText(Html.fromHtml(getString(R.string.cj)));
		mRuleTv.setOnClickListener(this);

		mImageGv.setAdapter(mAdapter);
		mImageGv.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Pending outcome runnables are cleared so none of them runs against a destroyed activity.
		if (mHandler != null)
		{
			mHandler.destroy();
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, including returns from the camera, crop and tag pages;
		// restoreUiFromCache only fills an empty form, so work in progress is not overwritten.
		restoreCache();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (isSaveCacheable)
			saveCache();
	}

	@Override
	public void onBackPressed()
	{
		// The back key and the title-bar back button both go through processMessage(101), so both
		// end in back().
		processMessage(101);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 返回
		case R.id.gm:
			processMessage(101);
			break;
		// 发布
		case R.id.gu:
			issue();
			break;
		// 规则说明
		case R.id.hv:
			WBWebviewActivity.gotoPage(this, "file:///android_asset/issue_content_rules.html");
			break;
		default:
			break;
		}
	}

	/**
	 * 查看/删除图片 弹出对话框
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions at or past the end of the picture list do nothing here.
		if (mIssueImgs != null && position < mIssueImgs.size())
		{
			deleteImage(mIssueImgs.get(position));
		}
	}

	@Override
	protected boolean processMessageDelegate(int what, Object... params)
	{
		// 101 leads to back() and 1001 to addImage(); other codes go to BaseActivity, whose return
		// value is passed on.
		boolean result = true;
		switch (what)
		{
		// 返回
		case 101:
			back();
			break;
		// 选择图片
		case 1001:
			addImage();
			break;
		default:
			result = super.processMessageDelegate(what, params);
			break;
		}
		return result;
	}

	/**
	 * 返回
	 */
	private void back()
	{
		String title = mTitleEt.getText().toString();
		String content = mContentEt.getText().toString();
		// An empty form, meaning blank title, blank text and no pictures, finishes at once;
		// anything else asks before discarding.
		if (StringUtil.isBlank(title) && StringUtil.isBlank(content)
				&& (mIssueImgs == null || mIssueImgs.isEmpty()))
		{
			StaUtils.trackPageEvent(getPageName(), "back");
			finish();
		}
		else
		{
			CustomDialog dialog = new CustomDialog.Builder(this).setMessage("亲，您辛辛苦苦编辑的笔记真的要丢弃吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							isSaveCacheable = true;
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							StaUtils.trackPageEvent(getPageName(), "back");
							deleteCache();
							finish();
						}
					}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// Saving stays off while the dialog is open; confirming deletes the draft and
			// finishes, cancelling turns saving back on.
			isSaveCacheable = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		String imagePath = null;
		String tags = null;
		// Only RESULT_OK is handled, so cancelling any step drops that picture.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			// 从相册选取后剪裁
			case INTENT_REQUEST_ALBUM:
				// A gallery picture is cropped into a newly named local file, so the original is
				// left untouched.
				Uri uri = intent.getData();
				cropImage(uri, Uri.fromFile(getPhotoFile(true)));
				break;
			// 从相机拍摄后剪裁
			case INTENT_REQUEST_CAMERA:
				// The camera already wrote to the current photo name, so the crop reads and
				// overwrites the same file.
				Uri takeUri = Uri.fromFile(getPhotoFile(false));
				cropImage(takeUri, takeUri);
				break;
			// 剪裁后添加标签
			case INTENT_REQUEST_CROP:
				final File photoFile = getPhotoFile(false);
				try
				{
					// 判断图片分辨率
					ImageUtil.ImageProperty imageProperty = ImageUtil
							.readImageProperty(photoFile.getPath());
					// An unreadable size stops silently; e.g. a 480 by 1000 crop is rejected with
					// a toast, while 1000 by 1000 goes on to tagging. If reading throws, the error
					// is logged and tagging proceeds anyway.
					if (imageProperty == null)
					{
						break;
					}
					if (imageProperty.width < 500
							|| imageProperty.height < 500)
					{
						// 图片小于500像素，提醒用户
						UiUtils.showToast(this, "图片宽高不得小于500像素", UiUtils.TOAST_FAIL);
						break;
					}
				}
				catch (Throwable throwable)
				{
					WBLog.logException(throwable);
				}
				// 进入打标页面
				IssueImageAddTagActivity.gotoPage(this, photoFile.getPath(),
						INTEN_REQUEST_ADD_TAG);
				break;
			// 在标签编辑页添加图片
			case INTEN_REQUEST_ADD_TAG:
				// The tag page returns the picture path and its tags as a JSON string.
				imagePath = intent.getStringExtra("image_file_path");
				tags = intent.getStringExtra("image_tags");
				addImageToUi(imagePath, tags);
			default:
				break;
			}
		}
	}

	private void addImageToUi(String imagePath, String tags)
	{
		// Blank paths are ignored; taking the adapter's list first keeps mIssueImgs and the
		// adapter sharing one object.
		if (!StringUtil.isBlank(imagePath))
		{
			mIssueImgs = mAdapter.getIssueImgs();
			if (mIssueImgs == null)
			{
				mIssueImgs = new ArrayList<IssueImg>();
			}
			IssueImg issueImg = new IssueImg();
			issueImg.imgPath = imagePath;
			issueImg.tags = tags;
			mIssueImgs.add(issueImg);

			mAdapter.setIssueImgs(mIssueImgs);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 图片裁剪
	 * 
	 * @param outUri输出
	 *            文件Uri
	 */
	private void cropImage(Uri inputUri, Uri outUri)
	{
		ImageUtil.startCrop(this, inputUri, outUri, ASPECTX, ASPECTY, OUTPUTX, OUTPUTY,
				INTENT_REQUEST_CROP);
	}

	/**
	 * 添加图片
	 */
	private void addImage()
	{
		mCustomListDialog.show();
	}

	/**
	 * 删除图片
	 */
	private void deleteImage(final IssueImg img)
	{
		// Removal happens only after confirmation and takes out this exact object from the shared
		// list.
		if (img != null && !mIssueImgs.isEmpty())
		{
			CustomDialog dialog = new CustomDialog.Builder(this).setMessage("确定要删除吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							mIssueImgs.remove(img);
							mAdapter.notifyDataSetChanged();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	
	/**
	 * 发布
	 */
	private void issue()
	{
		// Checks run in order: title not blank, title at most 30 characters by String.length, text
		// not blank, text at most 2000 by StringUtil.getGbkLength, at least one picture; the first
		// failing check shows a toast and returns.
		final String title = mTitleEt.getText().toString();
		// 判断标题是否为空
		if (StringUtil.isBlank(title))
		{
			UiUtils.showToast(this, R.string.dZ, UiUtils.TOAST_FAIL);
			return;
		}

		// 判断标题字数
		if (title.length() > 30)
		{
			UiUtils.showToast(this, R.string.ea, UiUtils.TOAST_FAIL);
			return;
		}

		final String content = mContentEt.getText().toString();
		// 判断内容是否为空
		if (StringUtil.isBlank(content))
		{
			UiUtils.showToast(this, R.string.dO, UiUtils.TOAST_FAIL);
			return;
		}
		// 判断内容长度
		else if (StringUtil.getGbkLength(content) > 2000)
		{
			UiUtils.showToast(this, R.string.dP, UiUtils.TOAST_FAIL);
			return;
		}

		if (mIssueImgs == null || mIssueImgs.isEmpty())
		{
			UiUtils.showToast(this, "请添加图片", UiUtils.TOAST_FAIL);
			return;
		}
		
		// Before the worker starts, the dialog blocks further input, draft saving is turned off
		// and the stored draft is deleted.
		showProgressDialog();
		isSaveCacheable = false;
		deleteCache();
		
		Runnable issueUgcRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					// uploadItems collects one type-0 entry per picture with seq equal to its
					// index, plus type 1, 2 and 3 entries with seq 0 from each type-3 label;
					// uploadPics holds one request per picture with its URL and raw tag JSON.
					List<WbMsgUgcContentItem> uploadItems = new ArrayList<WbMsgUgcContentItem>();
					List<WbMsgUgcItemPictureReq> uploadPics = new ArrayList<WbMsgUgcItemPictureReq>();

					final Gson gson = new Gson();
					WbMsgUgcItemPictureLabelReq pictureLabelReq;
					for (int i = 0; i < mIssueImgs.size(); i++)
					{
						IssueImg img = mIssueImgs.get(i);
						WbMsgUgcContentItem item = null;
						// 已上传的图片直接使用地址
						if (!StringUtil.isBlank(img.imgPath) && img.imgPath.contains("http://"))
						{
							String imagePath = img.imgPath;
							item = new WbMsgUgcContentItem();
							item.type = 0;
							item.seq = i;
							item.item = imagePath;

							uploadItems.add(item);
						}
						else
						{
							// Local pictures are uploaded one by one on this worker thread; a null
							// result aborts the whole publish with the failure runnable, and
							// nothing is sent.
							UploadImageResultDO resultDO = mUploadImage.uploadImage(img.imgPath);
							if (resultDO != null)
							{
								item = new WbMsgUgcContentItem();
								item.type = 0;
								item.seq = i;
								item.item = resultDO.url;

								uploadItems.add(item);
							}
							else
							{
								mHandler.post(mUploadFailedRunnable);
								return;
							}
						}

						if (item != null)
						{
							WbMsgUgcItemPictureReq pictureReq = new WbMsgUgcItemPictureReq();
							pictureReq.seq = i;
							pictureReq.picUrl = item.item;
							if (!StringUtil.isBlank(img.tags))
							{
								pictureReq.label = img.tags;
								// Tags are a JSON array whose elements, in string form, are read
								// by Gson as label requests; malformed JSON throws into the outer
								// catch and fails the publish.
								JSONArray jsonArray = new JSONArray(img.tags);
								int length = jsonArray.length();
								for (int j = 0; j < length; j++)
								{
									pictureLabelReq = gson.fromJson(jsonArray.getString(j),
											WbMsgUgcItemPictureLabelReq.class);
									// A type-3 label's content is itself a label array; e.g.
									// entries of type 0 "A" and type 1 "9.9" yield items "A",
									// "9.9" and null with types 1, 2 and 3. Errors here are logged
									// and that label is skipped.
									if (pictureLabelReq.type == 3)
									{
										try
										{
											String[] brandPriceBuysite = parseBrandPriceBuysite(pictureLabelReq.content);

											WbMsgUgcContentItem contentItem = new WbMsgUgcContentItem();
											contentItem.type = 1;
											contentItem.seq = 0;
											contentItem.item = brandPriceBuysite[0];
											uploadItems.add(contentItem);

											contentItem = new WbMsgUgcContentItem();
											contentItem.type = 2;
											contentItem.seq = 0;
											contentItem.item = brandPriceBuysite[1];
											uploadItems.add(contentItem);

											contentItem = new WbMsgUgcContentItem();
											contentItem.type = 3;
											contentItem.seq = 0;
											contentItem.item = brandPriceBuysite[2];
											uploadItems.add(contentItem);
										}
										catch (Throwable throwable)
										{
											WBLog.logException(throwable);
										}
									}
								}
							}

							uploadPics.add(pictureReq);
						}
					}

					// The outcome arrives through mOnUgcUploadDataReceivedListener.
					HttpUserApi.addUgc(mOnUgcUploadDataReceivedListener, title, content, uploadItems, uploadPics);
				}
				catch (Throwable throwable)
				{
					// Any failure while building the request is logged and reported with the
					// failure runnable, which dismisses the dialog.
					WBLog.logException(throwable);
					mHandler.post(mUploadFailedRunnable);
				}
			}

		};
		// Uploads block, so the work runs on the "thread" service rather than the UI thread.
		IThread thread = (IThread) ServiceProxyFactory.getBaseProxy().getProxy("thread");
		thread.execute(issueUgcRunnable, "issueUgcRunnable");
	}

	final String[] parseBrandPriceBuysite(String tagObject)
	{
		// Slots 0, 1 and 2 take the content of labels of types 0, 1 and 2; other types are
		// ignored, a later label of the same type overwrites an earlier one, and missing slots
		// stay null. On a parse error the partly filled array is returned.
		String[] brandPriceBuysite = new String[3];
		if (!StringUtil.isBlank(tagObject))
		{
			try
			{
				JSONArray jsonArray = new JSONArray(tagObject);
				int innerLength = jsonArray.length();
				Gson gson = new Gson();
				WbMsgUgcItemPictureLabelReq tagReq;
				for (int i = 0; i < innerLength; i++)
				{
					tagReq = gson.fromJson(jsonArray.getString(i), WbMsgUgcItemPictureLabelReq.class);
					if (tagReq != null)
					{
						if (tagReq.type == 0)
						{
							brandPriceBuysite[0] = tagReq.content;
						}
						else if (tagReq.type == 1)
						{
							brandPriceBuysite[1] = tagReq.content;
						}
						else if (tagReq.type == 2)
						{
							brandPriceBuysite[2] = tagReq.content;
						}
					}
				}
			}
			catch (Throwable throwable)
			{
				WBLog.logException(throwable);
			}
		}
		return brandPriceBuysite;
	}

	/**
	 * 获取拍照默认文件
	 * 
	 * @param newFileName是否新建文件名
	 */
	final File getPhotoFile(boolean newFileName)
	{
		File path = new File(mPhotoFilePath);
		if (!path.exists())
		{
			path.mkdirs();
		}

		// Passing true makes a new name from the current milliseconds; passing false reuses the
		// last name, which may be null if none was ever made.
		if (newFileName)
			mPhotoFileName = System.currentTimeMillis() + ".jpg";

		return new File(mPhotoFilePath + "/" + mPhotoFileName);
	}

	/**
	 * 初始化进度对话框
	 */
	private void initProgressDialog()
	{
		mProgressDialog = new CommonProgressDialog(this);
		mProgressDialog.setMessage("正在发布...");
		// The dialog cannot be cancelled, so the user cannot leave it while an upload runs.
		mProgressDialog.setOffsetY(UiUtils.dpToPx(50.0F));
		mProgressDialog.setCancelable(false);
	}

	/**
	 * 显示弹窗
	 */
	private void showProgressDialog()
	{
		// Skips showing twice or on a finishing activity; any exception from show is logged, not
		// thrown.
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

	/**
	 * 关闭弹窗
	 */
	final void dimissProgressDialog()
	{
		// Only an open dialog on a live activity is dismissed; exceptions are logged.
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

	/**
	 * 显示禁言弹窗
	 */
	final void showForbidSpeakDialog()
	{
		// A one-button warning that closes only through its button.
		CustomDialog dialog = new CustomDialog.Builder(this).setTitle("警告")
				.setMessageId(R.string.ao)
				.setNegativeButton(R.string.W, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 保存缓存
	 */
	private void saveCache()
	{
		String title = null;
		String content = null;
		if (mTitleEt != null)
			title = mTitleEt.getText().toString();
		if (mContentEt != null)
			content = mContentEt.getText().toString();

		// Something is saved only when the title, the text or the picture list is non-empty; the
		// cache object holds the same list reference as mIssueImgs.
		if (!StringUtil.isBlank(title) || !StringUtil.isBlank(content)
				|| (mIssueImgs != null && !mIssueImgs.isEmpty()))
		{
			if (mCacheObject == null)
				mCacheObject = new IssueCacheObject();

			mCacheObject.title = title;
			mCacheObject.content = content;
			mCacheObject.issueImgs = mIssueImgs;
			IThread thread = (IThread) ServiceProxyFactory.getBaseProxy().getProxy("thread");
			// Written under the key "ugc_cache" on external storage through executeSerially, like
			// deleteCache and restoreCache; write errors are dropped without logging.
			thread.executeSerially(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						IOUtils.putSerializableAt(IOUtils.POSITION.EXTERNAL,
								"ugc_cache", mCacheObject);
					}
					catch (Throwable throwable)
					{
					}
				}
			}, "saveUgcCacheRunnable");
		}
	}

	/**
	 * 删除缓存
	 */
	final void deleteCache()
	{
		IThread thread = (IThread) ServiceProxyFactory.getBaseProxy().getProxy("thread");
		thread.executeSerially(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					// Removes the stored draft under the same key used by saveCache and
					// restoreCache; errors are dropped.
					IOUtils.removeBytesAt(IOUtils.POSITION.EXTERNAL, "ugc_cache");
				}
				catch (Throwable throwable)
				{
				}
			}
		}, "deleteUgcCacheRunnable");
	}

	/**
	 * 恢复缓存
	 */
	private void restoreCache()
	{
		// Restoring needs the views and adapter, which exist only after onCreate.
		if (mTitleEt != null && mContentEt != null && mAdapter != null)
		{
			IThread thread = (IThread) ServiceProxyFactory.getBaseProxy().getProxy("thread");
			thread.executeSerially(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						byte[] object = IOUtils.getBytesAt(IOUtils.POSITION.EXTERNAL,
								"ugc_cache");
						// Missing or unreadable data throws before restoreUiFromCache runs, and
						// the error is dropped, leaving the form as it was.
						mCacheObject = (IssueCacheObject) ObjByteUtils.deserialize(object);
						restoreUiFromCache();
					}
					catch (Throwable throwable)
					{
					}
				}
			}, "restoreUgcCacheRunnable");
		}
	}

	/**
	 * 从缓存中恢复界面
	 */
	final void restoreUiFromCache()
	{
		if (mCacheObject != null && mTitleEt != null && mContentEt != null && mAdapter != null)
		{
			// Runs on the worker thread; it reads the fields here and posts the changes to
			// mHandler for the UI.
			String tempTitle = mTitleEt.getText().toString();
			String tempContent = mContentEt.getText().toString();
			// 当前页面还没有输入标题 、内容、图片时才恢复
			if (StringUtil.isBlank(tempTitle) && StringUtil.isBlank(tempContent)
					&& (mIssueImgs == null || mIssueImgs.isEmpty()))
			{
				mHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						mTitleEt.setText(mCacheObject.title);
						mContentEt.setText(mCacheObject.content);

						// After a restore the cache object, mIssueImgs and the adapter all share
						// the cached list.
						mIssueImgs = mCacheObject.issueImgs;
						mAdapter.setIssueImgs(mCacheObject.issueImgs);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
}
