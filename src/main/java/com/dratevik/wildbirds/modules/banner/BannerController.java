/*
 * Drives a header banner carousel inside a container view. attach binds the adapter, indicator and
 * sizes to views in the container and registers for network changes. refresh requests the banner
 * list asynchronously, and the listener posts the result through the SafeHandler to show the
 * container and fill the adapter. attach must run before refresh or any lifecycle method, because
 * those use the viewFlow, adapter and container it sets. onDestroy unregisters the receiver and
 * releases the handler. When the network comes back while the adapter holds nothing, the banners
 * are requested again.
 */
package com.dratevik.wildbirds.modules.banner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.banner.GetBannerHelper;
import com.dratevik.wildbirds.modules.common.api.banner.WbMsgBannerItemDO;
import com.dratevik.wildbirds.ui.view.banner.CircleFlowIndicator;
import com.dratevik.wildbirds.ui.view.banner.ViewFlow;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.List;

public class BannerController {

    private String pageName;

    /**
     * Height-to-width ratio of the banner: a 1080-pixel-wide screen gives a height of 609 pixels
     * after truncation.
     */
    public static final float ASPECT_RATIO = 0.5645161F;

    private Context context;

    SafeHandler handler;

    ViewFlow viewFlow;

    BannerAdapter adapter;

    View container;
    
    private BroadcastReceiver networkReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_network_changed".equals(action)) {
                // A missing network-state extra counts as ready. A reload happens only while the
                // adapter has no items, so a carousel already showing is left as it is.
                boolean isNetworkReady = intent.getBooleanExtra("key_network_state", true);
                if(isNetworkReady && adapter.isEmpty()){
                    refresh();
                }
            }
        }
    };

    private OnDataReceivedListener dataListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int type, int code, Object... params) {
            // Only type 0 with a non-empty list as the first parameter is handled, and the code
            // argument is not checked. Any other result leaves the container as attach left it,
            // hidden.
            if (type == 0) {
                if (params != null && params.length > 0) {
                    // Captured as final so the posted Runnable can use it.
                    final List<WbMsgBannerItemDO> items = (List<WbMsgBannerItemDO>) params[0];
                    if (items != null && !items.isEmpty()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                container.setVisibility(View.VISIBLE);
                                //取轮播图数量
                                viewFlow.setmSideBuffer(items.size());
                                adapter.setItems(items);
                                // Starts in the middle of the adapter's repeated range: 3 banners
                                // give a count of 6000 and a start position of 3000, which is item
                                // 3000 % 3 = 0, leaving room to scroll either way.
                                viewFlow.setSelection(items.size() * 1000);
                            }
                        });
                    }
                }
            }
        }
    };

    public BannerController() {
        handler = new SafeHandler();
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
        if (this.adapter != null) {
            this.adapter.setPageName(this.pageName);
        }
    }

    public void attach(Activity context, View container) {
        this.context = context;
        this.container = container;
        // Stays hidden until a non-empty banner list arrives.
        this.container.setVisibility(View.GONE);
        adapter = new BannerAdapter(context);

        // Both the ViewFlow and its surrounding FrameLayout are sized to the full screen width and
        // width * ASPECT_RATIO, truncated to whole pixels.
        float screenWidth = (float) UiUtils.getScreenWidth();
        float screenHeight = screenWidth * ASPECT_RATIO;

        CircleFlowIndicator indic = (CircleFlowIndicator) container.findViewById(R.id.rL);
        viewFlow = (ViewFlow) container.findViewById(R.id.rK);
        viewFlow.setAutoScroll(true);
        viewFlow.setAdapter(adapter);

        viewFlow.setFlowIndicator(indic, adapter);
        viewFlow.setTimeSpan(5000);
        // The side buffer starts at 0 and is set to the banner count when data arrives.
        viewFlow.setmSideBuffer(0);

        ViewGroup.LayoutParams lp = viewFlow.getLayoutParams();
        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;
        viewFlow.setLayoutParams(lp);

        FrameLayout frameLayout = (FrameLayout) container.findViewById(R.id.fe);
        lp = frameLayout.getLayoutParams();
        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;
        frameLayout.setLayoutParams(lp);

        IntentFilter filter = new IntentFilter("action_network_changed");
        // Registered here and unregistered only in onDestroy.
        WBBroadcastManager.registerReceiver(this.networkReceiver, filter);
    }

    public void refresh(){
        requestBanners();
    }

    public void onResume() {
        viewFlow.onResume();
        if (adapter != null) {
            adapter.onResume();
        }
    }

    public void onPause() {
        viewFlow.onPause();
    }

    public void onStop() {
        if (adapter != null) {
            adapter.onStop();
        }
    }

    public void onDestroy() {
        // Uses the adapter and viewFlow directly, so attach must already have run.
        WBBroadcastManager.unregisterReceiver(this.networkReceiver);
        handler.release();
        adapter.onDestroy();
        viewFlow.destory();
    }

    public boolean hasNoBanners() {
        // True before attach, or while the adapter holds no items.
        return adapter == null ? true : adapter.isEmpty();
    }


    private void requestBanners() {
        // Each request uses a new helper that reports back to dataListener.
        GetBannerHelper helper = new GetBannerHelper();
        helper.setListener(dataListener);
        new ApiHandler().sendAsync("requestGetBanner", helper);
    }
    
}
