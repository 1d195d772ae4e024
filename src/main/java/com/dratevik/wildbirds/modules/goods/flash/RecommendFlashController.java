/*
 * Drives a recommended flash-sale header. loadData requests one item asynchronously, and
 * dataListener turns the first result argument into flashItem. updateViews, posted on handler,
 * then decides whether the header is shown and fills it. When the header is shown, countdownTask
 * ticks once a second on the same handler, reading and decrementing remainingMillis, which
 * updateViews derives from the server's end and current dates. release clears that handler.
 */
package com.dratevik.wildbirds.modules.goods.flash;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.FlashItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.goods.flash.GetFlashHelper;
import com.dratevik.wildbirds.modules.common.api.goods.flash.WbMsgFlashItemDO;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgUserLevelDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.goods.GoodsDetailActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.StringUtil;

import java.text.SimpleDateFormat;

public class RecommendFlashController implements View.OnClickListener {
	private Context context;
	View            rootView;

	TextView hourView;
	TextView minuteView;
	TextView secondView;

	TextView   titleView;
    TextView descView;
    TextView   subtitleView;

    TextView discountView;
    TextView oldPriceView;

	ImageView   bindViews;

    View levelLayout;
    TextView levelView;

	/**
	 * Both are looked up from ServiceProxyFactory by string key in the constructor, and the casts
	 * throw if the service under that key has another type.
	 */
	UserInfoManager   userInfoManager;
	Picasso           picasso;

	SafeHandler handler;

	FlashItem      flashItem;

    // 倒计时用.
    long startTime;
    long endTime;
    long currentTime;
    long remainingMillis; // 剩余毫秒.

    private String pageName;

	public RecommendFlashController(Context context, View rootView) {
		userInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy()
				.getService("user_info");
		picasso = (Picasso) ServiceProxyFactory.getBaseProxy().getService(
				"picasso");
		this.context = context;
		this.rootView = rootView;
		this.handler = new SafeHandler();
		// Views are looked up last, after rootView is assigned, because initViews reads it.
		this.initViews();
	}

	private void initViews() {
		this.bindViews = (ImageView) rootView
				.findViewById(R.id.lb);
		this.hourView = (TextView) rootView.findViewById(R.id.la);
		this.minuteView = (TextView) rootView.findViewById(R.id.ld);
		this.secondView = (TextView) rootView.findViewById(R.id.lf);

		this.titleView = (TextView) rootView.findViewById(R.id.lg);
        this.subtitleView = (TextView) rootView.findViewById(R.id.kY);

        this.descView = (TextView) rootView.findViewById(R.id.lh);
        this.discountView = (TextView) rootView.findViewById(R.id.kZ);
        this.oldPriceView = (TextView) rootView.findViewById(R.id.le);

        this.levelLayout = rootView.findViewById(R.id.kW);
        this.levelView = (TextView) rootView.findViewById(R.id.kX);
		this.rootView.setOnClickListener(this);
	}

	public void release() {
		if (this.handler != null) {
			this.handler.clear();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lc:
			this.openDetail();
			break;
		}
	}

	/**
	 * Does nothing until an item has loaded. The tracking call gets a null page name if
	 * setPageName was never called.
	 */
	private void openDetail() {
		if (this.flashItem != null) {
            StaUtils.trackPageEvent(getPageName(), "headerFlash");
			GoodsDetailActivity.gotoPage(context, flashItem.typeId);
		}
	}

	public void loadData() {
		GetFlashHelper helper = new GetFlashHelper() ;
		helper.setListener(this.dataListener);
		ApiHandler apiHandler = new ApiHandler();
		apiHandler.sendAsync("requestGetFlash" ,helper);
	}

	private OnDataReceivedListener dataListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int msgType, int errorCode, Object... args) {
            try {
                // flashItem is reset first, so empty args or a failed conversion leave no earlier
                // item behind, and updateViews then hides the header.
                flashItem = null;
                if (args != null && args.length > 0)
                    flashItem = new FlashItem((WbMsgFlashItemDO) args[0]);
            } catch (Throwable e) {
                flashItem = null;
            }
            // View work goes through handler instead of running inside this callback.
            handler.post(updateViews);
        }
    };

    Runnable updateViews = new Runnable() {
        @Override
        public void run() {
            // A non-positive typeId counts as no item and hides the header.
            if (flashItem != null && flashItem.typeId > 0) {
                try {
                    // All three dates use this pattern. A parse failure or null date lands in the
                    // catch and zeroes remainingMillis, which hides the header below.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    startTime = format.parse(flashItem.startDate).getTime();
                    endTime = format.parse(flashItem.endDate).getTime();
                    currentTime = format.parse(flashItem.currentDate).getTime();
                    // Remaining time comes from the server's current date, not the device clock;
                    // for example, end 12:00:00 and current 11:00:00 give 3,600,000 ms.
                    remainingMillis = endTime - currentTime;
                } catch (Throwable t) {
                    remainingMillis = 0;
                }
                // The header is shown only while the sale has started and not yet ended by the
                // server's dates.
                if (remainingMillis > 0 && currentTime >= startTime) {
                    rootView.setVisibility(View.VISIBLE);
                    picasso.load(flashItem.titlePicLargeUrl)
                            .placeholder(R.drawable.bm)
                            .into(bindViews);
                    titleView.setText(flashItem.itemTitle);
                    subtitleView.setText(flashItem.itemIntroduction);
                    descView.setText(flashItem.discountPriceYuan);
                    discountView.setText("." + flashItem.discountPriceCent);
                    oldPriceView.setText("￥" + flashItem.priceYuan + "." + flashItem.priceCent);
                    // OR-ing in the strike-through flag keeps the view's existing paint flags.
                    oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    String ss = "";
                    WbMsgLoginDO loginDo = userInfoManager.getLoginInfo();
                    // With coins and a level, the cost text is followed by the level part; for
                    // example, needCoin 50 with level description X gives the 50-coin text plus ",
                    // 需X级别". A level alone gives only the level part. The level lookup needs both
                    // a login and a matching level.
                    if (flashItem.needCoin > 0) {
                        ss = "需消耗" + flashItem.needCoin + "金币";
                        if (flashItem.needUserLevelSequence > 0 && loginDo != null) {
                            WbMsgUserLevelDO ul = loginDo.getUserLevel(flashItem.needUserLevelSequence);
                            if (ul != null) {
                                ss += (", 需" + ul.description + "级别");
                            }
                        }
                    } else {
                        if (flashItem.needUserLevelSequence > 0 && loginDo != null) {
                            WbMsgUserLevelDO ul = loginDo.getUserLevel(flashItem.needUserLevelSequence);
                            if (ul != null) {
                                ss = "需" + ul.description + "级别";
                            }
                        }
                    }
                    // Blank text hides the level row, so an earlier item's level text is not left
                    // visible.
                    if (StringUtil.isBlank(ss)) {
                        levelLayout.setVisibility(View.GONE);
                    } else {
                        levelLayout.setVisibility(View.VISIBLE);
                        levelView.setText(ss);
                    }
                    // Removing before posting keeps a single countdown chain. Without it, a
                    // repeated update would run two chains, each subtracting 1000 per second.
                    handler.removeCallbacks(countdownTask);
                    handler.post(countdownTask);
                } else {
                    rootView.setVisibility(View.GONE);
                }
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    };

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // At zero or below, all fields show 00 and the task stops reposting itself.
            if (remainingMillis <= 0) {
                hourView.setText("00");
                minuteView.setText("00");
                secondView.setText("00");
            } else {
                // Example: 3,725,000 ms is 3725 s, giving hour 1, minute 125/60 = 2 and second
                // 125%60 = 5, shown as 01, 02, 05. Hours of 100 or more print three digits.
                long hour = remainingMillis / 1000 / 3600;
                long minute = remainingMillis / 1000 % 3600 / 60;
                long second = remainingMillis / 1000 % 3600 % 60;
                String s1 = hour < 10 ? "0" + hour : String.valueOf(hour);
                String s2 = minute < 10 ? "0" + minute : String.valueOf(minute);
                String s3 = second < 10 ? "0" + second : String.valueOf(second);
                hourView.setText(s1);
                minuteView.setText(s2);
                secondView.setText(s3);
                // Each tick subtracts a fixed second rather than rereading a clock.
                remainingMillis = remainingMillis - 1000;
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };

	/**
	 * Sets the page name used by click tracking in openDetail.
	 */
	public void setPageName(String name) {
		this.pageName = name;
	}

    private String getPageName() {
        return this.pageName;
    }
}
