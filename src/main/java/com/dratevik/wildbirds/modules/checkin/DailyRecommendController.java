/*
 * Shows one recommended video card (cover, title and duration) inside a host screen, and handles
 * taps on it. The constructor registers for the login broadcast, inflates the card and, if the
 * user is already logged in, requests the recommendation. Otherwise the request waits for a
 * login_success broadcast. A successful reply is bound 300 ms later through a SafeHandler. The
 * receiver and handler stay active until the owner calls onDestroy.
 */
package com.dratevik.wildbirds.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.MainActivity;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseController;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.modules.checkin.api.GetDailyRecommendHelper;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.video.player.VideoPlayerActivity;
import com.dratevik.wildbirds.ui.view.IconFontTextView;

public class DailyRecommendController extends BaseController implements View.OnClickListener {
    private View contentView;

    private ImageView coverImage;

    private TextView titleText;

    private IconFontTextView infoText;

    private UserInfoManager userInfoManager;

    /**
     * The image loader is fetched from the service registry under "picasso" when the controller is
     * constructed.
     */
    private Picasso imageLoader = (Picasso) ServiceProxyFactory.getBaseProxy()
            .getProxy("picasso");

    SafeHandler handler = new SafeHandler();

    private String pageName;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Set only by bindVideo with a non-null item, so a cover tap before that point does nothing.
     */
    private VideoItem videoItem;

    private OnDataReceivedListener dataListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int resultCode, int errorCode, final Object... args) {
            // A null argument array is ignored, but a successful reply whose first element is null
            // is still posted and ends up hiding the card.
            if (resultCode == 0
                    && args != null) {

                final VideoItem item = (VideoItem) args[0];
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindVideo(item);
                    }
                }, 300);
            }
        }
    };

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if ("login_success".equals(action)) {
                loadRecommendation();
            }
        }
    };

    public DailyRecommendController(Context context) {
        super(context);

        // Registered before any load, so a later login triggers loadRecommendation even if the
        // user was logged out at construction; a fresh login while logged in loads again.
        WBBroadcastManager.registerLocalReceiver(loginReceiver,
                new IntentFilter("action_login"));

        initViews();

        userInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy(
                "user_info");

        if (userInfoManager.isLoggedIn()) {
            loadRecommendation();
        }
    }

    private void initViews() {
        // Inflated without a parent; the host attaches it through getContentView.
        contentView = View.inflate(mContext, R.layout.ar, null);

        coverImage = (ImageView) contentView.findViewById(R.id.bX);
        titleText = (TextView) contentView.findViewById(R.id.bY);
        infoText = (IconFontTextView) contentView.findViewById(R.id.bV);
        contentView.findViewById(R.id.bW).setOnClickListener(this);
        coverImage.setOnClickListener(this);
    }

    @Override
    public View getContentView() {
        return this.contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WBBroadcastManager.unregisterLocalReceiver(loginReceiver);
        handler.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bX:
                if (videoItem != null) {
                    StaUtils.trackPageEvent(getPageName(), "recommendVideo");
                    // The player receives videoMediaId2, title, type and typeId from the last
                    // bound item.
                    VideoPlayerActivity.gotoPlayVideo(mContext, videoItem.videoMediaId2,
                            videoItem.title,
                            videoItem.type, videoItem.typeId);
                }
                break;
            case R.id.bW:
                // The view bW opens MainActivity carrying fragIndex 3 instead of playing the
                // video.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("fragIndex", 3);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * Each call builds a new helper and a new ApiHandler, so repeated loads run independently and
     * the last reply to be bound determines what the card shows.
     */
    final void loadRecommendation() {
        GetDailyRecommendHelper helper = new GetDailyRecommendHelper();
        helper.setListener(dataListener);

        ApiHandler apiHandler = new ApiHandler();
        apiHandler.sendAsync("getDailyRecommendHelper", helper);
    }

    /**
     * A null item hides the whole card. Otherwise the item is kept for clicks, the card is shown,
     * Picasso loads the cover asynchronously, and the info text is string cc, a space, then
     * durationText.
     */
    private void bindVideo(VideoItem item) {
        if (item == null) {
            contentView.setVisibility(View.GONE);
        } else {
            this.videoItem = item;
            contentView.setVisibility(View.VISIBLE);
            imageLoader.load(item.videoCoverUrl).into(coverImage);
            titleText.setText(item.title);
            infoText.setText(mContext.getString(R.string.cc) + " " + item.durationText);
        }
    }
}
