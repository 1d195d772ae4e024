/*
 * Lets the user place stickers and short text tags over a picture file, then renders the result,
 * saves it and hands the tags back to the caller. gotoPage starts the screen for a result;
 * onCreate checks the file, loads the bitmap asynchronously and opens in sticker mode. Two modes,
 * switched by the bottom buttons, decide whether touches on the square tag layer and on existing
 * tags are handled. In tag mode a tap records a point, and a menu choice opens a text dialog whose
 * entry becomes both a draggable tag view and a label model in mPictureTags. complete() leads to
 * save(), which draws the image and stickers into one bitmap, writes it on a background task, and
 * returns the file path plus the labels as JSON.
 */
package com.dratevik.wildbirds.modules.user.issue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.modules.common.api.user.ugc.WbMsgUgcItemPictureLabelReq;
import com.dratevik.wildbirds.modules.user.issue.sticker.StickerAdapter;
import com.dratevik.wildbirds.ui.view.sticker.MyHighlightView;
import com.dratevik.wildbirds.ui.view.sticker.MyImageViewDrawableOverlay;
import com.dratevik.wildbirds.ui.view.sticker.model.Addon;
import com.dratevik.wildbirds.ui.view.sticker.util.EffectUtil;
import com.dratevik.wildbirds.ui.widget.CustomDialog;
import com.dratevik.wildbirds.ui.widget.CustomEditDialog;
import com.dratevik.wildbirds.utils.ImageUtil;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * activity to add tag over the image
 */
public class IssueImageAddTagActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String KEY_SHOW_MASK_VIEW = "key_show_mask_view";

	/**
	 * Height in dp for the text field of the tag dialog; converted to pixels in addTag.
	 */
	private static final int DIALOG_EDIT_HEIGHT = 48;

	/**
	 * Pixel sizes used to keep a tag inside the square image area: the margin from every edge, the
	 * estimated width per GBK unit of text, the tag's width without text, and its height.
	 */
	final static int PADDING = UiUtils.dpToPx(12);
	final static int CHAR_WIDTH = UiUtils.dpToPx(7);
	final static int TAG_MIN_WIDTH = UiUtils.dpToPx(60);
	final static int TAG_HEIGHT = UiUtils.dpToPx(36);

	String mImageFilePath;
	ImageView mImageView;
	Bitmap mCurrentBitmap;
	/**
	 * Set by save() when it is called before the bitmap has loaded; the load callback clears it
	 * and runs save() once the picture is in.
	 */
	boolean mSavePending;
	FrameLayout mTagLayout;
	private View mTagMenuView;
	MyImageViewDrawableOverlay mDrawableOverlay;

	private View mTagTipsView;
	private HListView mStickerSelectorHlv;

	private TextView mStickerBtn;
	private TextView mTagBtn;

	// tags
	List<WbMsgUgcItemPictureLabelReq> mPictureTags;
	// 处于保存图片过程中
	boolean mIsSavingImg = false;
	private View mAddBrandTagView;
	private View mAddLocationTagView;
	private View mAddPriceTagView;

	/**
	 * Raw-pixel distance from the down point within which a tag touch still counts as a tap rather
	 * than a drag.
	 */
	private static final int OFFSET = 6;
	/**
	 * mLastX/mLastY follow the finger during a drag to give per-move deltas, while
	 * mAnchorTouchX/mAnchorTouchY keep the down point for the tap test.
	 */
	int mLastX;
	int mLastY;
	int mAnchorTouchX;
	int mAnchorTouchY;

	/**
	 * Last touch-down point in the tag layer's coordinates; addTag uses it, after clamping, as the
	 * new tag's top-left corner.
	 */
	float mDownX;
	float mDownY;

	/**
	 * 是否可以touch tag_item
	 */
	boolean mIsTagItemTouchable = true;
	/**
	 * Both touch flags are true only in tag mode, as set by switchAddTagView and cleared by
	 * switchAddStickerView.
	 */
	boolean mIsTagLayoutTouchable = true;

	private View.OnTouchListener mOnTagLayoutTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false while disabled declines the gesture, so the layer gets no further
			// events for it.
			if (!mIsTagLayoutTouchable) {
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// A tap, or a cancelled gesture, flips the add-tag menu, so each tap on an empty
				// area shows or hides it.
				switchAddTagMenuVisible();
				break;
			default:
				break;
			}
			// Consuming ACTION_DOWN is what makes the later UP arrive here.
			return true;
		}
	};

	private int mOffsetX = 0;
	/**
	 * True while the current tag gesture is still a tap; on UP it opens the delete dialog instead
	 * of ending a drag.
	 */
	boolean isClick = false;

	View.OnTouchListener mOnAnchorTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View anchor, MotionEvent angV) {

			if (!mIsTagItemTouchable) {
				return false;
			}

			final int anchorW = anchor.getWidth();
			final int anchorH = anchor.getHeight();

			switch (angV.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				isClick = true;
				// only once
				mLastX = (int) angV.getRawX();
				mLastY = (int) angV.getRawY();
				mAnchorTouchX = mLastX;
				mAnchorTouchY = mLastY;
			}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// A tag touched without real movement is treated as a request to delete it.
				if (isClick) {
					deletaTag(anchor);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				int rawX = (int) angV.getRawX();
				int rawY = (int) angV.getRawY();

				int dx = rawX - mLastX;
				int dy = rawY - mLastY;

				// Distance is measured from the down point, not from the last position, so a
				// finger that wanders off and comes back within OFFSET makes the gesture a tap
				// again.
				if (Math.abs(rawX - mAnchorTouchX) < OFFSET
						&& Math.abs(rawY - mAnchorTouchY) < OFFSET) {
					// 误差在阀值内不认为是移动
					isClick = true;
					break;
				}
				isClick = false;

				// mLastX/mLastY only move once the threshold is passed, so the first real move
				// shifts the tag by the whole distance from the down point.
				mLastX = rawX;
				mLastY = rawY;

				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) anchor
						.getLayoutParams();

				int newLeft = lp.leftMargin + dx;
				int newTop = lp.topMargin + dy;

				// Keeps the tag's left edge between PADDING and screen width minus PADDING minus
				// the tag width, so the tag stays fully inside the square.
				if (newLeft < PADDING) {
					newLeft = PADDING;
				} else if (newLeft > (UiUtils.getScreenWidth() - PADDING - anchorW)) {
					newLeft = (UiUtils.getScreenWidth() - PADDING - anchorW);
				}

				// The vertical limit also uses the screen width because the image container is
				// square, screen width by screen width.
				if (newTop < PADDING) {
					newTop = PADDING;
				} else if (newTop > (UiUtils.getScreenWidth() - PADDING - anchorH)) {
					newTop = (UiUtils.getScreenWidth() - PADDING - anchorH);
				}
				lp.leftMargin = newLeft;
				lp.topMargin = newTop;
				anchor.setLayoutParams(lp);
				// The model stored on the view by addTag is updated in place, so mPictureTags
				// always holds the latest position.
				Object tag = anchor.getTag(R.id.nY);
				if (tag != null && tag instanceof WbMsgUgcItemPictureLabelReq) {
					WbMsgUgcItemPictureLabelReq model = (WbMsgUgcItemPictureLabelReq) tag;
					// Positions are kept as fractions of the square side; for example, on a 1080
					// px wide screen a left margin of 540 gives xScale 0.5.
					model.xScale = newLeft * 1.0f / UiUtils.getScreenWidth();
					model.yScale = newTop * 1.0f / UiUtils.getScreenWidth();
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	public static void gotoPage(Activity activity, String imageFilePath,
			int requestCode) {
		// A null activity or a blank path starts nothing and reports nothing.
		if (activity == null || StringUtil.isBlank(imageFilePath)) {
			return;
		}
		Intent intent = new Intent(activity, IssueImageAddTagActivity.class);
		intent.putExtra("image_file_path", imageFilePath);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity finishes at once when the path is blank or does not name an existing
		// regular file.
		setContentView(R.layout.bp);
		mImageFilePath = getIntent().getStringExtra("image_file_path");
		if (StringUtil.isBlank(mImageFilePath)) {
			finish();
			return;
		}
		File file = new File(mImageFilePath);
		if (!file.isFile() || !file.exists()) {
			finish();
			return;
		}
		// EffectUtil keeps sticker state in static fields (addonList, addedStickers) shared beyond
		// this instance, so it is reset here and again in onDestroy.
		EffectUtil.reset();

		mPictureTags = new ArrayList<WbMsgUgcItemPictureLabelReq>();
		initTitlebar();
		initView();
		ImageUtil.loadImageAsync(this, Uri.fromFile(file),
				new ImageUtil.LoadImageCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap) {
						mCurrentBitmap = bitmap;
						mImageView.setImageBitmap(mCurrentBitmap);
						// Finishes a save that was requested before the image arrived; see save().
						if (mSavePending && mCurrentBitmap != null) {
							mSavePending = false;
							save();
						}
					}
				});
	}

	private void initTitlebar() {
		((TextView) findViewById(R.id.gy)).setText("添加鸟迹");

		findViewById(R.id.gm).setVisibility(View.VISIBLE);
		findViewById(R.id.gm).setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.gu);
		tv.setText("完成");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(this);
	}

	private void initView() {
		mImageView = (ImageView) findViewById(R.id.hm);
		View imageContainer = (View) findViewById(R.id.hn);
		ViewGroup.LayoutParams p = imageContainer.getLayoutParams();
		// The container is forced to a square of screen width, which is the basis for every clamp
		// and every scale value in this class.
		p.width = UiUtils.getScreenWidth();
		p.height = UiUtils.getScreenWidth();
		imageContainer.setLayoutParams(p);

		mTagLayout = (FrameLayout) findViewById(R.id.ht);
		mTagLayout.setOnTouchListener(mOnTagLayoutTouchListener);

		mTagMenuView = findViewById(R.id.hu);

		mAddBrandTagView = findViewById(R.id.hh);
		mAddPriceTagView = findViewById(R.id.hj);
		mAddLocationTagView = findViewById(R.id.hi);

		mAddBrandTagView.setOnClickListener(this);
		mAddPriceTagView.setOnClickListener(this);
		mAddLocationTagView.setOnClickListener(this);

		mDrawableOverlay = (MyImageViewDrawableOverlay) findViewById(R.id.ho);

		mTagTipsView = findViewById(R.id.hq);
		mStickerSelectorHlv = (HListView) findViewById(R.id.hp);

		mStickerBtn = (TextView) findViewById(R.id.hk);
		mTagBtn = (TextView) findViewById(R.id.hl);

		mStickerBtn.setOnClickListener(this);
		mTagBtn.setOnClickListener(this);

		// The adapter and the click handler read the same EffectUtil.addonList, so a clicked
		// position indexes the sticker shown there.
		mStickerSelectorHlv.setAdapter(new StickerAdapter(this,
				EffectUtil.addonList));
		mStickerSelectorHlv
				.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							it.sephiroth.android.library.widget.AdapterView<?> parent,
							View view, int position, long id) {
						Addon addon = EffectUtil.addonList.get(position);
						EffectUtil.addSticker(mDrawableOverlay,
								IssueImageAddTagActivity.this, addon,
								new EffectUtil.StickerCallback() {
									@Override
									public void onStickerAdded(Addon addon) {
									}
								});
					}
				});

		// The screen opens in sticker mode, with tag touches disabled.
		switchAddStickerView();
	}

	private void switchAddStickerView() {
		// 隐藏添加时的弹窗菜单
		mTagMenuView.setVisibility(View.GONE);

		// Turning off both touch flags lets touches reach the sticker overlay instead of the tag
		// layer.
		mIsTagLayoutTouchable = false;
		mIsTagItemTouchable = false;
		// 选中当前贴纸
		MyHighlightView selectedView = mDrawableOverlay.getSelectedHighlightView();
		if (selectedView != null) {
			selectedView.setSelected(true);
			mDrawableOverlay.postInvalidate();
		}
		// 显示贴纸列表，隐藏鸟迹tip条
		mStickerSelectorHlv.setVisibility(View.VISIBLE);
		mTagTipsView.setVisibility(View.GONE);

		mStickerBtn.setBackgroundResource(R.color.cK);
		mStickerBtn.setTextColor(getResources().getColor(R.color.ah));
		mTagBtn.setBackgroundResource(R.color.bh);
		mTagBtn.setTextColor(getResources().getColor(R.color.g));
	}

	private void switchAddTagView() {
		// 显示添加时的弹窗菜单
		mTagMenuView.setVisibility(View.VISIBLE);

		mIsTagLayoutTouchable = true;
		mIsTagItemTouchable = true;
		// 添加标签时取消贴纸的选中
		MyHighlightView selectedView = mDrawableOverlay.getSelectedHighlightView();
		if (selectedView != null) {
			selectedView.setSelected(false);
			mDrawableOverlay.postInvalidate();
		}
		// 隐藏贴纸列表，显示鸟迹tip条
		mStickerSelectorHlv.setVisibility(View.GONE);
		mTagTipsView.setVisibility(View.VISIBLE);

		mStickerBtn.setBackgroundResource(R.color.bh);
		mStickerBtn.setTextColor(getResources().getColor(R.color.g));
		mTagBtn.setBackgroundResource(R.color.cK);
		mTagBtn.setTextColor(getResources().getColor(R.color.ah));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EffectUtil.reset();
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks on the title bar, the three tag-type entries in the menu, and the two
		// mode buttons by view id.
		switch (v.getId()) {
		case R.id.gm:
			// back
			processMessage(101);
			break;
		case R.id.gu:
			// complete
			complete();
			break;
		case R.id.hh:
			// add brand mark
			addBrand();
			break;
		case R.id.hj:
			// add price mark
			addPrice();
			break;
		case R.id.hi:
			// add location mark
			addLocation();
			break;
		case R.id.hk:
			switchAddStickerView();
			break;
		case R.id.hl:
			switchAddTagView();
			break;
		default:
			break;
		}
	}

	private void complete() {
		// do save
		if (!mIsSavingImg) {
			// With no tags and no stickers a prompt is shown first; one button saves anyway, the
			// other just closes the prompt so the user can keep editing.
			if (mPictureTags == null || mPictureTags.isEmpty()) {
				if (EffectUtil.addedStickers.isEmpty()) {
					CustomDialog dialog = new CustomDialog.Builder(this)
							.setTitle("温馨提示")
							.setMessage((CharSequence) "给您的图片加上贴纸和标签，会更吸引人噢！")
							.setNegativeButton("下次再说",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											save();
										}
									})
							.setPositiveButton("马上添加",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} else {
					save();
				}
			} else {
				save();
			}

		}

	}

	final void save() {
		if (mCurrentBitmap == null) {
			// The tap is kept: the image load saves once the picture is in.
			mSavePending = true;
			return;
		}
		// The output is the size of the image view on screen, not of the source bitmap.
		Bitmap whiteSquareBitmap = Bitmap.createBitmap(mImageView.getWidth(),
				mImageView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(whiteSquareBitmap);
		RectF defaultFrame = new RectF(0, 0, mImageView.getWidth(),
				mImageView.getHeight());
		try {
			// save() waits for the async load, so mCurrentBitmap is set here.
			canvas.drawBitmap(mCurrentBitmap, null, defaultFrame, null);
		} catch (Throwable e) {
		}
		// Stickers are drawn after the picture so they end up on top of it.
		EffectUtil.drawStickers(canvas, mDrawableOverlay);
		// The single AsyncTask field is what this call starts; onPreExecute sets mIsSavingImg,
		// which complete() checks.
		mSaveImgAsyncTask.execute(whiteSquareBitmap);
	}

	final void switchAddTagMenuVisible() {
		if (mTagMenuView.getVisibility() == View.VISIBLE) {
			mTagMenuView.setVisibility(View.GONE);
		} else {
			mTagMenuView.setVisibility(View.VISIBLE);
		}
	}

	private void addBrand() {
		mTagMenuView.setVisibility(View.GONE);
		addTag("请输入品牌", 0);
	}

	private void addPrice() {
		mTagMenuView.setVisibility(View.GONE);
		addTag("请输入价格", 1);
	}

	private void addLocation() {
		mTagMenuView.setVisibility(View.GONE);
		addTag("请输入地点", 2);
	}

	/**
	 * tagType is 0, 1 or 2, matching the icons chosen in getTagView; hint is the dialog's
	 * placeholder text.
	 */
	final private void addTag(String hint,
			final int tagType) {
		final CustomEditDialog dialog = new CustomEditDialog(this);
		dialog.setHint(hint);
		dialog.setEditHeight(UiUtils.dpToPx(DIALOG_EDIT_HEIGHT));
		dialog.setPositiveOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				final String content = dialog.getContent();
				// A blank entry closes the dialog without adding a tag.
				if (StringUtil.isBlank(content)) {
					return;
				}
				// Text longer than 20 GBK length units is rejected with a toast, and no tag is
				// added.
				int gbkLength = StringUtil.getGbkLength(content);
				if (gbkLength > 20) {
					UiUtils.showToast(IssueImageAddTagActivity.this,
							"不可超过20个字符哦", Toast.LENGTH_LONG);
					return;
				}
				// Moves the tap point left so the estimated tag width fits; for example, with a
				// 1080 px side, CHAR_WIDTH 21, TAG_MIN_WIDTH 180, PADDING 36 and length 10, the
				// limit is 1080-210-180-36 = 654, so a tap at x 900 becomes 654.
				if (mDownX > (UiUtils.getScreenWidth() - CHAR_WIDTH
						* gbkLength - TAG_MIN_WIDTH - PADDING)) {
					mDownX = UiUtils.getScreenWidth() - gbkLength * CHAR_WIDTH
							- TAG_MIN_WIDTH - PADDING;
				}
				// Same clamp downward; with TAG_HEIGHT 108 and PADDING 36 on a 1080 px side the
				// top edge is held at or above 936.
				if (mDownY > (UiUtils.getScreenWidth() - TAG_HEIGHT - PADDING)) {
					mDownY = UiUtils.getScreenWidth() - TAG_HEIGHT - PADDING;
				}
				final WbMsgUgcItemPictureLabelReq model = new WbMsgUgcItemPictureLabelReq();
				model.type = tagType;
				// Stored as fractions of the square side, the same scheme the drag handler uses.
				model.xScale = mDownX / UiUtils.getScreenWidth();
				model.yScale = mDownY / UiUtils.getScreenWidth();
				model.content = content;
				mPictureTags.add(model);
				View tagView = getTagView(model);

				// Storing the model on the view ties the two together for drag updates and for
				// deletion from mPictureTags.
				tagView.setTag(R.id.nY, model);
				tagView.setOnTouchListener(mOnAnchorTouchListener);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = (int) mDownX;
				layoutParams.topMargin = (int) mDownY;
				mTagLayout.addView(tagView, layoutParams);
			}
		}).setNegativeOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}).show();
	}

	final View getTagView(WbMsgUgcItemPictureLabelReq request) {
		View tagView = null;
		// A null request gives a null view; a type other than 0, 1 or 2 leaves the icon from the
		// layout unchanged.
		if (request != null) {
			tagView = View.inflate(this, R.layout.bq, null);

			ImageView iconViewg = (ImageView) tagView.findViewById(R.id.hr);
			TextView tipsView = (TextView) tagView.findViewById(R.id.hs);

			// set tags: 0 brand, 1 price, 2 location
			if (request.type == 0) {
				iconViewg.setImageResource(R.drawable.gG);
			} else if (request.type == 1) {
				iconViewg.setImageResource(R.drawable.gE);
			} else if (request.type == 2) {
				iconViewg.setImageResource(R.drawable.gD);
			}
			tipsView.setText(request.content);
		}
		return tagView;
	}

	/**
	 * Asks for confirmation, then removes the tag's model from mPictureTags and its view from the
	 * tag layer; views without a model tag are ignored.
	 */
	final void deletaTag(final View tagView) {
		if (tagView == null || mTagLayout == null) {
			return;
		}
		final Object tag = tagView.getTag(R.id.nY);
		if (tag == null) {
			return;
		}
		CustomDialog dialog = new CustomDialog.Builder(this)
				.setMessage((CharSequence) "确定要删除吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								try {
									// The model and the view are removed together, so the list
									// sent back matches what is on screen.
									mPictureTags.remove(tag);
									mTagLayout.removeView(tagView);
								} catch (Throwable e) {
									WBLog.logException(e);
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Writes the composed bitmap off the main thread and then returns the result to the caller on
	 * the main thread.
	 */
	private AsyncTask<Bitmap, Void, String> mSaveImgAsyncTask = new AsyncTask<Bitmap, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mIsSavingImg = true;
		}

		@Override
		protected String doInBackground(Bitmap... params) {
			return saveImage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSaveResult(result);
		}

		protected String saveImage(Bitmap... params) {
			String filePath = null;
			try {
				// The bitmap is written through ImageUtil.saveBitmap using the source path; any
				// exception is logged and turns into a null result.
				filePath = ImageUtil.saveBitmap(mImageFilePath, false,
						params[0]);
			} catch (Exception e) {
				WBLog.logException(e);
			}
			return filePath;
		}

		protected void handleSaveResult(String result) {
			super.onPostExecute(result);
			mIsSavingImg = false;
			// On failure the screen shows a toast and finishes without setting a result.
			if (result == null) {
				UiUtils.showToast(IssueImageAddTagActivity.this, "图片保存失败",
						Toast.LENGTH_LONG);
				finish();
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("image_file_path", mImageFilePath);
			Gson gson = new Gson();
			// The caller receives the file path and all labels serialized by Gson, including type,
			// content and the xScale/yScale fractions.
			intent.putExtra("image_tags", gson.toJson(mPictureTags));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

	};

}
