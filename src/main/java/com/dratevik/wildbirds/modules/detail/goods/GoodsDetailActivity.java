/*
 * Shows a flash-sale goods detail page for the id passed in the launch intent. It works in a
 * chain: onCreate binds the views and shows the loading state, then requestDetailInfo fetches the
 * item. The item callback loads a share thumbnail and starts requestDetailContent. The content
 * callback splits the returned items into text and picture items, then posts work that fills the
 * picture controller, starts the header countdown and renders prices, stock and the buy button.
 * Both callbacks hand their UI work to mHandler or runOnUiThread instead of touching views
 * directly, and mDetailDO, mContentItems and mContentText are the state they share.
 */
package com.dratevik.wildbirds.modules.detail.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.DetailContentItem;
import com.dratevik.wildbirds.modules.buy.order.SecondOrderActivity;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.detail.DetailHelper;
import com.dratevik.wildbirds.modules.common.api.detail.GetPushItemOrderDetailHelper;
import com.dratevik.wildbirds.modules.common.api.detail.WbMsgDetailReq;
import com.dratevik.wildbirds.modules.common.api.detail.WbMsgPushItemOrderDetailDO;
import com.dratevik.wildbirds.modules.common.api.detail.WbMsgPushItemOrderDetailReq;
import com.dratevik.wildbirds.modules.common.api.goods.flash.WbMsgFlashItemDO;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgUserLevelDO;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.UrlUtils;
import com.dratevik.wildbirds.utils.Utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页面
 *
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Resolved once per activity from the "picasso" entry of the base service proxy;
	 * loadShareImageView uses it to fill the off-screen share image.
	 */
	private Picasso picasso = (Picasso) ServiceProxyFactory.getBaseProxy().getProxy("picasso");
    /****************************启动该页面参数**********************/
    /**
     * ID
     */
    private long mTypeId;
    /**************************************************/

    /******************************界面控件**********************/
    private DataLoadingView mDataLoadingView;

    /**
     * Header views set up by initTitlebar: the countdown layout and the title view are toggled so
     * that exactly one of them is visible, and the three text views take the zero-padded hour,
     * minute and second of the countdown.
     */
    View mHeaderCountdownLayout;
    View mHeaderTitleView;
    TextView mHeaderHourTv;
    TextView mHeaderMinuteTv;
    TextView mHeaderSecondTv;

    /**
     * Created in onCreate only after initView has found mPicView, and fed the non-text content
     * items once the content request succeeds.
     */
    GoodsDetailPicController mPicController;
    // 图片
    private View mPicView;
    // 标题
    private TextView mTitleTv;
    // 多少元
    private TextView mYuanTv;
    // 多少分
    private TextView mFenTv;
    // 原价
    private TextView mPriceTv;
    // 折扣
    private TextView mPriceScaleTv;
    // 库存
    private TextView mStockTv;
    // 商品简介
    private TextView mDescTv;
    // 货物简介
    private TextView mCargoDescTv;
    // 售后服务
    private TextView mSaleServiceDescTv;
    // 联系客服
    private View mCustomerLayout;

    /**
     * Coin area under the buy button: updateUi shows or hides mCoinLayout, toggles mCoinIfv, and
     * writes the coin or level requirement into mCoinTv according to the sale status.
     */
    private View mCoinLayout;
    private View mCoinIfv;
    private TextView mCoinTv;
    // 立即购买
    private TextView mBuyBtn;
    // 立即购买
    private View mBuyLayout;
    // 全球直邮
    private View mZhigongView;
    // 超值现量
    private View mXianliangView;
    // 正品保障
    private View mZhengpinView;
    // 独家低价
    private View mDijiaView;
    // 全场包邮
    private View mFreeShippingView;

    /**************************************************/

    /******************************请求接口数据**********************/
    /**
     * 活动详情数据
     */
    WbMsgPushItemOrderDetailDO mDetailDO;

    /**
     * 详情内容
     */
    List<DetailContentItem> mContentItems;
    /**
     * Text of every content item of type 1, joined with "<br>" without a trailing one, and shown
     * as HTML in the description view.
     */
    String mContentText;
    /**************************************************/

    /******************************分享数据**********************/
    // 用于分享的图片
    private ImageView mShareImageView;
    /**
     * Created lazily on the first share tap and reused after that.
     */
    private Share mShare;
    /**************************************************/

    /******************************悬浮栏界面数据**********************/

    long mCountDownTime;

    /**
     * 活动开始时间
     */
    private long mStartTime;

    /**
     * 活动结束时间
     */
    private long mEndTime;

    /**
     * 当前时间
     */
    private long mCurrentTime;

    /**************************************************/

    /******************************工具类**********************/
    /**
     * 用于投递倒计时和界面更新任务。
     */
    SafeHandler mHandler;
    /**************************************************/

    /**
     * 启动商品详情页面
     *
     * @param context 上下文
     * @param typeId  详情ID
     */
    public static void gotoPage(Context context, long typeId) {
        // Does nothing for a null context or a non-positive id, so callers never open a page that
        // onCreate would close at once.
        if (context != null && typeId > 0) {
            Intent intent = new Intent(context, GoodsDetailActivity.class);

            intent.putExtra("type_id", typeId);
            context.startActivity(intent);
        }
    }

    @Override
    protected String getPageName() {
        // Used as the page label in every tracking event, in the share object and in the picture
        // controller.
        return "Page_FlashDetail";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the id check so that finish() runs on an inflated
        // activity; the default of -1 makes a missing extra fail the check below.
        setContentView(R.layout.aY);
        mTypeId = getIntent().getLongExtra("type_id", -1);
        if (mTypeId <= 0) {
            finish();
        } else {
        	// Handler, views and controller are only created on the valid path, which is why
        	// onDestroy null-checks mHandler and mPicController.
        	mHandler = new SafeHandler();
            initTitlebar();
            initView();
            dataLoading();
            mPicController = new GoodsDetailPicController(this, mPicView);
            mPicController.setPageName(getPageName());
            // 请求详情信息
            requestDetailInfo();
        }
    }

    /**
     * 初始化悬浮栏界面
     */
    private void initTitlebar() {
        // The header starts with the countdown hidden and the title shown until detail data
        // arrives.
        mHeaderCountdownLayout = findViewById(R.id.go);
        mHeaderHourTv = (TextView) findViewById(R.id.gn);
        mHeaderMinuteTv = (TextView) findViewById(R.id.gp);
        mHeaderSecondTv = (TextView) findViewById(R.id.gq);
        mHeaderTitleView = findViewById(R.id.gy);
        mHeaderCountdownLayout.setVisibility(View.GONE);
        mHeaderTitleView.setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
        findViewById(R.id.gu).setOnClickListener(this);
    }

    private void initView() {
    	mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
        mPicView = findViewById(R.id.fK);
        mTitleTv = (TextView) findViewById(R.id.fQ);
        mYuanTv = (TextView) findViewById(R.id.fS);
        mFenTv = (TextView) findViewById(R.id.fH);
        mPriceTv = (TextView) findViewById(R.id.fN);
        mPriceScaleTv = (TextView) findViewById(R.id.fM);
        mStockTv = (TextView) findViewById(R.id.fP);
        mDescTv = (TextView) findViewById(R.id.fF);
        mCargoDescTv = (TextView) findViewById(R.id.fA);
        mSaleServiceDescTv = (TextView) findViewById(R.id.fO);
        mCustomerLayout = findViewById(R.id.fE);
        mCoinLayout = findViewById(R.id.fC);
        mCoinIfv = findViewById(R.id.fB);
        mCoinTv = (TextView) findViewById(R.id.fD);
        mBuyBtn = (TextView) findViewById(R.id.fy);
        mBuyLayout = findViewById(R.id.fz);
        mZhigongView = findViewById(R.id.fU);
        mXianliangView = findViewById(R.id.fR);
        mZhengpinView = findViewById(R.id.fT);
        mDijiaView = findViewById(R.id.fG);
        mFreeShippingView = findViewById(R.id.fI);
        // The buy layout's listener is later set or cleared by updateUi depending on status,
        // stock, level and coins, so a click here is only live while buying is allowed.
        mCustomerLayout.setOnClickListener(this);
        mBuyLayout.setOnClickListener(this);
        mZhigongView.setOnClickListener(this);
        mXianliangView.setOnClickListener(this);
        mZhengpinView.setOnClickListener(this);
        mDijiaView.setOnClickListener(this);
        mFreeShippingView.setOnClickListener(this);
    }

    /**
     * Loading, success and error states are all delegated to DataLoadingView; the page stays in
     * loading until updateUi or an error path switches it.
     */
    private void dataLoading() {
    	mDataLoadingView.dataLoading();
	}

    private void dataLoadSuccess() {
    	mDataLoadingView.dataLoadSuccess();
	}
    
    /**
     * Package-private rather than private so that the anonymous callback runnables can call it.
     */
    final void dataLoadError() {
    	mDataLoadingView.loadError();
	}
    
    final void updateTitlebar() {
		// Without detail data the header falls back to the plain title and no countdown is
		// started.
		if(mDetailDO == null) {
            mHeaderCountdownLayout.setVisibility(View.GONE);
            mHeaderTitleView.setVisibility(View.VISIBLE);
        } else {
		    try {
	            // Dates use the server format "yyyy-MM-dd HH:mm:ss"; any parse failure is
	            // swallowed, which leaves the times as they were, and the countdown is posted
	            // anyway.
	            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            mStartTime = sf.parse(mDetailDO.startDate).getTime();
	            mEndTime = sf.parse(mDetailDO.endDate).getTime();
	            mCurrentTime = sf.parse(mDetailDO.currentDate).getTime();
	            // The countdown always runs to the end date from the server's current time, even
	            // before the sale has started. For example, current 10:00:00 and end 11:02:05 give
	            // 3725000 ms.
	            mCountDownTime = mEndTime - mCurrentTime;
	        } catch (Throwable t) {}
		    // 启动倒计时
	        mHandler.post(mUpdateCountDownRunnable);
		}
	}
	
	final void updateUi() {
		// Empty content items count as a failed load too, so a detail with text only and no
		// pictures shows the error state.
		if(mDetailDO == null || mContentItems == null || mContentItems.isEmpty()) {
            dataLoadError();
        } else {
        	mTitleTv.setText(mDetailDO.title);
        	// Prices are in fen (hundredths of a yuan). For example, 12905 gives yuan 129 and fen
        	// 5, and the fen is padded to "05".
        	long tempYuan = mDetailDO.discountPrice / 100;
            long tempFen = mDetailDO.discountPrice % 100;
            mYuanTv.setText(String.valueOf(tempYuan));
            mFenTv.setText(tempFen < 10 ? ("0" + tempFen) : String.valueOf(tempFen));

            tempYuan = mDetailDO.price / 100;
            tempFen = mDetailDO.price % 100;
            // The original price is drawn as "￥yuan.fen" and struck through by adding the
            // strike-through paint flag.
            mPriceTv.setText("\uffe5" + tempYuan + "." + (tempFen < 10 ? ("0" + tempFen) : String.valueOf(tempFen)));
            mPriceTv.setPaintFlags(mPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线

            // The discount is shown in tenths, rounded half-up to two places: discountPrice 3990
            // over price 9900 gives 39900/9900 = 4.0303, shown as "(4.03折)".
            BigDecimal discount = new BigDecimal(mDetailDO.discountPrice * 10.0f / mDetailDO.price);
            float discountFloat = discount.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            mPriceScaleTv.setText("(" + discountFloat + "折)");
            //显示商品简介
            if (!StringUtil.isBlank(mContentText)) {
                mDescTv.setText(Html.fromHtml(mContentText));
            }

            // Blank cargo text keeps whatever the layout already holds, while blank service text
            // is replaced by "无".
            if (!StringUtil.isBlank(mDetailDO.postRemark)) {
                mCargoDescTv.setText(Html.fromHtml(mDetailDO.postRemark));
            }
            if (!StringUtil.isBlank(mDetailDO.serviceRemark)) {
                mSaleServiceDescTv.setText(Html.fromHtml(mDetailDO.serviceRemark));
            } else {
                mSaleServiceDescTv.setText("无");
            }

            // Sale mode 0 shows the direct-mail tag and 1 the low-price tag; any other value
            // leaves both views as the layout set them.
            if(mDetailDO.saleMode == 0) {
                mZhigongView.setVisibility(View.VISIBLE);
                mDijiaView.setVisibility(View.GONE);
            } else if(mDetailDO.saleMode == 1) {
                mZhigongView.setVisibility(View.GONE);
                mDijiaView.setVisibility(View.VISIBLE);
            }

            // 金币
            long coin = 0;
            // 所需等级描述
            String requireLevelText = null;
            // The user's coins and, if their level sequence is below the item's required one, the
            // description of that level feed the buy-button rules below. A null login leaves coins
            // at 0 and no level text.
            UserInfoManager userInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy("user_info");
            WbMsgLoginDO loginInfo = userInfoManager.getLoginInfo();
            if(loginInfo != null) {
            	coin = loginInfo.coin;
                //限制等级
                if(loginInfo.levelSequence < mDetailDO.needUserLevelSequence) {
                    WbMsgUserLevelDO userLevel = loginInfo.getUserLevel(mDetailDO.needUserLevelSequence);
                    if(userLevel != null) {
                        requireLevelText = userLevel.description;
                    }
                }
            }

            // 状态0表示未开始，1表示进行中，2表示已结束
            int status = 0;
            // Status comes from plain string comparison of the date strings. With the fixed-width,
            // zero-padded format, lexicographic order matches time order, and a current date equal
            // to the end date still counts as in progress.
            if (mDetailDO.currentDate.compareTo(mDetailDO.startDate) < 0) {
                status = 0;
            } else if (mDetailDO.currentDate.compareTo(mDetailDO.endDate) <= 0) {
                status = 1;
            } else {
                status = 2;
            }
            
            // Not started: buying is disabled, but a coin cost above zero is still announced.
            if (status == 0) {
                mBuyLayout.setOnClickListener(null);
                mBuyBtn.setText("未开始");

                if (mDetailDO.needCoin > 0) {
                    mCoinLayout.setVisibility(View.VISIBLE);
                    mCoinTv.setText("需消耗" + mDetailDO.needCoin + "金币");
                } else {
                    mCoinLayout.setVisibility(View.GONE);
                }
            } else if (status == 1) {
                // In progress with stock: a level shortfall is checked before the coin shortfall,
                // so a user lacking both sees only the level message, with the coin icon hidden.
                if (mDetailDO.stock > 0) {
                    if (!StringUtil.isBlank(requireLevelText)) {
                        // 级别不符合
                        mBuyLayout.setOnClickListener(null);
                        mBuyBtn.setText("无法购买");

                        mCoinLayout.setVisibility(View.VISIBLE);
                        mCoinIfv.setVisibility(View.GONE);
                        mCoinTv.setText("需要达到" + requireLevelText + "级别");
                    } else if (coin < mDetailDO.needCoin) {
                        // 金币不足
                        mBuyLayout.setOnClickListener(null);
                        mBuyBtn.setText("无法购买");

                        mCoinLayout.setVisibility(View.VISIBLE);
                        mCoinIfv.setVisibility(View.VISIBLE);
                        mCoinTv.setText("您的金币不够" + mDetailDO.needCoin);
                    } else {
                        // The only branch that re-enables the buy click; it needs status 1, stock
                        // above zero, no level text and coins at least needCoin.
                        mBuyLayout.setOnClickListener(this);
                        mBuyBtn.setText("立即购买");
                        if (mDetailDO.needCoin > 0) {
                            mCoinLayout.setVisibility(View.VISIBLE);
                            mCoinIfv.setVisibility(View.VISIBLE);
                            mCoinTv.setText("需消耗" + mDetailDO.needCoin + "金币");
                        } else {
                            mCoinLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // In progress but out of stock is shown as sold out, while the coin cost still
                    // appears.
                    mBuyLayout.setOnClickListener(null);
                    mBuyBtn.setText("已抢完");
                    if (mDetailDO.needCoin > 0) {
                        mCoinLayout.setVisibility(View.VISIBLE);
                        mCoinTv.setText("需消耗" + mDetailDO.needCoin + "金币");
                    } else {
                        mCoinLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // Ended: always sold out, with the coin area hidden whatever needCoin is.
                mBuyLayout.setOnClickListener(null);
                mBuyBtn.setText("已抢完");
                mCoinLayout.setVisibility(View.GONE);
            }

            // 已结束则显示已抢完，否则显示库存信息
            if (status==2) {
                mStockTv.setText("已抢完");
            } else {
                // The remaining count is wrapped in a red font tag and rendered through
                // Html.fromHtml.
                if (mDetailDO.stock > 0) {
                    mStockTv.setText(Html.fromHtml("还剩<font color=\"#ef150e\">" + mDetailDO.stock + "</font>件"));
                } else {
                    mStockTv.setText("已抢完");
                }
            }

            // 显示页面
            dataLoadSuccess();
        }
    }

    /**
     * 加载用于分享的图片
     */
    final void loadShareImageView() {
        // Loads the 500x500 CDN version of the title picture into a detached ImageView; share()
        // later turns its drawable into a thumbnail if the load has finished by then.
        if (mDetailDO != null) {
        	String imageUrl = UrlUtils.getCdnUrl(mDetailDO.titlePicUrl, UrlUtils.IMG_SIZE.SIZE_500x500);
            mShareImageView = new ImageView(this);
            // The request is tagged with the page key so that Picasso requests from this page can
            // be grouped under that tag.
            picasso.load(imageUrl).tag(getPageKey()).into(mShareImageView);
        }
    }

    /**
     * 更新倒计时。
     */
    Runnable mUpdateCountDownRunnable = new Runnable() {

        @Override
        public void run() {
            // At zero or below the header returns to the title and the chain stops, because
            // nothing reposts the runnable.
            if (mCountDownTime <= 0) {
                mHeaderCountdownLayout.setVisibility(View.GONE);
                mHeaderTitleView.setVisibility(View.VISIBLE);
            } else {
                mHeaderCountdownLayout.setVisibility(View.VISIBLE);
                mHeaderTitleView.setVisibility(View.GONE);

                // Hours are not wrapped at 24. For example, 3725000 ms is 3725 s, which gives hour
                // 1, minute 2, second 5, shown as 01:02:05, and 90000000 ms shows hour 25.
                long hour = mCountDownTime / 1000 / 3600;
                long min = (mCountDownTime / 1000 % 3600) / 60;
                long sec = (mCountDownTime / 1000 % 3600) % 60;

                String hourStr;
                String minStr;
                String secStr;

                if (hour < 10) {
                    hourStr = "0" + hour;
                } else {
                    hourStr = String.valueOf(hour);
                }

                if (min < 10) {
                    minStr = "0" + min;
                } else {
                    minStr = String.valueOf(min);
                }

                if (sec < 10) {
                    secStr = "0" + sec;
                } else {
                    secStr = String.valueOf(sec);
                }

                mHeaderHourTv.setText(hourStr);
                mHeaderMinuteTv.setText(minStr);
                mHeaderSecondTv.setText(secStr);

                // Each tick subtracts one second and reposts itself after 1000 ms on mHandler.
                // Every call of updateTitlebar posts another chain, so two calls would tick twice
                // per second.
                mCountDownTime = mCountDownTime - 1000;
                mHandler.postDelayed(mUpdateCountDownRunnable, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler that carries the self-reposting countdown is released here, and the picture
        // controller gets its onDestroy call.
        if (mHandler != null) {
            mHandler.release();
        }
        if (mPicController != null) {
        	mPicController.onDestroy();
        }
    }

    @Override
    public void onClick(View view) {
        // Each tag view opens the same web page with a tag index from 0 to 4 appended, after
        // logging a tracking event named for that tag.
        switch (view.getId()) {
            case R.id.gm: {
                // The click on this header view is passed on as message 101.
                processMessage(101);
                break;
            }
            case R.id.gu: {
                StaUtils.trackPageEvent(getPageName(), "share");
                share();
                break;
            }
            case R.id.fU:{//全球直邮
                StaUtils.trackPageEvent(getPageName(), "QuanQiuZhiYou");
                goodsTags(0);
                break;
            }
            case R.id.fR:{//超值现量
                StaUtils.trackPageEvent(getPageName(), "ChaoZhiXianLiang");
                goodsTags(1);
                break;
            }
            case R.id.fT:{//正品保障
                StaUtils.trackPageEvent(getPageName(), "ZhengPinBaoZhang");
                goodsTags(2);
                break;
            }
            case R.id.fG:{//独家低价
                StaUtils.trackPageEvent(getPageName(), "DuJiaDiJia");
                goodsTags(3);
                break;
            }
            case R.id.fI:{//全场包邮
                StaUtils.trackPageEvent(getPageName(), "QuanChangBaoYou");
                goodsTags(4);
                break;
            }
            case R.id.fE: {// 联系客服
                StaUtils.trackPageEvent(getPageName(), "KeFu");
                customer();
                break;
            }
            // This case only fires while updateUi has left the buy listener attached.
            case R.id.fz: {// 立即购买
                StaUtils.trackPageEvent(getPageName(), "flashBuy");
                buy();
                break;
            }
        }
    }

    /**
     * 分享
     *
     */
    private void share() {
        // Sharing needs a loaded detail with a non-blank page URL; otherwise the tap is ignored.
        if(mDetailDO == null || StringUtil.isBlank(mDetailDO.htmlUrl))
            return;
        if (mShare == null) {
            mShare = new Share(GoodsDetailActivity.this);
        }
        mShare.setPageName(getPageName());
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.title = mDetailDO.title;
        shareInfo.description = mDetailDO.introduction;
        shareInfo.url = mDetailDO.htmlUrl;
        shareInfo.imageUrl = UrlUtils.getCdnUrl(mDetailDO.titlePicUrl, UrlUtils.IMG_SIZE.SIZE_500x500);
        // The thumbnail is optional; if the share image has not been loaded yet, the share goes
        // out with only the image URL.
        if (mShareImageView != null) {
            shareInfo.thumb = Utils.drawableToBitmap(mShareImageView.getDrawable());
        }
        
        // The share id joins "0", the item type and the type id with underscores. For example,
        // type 6 and id 123 give "0_6_123".
        String pushId = "0_" + mDetailDO.type + "_" + mDetailDO.typeId;
        mShare.sendShare(shareInfo, pushId);
    }

    /**
     * 联系客服
     *
     */
    private void customer() {
        // Opens the customer-service URL from string resources in the in-app web view.
        WBWebviewActivity.gotoPage(GoodsDetailActivity.this, getString(R.string.U));
    }

    /**
     * 查看商品口号
     *
     * @param tagId 标签ID：0，全球直邮；1，超值现量；2，正品保障；3，独家低价；4，全场包邮
     */
    private void goodsTags(int tagId) {
        // The tag index is appended straight onto the base URL string, so the resource must end
        // where a number can follow.
        WBWebviewActivity.gotoPage(GoodsDetailActivity.this, getString(R.string.ap) + tagId);
    }

    /**
     * 立即购买
     *
     */
    private void buy() {
        // Stock and level are checked again here, but coins are not; the coin rule is kept only by
        // updateUi detaching the buy listener.
        if(mDetailDO == null || mDetailDO.stock <= 0)
            return;
        UserInfoManager userInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy("user_info");
        WbMsgLoginDO loginInfo = userInfoManager.getLoginInfo();
        // With no login info the tap does nothing, and a level shortfall shows a toast only when
        // the required level can be looked up.
        if(loginInfo != null) {
            //限制等级
            if(loginInfo.levelSequence < mDetailDO.needUserLevelSequence) {
                WbMsgUserLevelDO userLevel = loginInfo.getUserLevel(mDetailDO.needUserLevelSequence);
                if(userLevel != null) {
                    UiUtils.showToast(GoodsDetailActivity.this, "需要" + userLevel.description + "级别", UiUtils.TOAST_FAIL);
                }
            } else {
                // Copies the detail fields into a flash item object, marked as non-UGC, which is
                // what the order page takes as its input.
                WbMsgFlashItemDO dataDO = new WbMsgFlashItemDO();
                dataDO.isUgc = 0;
                dataDO.type = mDetailDO.type;
                dataDO.typeId = mDetailDO.typeId;

                dataDO.itemName = mDetailDO.name;
                dataDO.itemTitle = mDetailDO.title;
                dataDO.itemIntroduction = mDetailDO.introduction;
                dataDO.titlePicUrl = mDetailDO.titlePicUrl;
                dataDO.coverPicUrl = mDetailDO.coverPicUrl;
                dataDO.discountPrice = mDetailDO.discountPrice;
                dataDO.price = mDetailDO.price;
                dataDO.needCoin = mDetailDO.needCoin;
                dataDO.saleMode = mDetailDO.saleMode;
                dataDO.shoppingMode = mDetailDO.shoppingMode;
                dataDO.stock = mDetailDO.stock;
                dataDO.needUserLevelSequence = mDetailDO.needUserLevelSequence;
                dataDO.currentDate = mDetailDO.currentDate;
                dataDO.startDate = mDetailDO.startDate;
                dataDO.endDate = mDetailDO.endDate;
                dataDO.htmlUrl =  mDetailDO.htmlUrl;
                SecondOrderActivity.gotoPage(GoodsDetailActivity.this, dataDO);
            }
        }
    }


    /**
     * 请求商品详情
     */
    private void requestDetailInfo() {
    	// Requests the detail with isUgc 0, type 6 and the page's id; the same three values are
    	// sent again by requestDetailContent.
    	WbMsgPushItemOrderDetailReq wmpiodr = new WbMsgPushItemOrderDetailReq();
        wmpiodr.isUgc = 0;
        wmpiodr.type = 6;
        wmpiodr.typeId = mTypeId;

        GetPushItemOrderDetailHelper helper = new GetPushItemOrderDetailHelper(wmpiodr);
        helper.setListener(mOnDetailInfoDataReceivedListener);
        // The reply arrives in mOnDetailInfoDataReceivedListener, which starts the content request
        // on success.
        new ApiHandler().sendAsync("requestGetPushItemOrderDetail", helper);
    }

    /**
     * 请求详情内容
     */
    final void requestDetailContent() {
        // Called only after the detail request has succeeded, so the content callback can rely on
        // mDetailDO being set.
        WbMsgDetailReq dialogReqDO = new WbMsgDetailReq();
        dialogReqDO.isUgc = 0;
        dialogReqDO.type = 6;
        dialogReqDO.typeId = mTypeId;
        DetailHelper helper = new DetailHelper(dialogReqDO);
        helper.setListener(mOnDetailContentDataReceivedListener);
        new ApiHandler().sendAsync("requestDetailContent", helper);
    }

    /**
     * 商品详情信息接口回调
     */
    private OnDataReceivedListener mOnDetailInfoDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(int where, int errorCode, Object... objects) {
            // Replies that arrive after the activity has started finishing are dropped.
            if (!isFinishing()) {
                try {
                    // A failed cast or an empty reply leaves mDetailDO unchanged, and the null
                    // check below then reports the error.
                    if (objects != null && objects.length > 0) {
                        mDetailDO = (WbMsgPushItemOrderDetailDO) objects[0];
                    }
                } catch (Throwable t) {
                }
                if (mDetailDO == null) {
                	mHandler.post(new Runnable() {
						@Override
						public void run() {
							dataLoadError();
						}
					});
                } else {
                    // The share image is built on the UI thread, while the content request is sent
                    // straight from the callback.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadShareImageView();
                        }
                    });
                    requestDetailContent();
                }
            }
        }
    };

    /**
     * 详情内容接口回调
     */
    private OnDataReceivedListener mOnDetailContentDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int where, int errorCode, Object... objects) {
            if (!isFinishing()) {
                try {
                    // A missing or null result leaves both content fields unset, so the posted
                    // check reports a load error.
                    if(objects != null && objects.length > 0) {
                        List<DetailContentItem> result = (List<DetailContentItem>) objects[0];
                        if(result != null) {
                            // Picture items are appended to any list that already exists; only the
                            // text is rebuilt from scratch on each reply.
                            if (mContentItems == null) {
                            	mContentItems = new ArrayList<DetailContentItem>();
                            }
                            // With no text items the joined string stays empty, the removal of the
                            // last "<br>" then throws, the catch swallows it, and the blank text
                            // leads to the error state.
                            mContentText = "";
                            for(DetailContentItem item : result) {
                                // Items of type 1 are text joined with "<br>"; every other type
                                // goes to the picture list.
                                if(item.type == 1) {
                                    mContentText += item.text + "<br>";
                                } else {
                                	mContentItems.add(item);
                                }
                            }
                            // 去掉末尾的 "<br>"
                            mContentText = mContentText.substring(0, mContentText.length() - 4);
                        }
                    }
                    } catch (Throwable t) {

                }
                
                mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// The final rendering starts only when both content fields are usable; the
						// picture controller is filled before the header and the body are updated.
						if (mContentItems == null || StringUtil.isBlank(mContentText)) {
		                    dataLoadError();
		                } else {
		                	if (mPicController != null) {
		                		mPicController.showItems(mContentItems);
		                	}
		                	updateTitlebar();
		                	updateUi();
		                }
					}
				});
            }
        }
    };


}
