/*
 * Shows a pull-to-refresh list of live streams, loaded by GetLiveListBusiness through
 * WBListDataLogic in pages of 20, and handles taps on rows, share buttons and subscribe buttons. A
 * row tap resolves a playable stream URL on a background thread and opens LivePlayerActivity on
 * the UI thread; if resolution fails, it opens the item's originalUrl instead. Share and subscribe
 * clicks come from LiveAdapter as messages to processMessageDelegate. Subscribing calls the API
 * asynchronously and flips the local flag at once, without waiting for the result.
 */
package com.dratevik.wildbirds.modules.video.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.connector.HttpConnector;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.video.live.api.AddSubscribeLiveHelper;
import com.dratevik.wildbirds.modules.video.live.api.CancelSubscribeLiveHelper;
import com.dratevik.wildbirds.modules.video.live.api.GetLiveListBusiness;
import com.dratevik.wildbirds.modules.video.live.api.LiveItem;
import com.dratevik.wildbirds.modules.video.live.api.WbSubscribeLiveReq;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * 直播Activity
 *
 */
public class LiveActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private LiveAdapter mAdapter;
    private WBListView mListView;
    private DataLoadingView mDataLoadingView;

    /**
     * Used only to delay the pull-down reload; destroyed in onDestroy.
     */
    SafeHandler mHandler;
    WBListDataLogic mListDataLogic;
    private GetLiveListBusiness mBusiness;
    private Share mShare;

    /**
     * A null context is ignored; no extras are set, so the title falls back to the default in
     * initTitlebar.
     */
    public static void gotoPage(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, LiveActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected String getPageName() {
        return "Page_Live";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        mHandler = new SafeHandler();

        // The business, adapter and data logic are all created before initView, which binds them
        // and starts the first load.
        mBusiness = new GetLiveListBusiness();
        mAdapter = new LiveAdapter(this, R.layout.bw);
        // Gives the adapter this activity as controller, so its share and subscribe clicks arrive
        // as the event codes handled in processMessageDelegate.
        mAdapter.setController(this);
        mListDataLogic = new WBListDataLogic();
        mListDataLogic.setListLogic(mBusiness);
        // This size is the one fetchList receives, so pages hold 20 items.
        mListDataLogic.setPageSize(20);

        initTitlebar();
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mListDataLogic != null) {
            mListDataLogic.destroy();
        }
        if (mHandler != null) {
            mHandler.destroy();
        }
    }

    private void initTitlebar() {
        String title = getIntent().getStringExtra("title");
        // A blank or missing title extra falls back to the default live room title.
        title = StringUtil.isBlank(title) ? "直播间" : title;
        ((TextView) findViewById(R.id.gy)).setText(title);
        // The R.id.gm button is made visible and posts message 101, while R.id.oN scrolls back to
        // the top; both go through onClick.
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
        findViewById(R.id.oN).setOnClickListener(this);
    }

    private void initView() {
        mListView = (WBListView) findViewById(R.id.hW);
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
        // The loading view gets two actions: one retries by reloading the list, the other opens
        // the wireless settings.
        WBListDataLogic.DefaultStateListener listener = new WBListDataLogic.DefaultStateListener(
                mDataLoadingView, new View.OnClickListener() {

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

        mListView.bindDataLogic(mAdapter, mListDataLogic, listener);
        mListView.enableDownRefresh(true);
        mListView.setPullDownHeadView(findViewById(R.id.hN));
        mListView
                .setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {

                    @Override
                    public void onRefresh() {
                        // The reload is posted on mHandler to run 350 ms later rather than inside
                        // the refresh callback.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mListDataLogic.reload();
                            }

                        }, 350);
                    }
                });
        mListView.setOnItemClickListener(this);
        // Called last, after bindDataLogic, so the first load starts only once the adapter and
        // state listener are attached.
        mListDataLogic.loadCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gm: {
                // processMessageDelegate here does not handle 101, so the message passes to the
                // base class.
                processMessage(101);
                break;
            }
            case R.id.oN:
                // 回顶部
                if (mListView != null) {
                    mListView.backToTop();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mListDataLogic == null) {
            return;
        }
        // Example: the first data row is list position 1, which gives index 0.
        int index = position - 1; // -1是因为添加了headerView
        if (index >= mListDataLogic.getCount()) {
            return;
        }
        WBItem item = mListDataLogic.getItem(index);
        if (item != null) {
            final LiveItem object = (LiveItem) item.getData();
            if (object == null) {
                return;
            }
            // liveStatus 1 means not started and 2 means ended; both show a toast and stop, and
            // any other value goes on to playback.
            if (object.liveStatus == 1) {
                UiUtils.showToast(this, "直播还未开始！");
                return;
            } else if (object.liveStatus == 2) {
                UiUtils.showToast(this, "直播已结束！");
                return;
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("index", String.valueOf(index));
            map.put("type", String.valueOf(object.liveType));
            map.put("title", object.title);

            StaUtils.trackPageEventWithParams(getPageName(), "itemClick", map);

            // The network lookups below run on the thread service, never on the UI thread.
            IThread threadCenter = (IThread) ServiceProxyFactory.getBaseProxy()
                    .getService("thread");
            threadCenter.execute(new Runnable() {
                @Override
                public void run() {

                    // Type 0 fetches JSON from hlsUrlHd and plays rtmp_url + "/" + rtmp_live, so
                    // "a" and "b" become "a/b". Any failure, whether network, JSON or a missing
                    // key, retries with hlsUrl and data.hls_url. If that also fails, originalUrl
                    // is opened.
                    if(object.liveType == 0) {//旧的rtmp协议
                        try {
                            HttpConnector connector = new HttpConnector(
                                    WBApplication.getAppContext());
                            String response = new String(connector.request(object.hlsUrlHd, null),
                                    "UTF-8");
                            JSONObject json = new JSONObject(response);

                            JSONObject data = json.getJSONObject("data");
                            final String rtmpUrl = data.getString("rtmp_url");
                            final String rtmpLive = data.getString("rtmp_live");
                            // The player must be started from the UI thread, so the launch is
                            // posted back with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LivePlayerActivity.gotoPlayer(LiveActivity.this,
                                            rtmpUrl + "/" + rtmpLive, object.title, object.hlsUrl,
                                            object.hlsUrlHd, object.htmlUrl, object.coverImageUrl, object.introduction);
                                }
                            });
                        } catch (Throwable e) {
                            try {
                                HttpConnector connector = new HttpConnector(
                                        WBApplication.getAppContext());
                                String response = new String(connector.request(object.hlsUrl, null),
                                        "UTF-8");
                                JSONObject json = new JSONObject(response);

                                JSONObject data = json.getJSONObject("data");
                                final String hlsUrl = data.getString("hls_url");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LivePlayerActivity.gotoPlayer(LiveActivity.this,
                                                hlsUrl, object.title, object.hlsUrl, object.hlsUrlHd,
                                                object.htmlUrl, object.coverImageUrl, object.introduction);
                                    }
                                });
                            } catch (Throwable e2) {
                                if (object != null) {
                                    Utils.openUrl(LiveActivity.this, object.originalUrl);
                                }
                            }
                        }
                    } else if(object.liveType == 1) {//hlsUrlHd页面中包含video _src='url'
                        // Type 1 scrapes the hlsUrlHd page. The text between the first two single
                        // quotes after the marker is the URL: from "video _src='X'", split("'")
                        // gives ["video _src=", "X", ...], and element 1 is X. If the marker is
                        // missing, indexOf returns -1 and substring throws, which falls back to
                        // originalUrl. Other liveType values do nothing.
                        try {
                            HttpConnector connector = new HttpConnector(
                                    WBApplication.getAppContext());
                            String response = new String(connector.request(object.hlsUrlHd, null),
                                    "UTF-8");
                            int start = response.indexOf("video _src='");
                            String key = response.substring(start);
                            final String url = key.split("'")[1];
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LivePlayerActivity.gotoPlayer(LiveActivity.this,
                                            url, object.title, object.hlsUrl, object.hlsUrlHd,
                                            object.htmlUrl, object.coverImageUrl, object.introduction);
                                }
                            });
                        } catch (Throwable e) {
                            if (object != null) {
                                Utils.openUrl(LiveActivity.this, object.originalUrl);
                            }
                        }
                    }

                }
            }, "requestLiveHls");
        }
    }

    @Override
    protected boolean processMessageDelegate(int what, Object... params) {
        switch (what) {
            // The params order (item, position, drawable) must match LiveAdapter's processMessage
            // call, or the casts throw.
            case LiveAdapter.EVENT_SHARE_CLICKED:
                share((LiveItem) params[0], (Integer) params[1],
                        (Drawable) params[2]);
                return true;
            case LiveAdapter.EVENT_SUBSCRIBE_CLICKED:
                subscribe((LiveItem) params[0], (Integer) params[1]);
                return true;
            default:
                // Every other code, including 101 from the title bar, is left to the base class.
                return super.processMessageDelegate(what, params);
        }
    }

    private void share(LiveItem item, int position, Drawable thumbnail) {
        // Created on first share and reused afterwards; the page name is set again on each share.
        if (mShare == null) {
            mShare = new Share(this);
        }
        mShare.setPageName(getPageName());

        ShareInfo info = new ShareInfo();
        info.title = item.title;
        info.description = item.introduction;
        info.url = item.htmlUrl;
        info.imageUrl = item.coverImageUrl;
        // The thumbnail is the drawable currently shown in the row's image view, passed through
        // from the adapter.
        info.thumb = Utils.drawableToBitmap(thumbnail);

        mShare.sendShare(info);
    }

    private void subscribe(LiveItem item, int position) {
        if (item == null) {
            return;
        }
        
        // The event is tracked before the toggle, for both subscribe and unsubscribe.
        StaUtils.trackPageEvent(getPageName(), "subscribeOperation");
        
        if (item.subscribed) { //已订阅，取消订阅
            cancelSubscribe(item);
        } else { //订阅
            addSubscribe(item);
        }
    }

    /**
     * The request is sent asynchronously, and the local flag is set without waiting for its
     * result, so the UI shows the item subscribed even if the call later fails.
     */
    private void addSubscribe(LiveItem item) {
        WbSubscribeLiveReq req = new WbSubscribeLiveReq();
        req.typeId = item.liveId;
        AddSubscribeLiveHelper helper = new AddSubscribeLiveHelper(req);
        ApiHandler handler = new ApiHandler();
        // The class's simple name is passed as the send key.
        handler.sendAsync(AddSubscribeLiveHelper.class
                .getSimpleName(), helper);
        // 更新界面
        try {
            // Matches by liveId and updates only the first match, marking it dirty before the
            // adapter refresh. Any exception, for example from a cast or a null adapter, is
            // swallowed, and the row then keeps its old state.
            for (WBItem wbItem : mListDataLogic.getItems()) {
                LiveItem target = (LiveItem) wbItem.getData();
                if (item.liveId == target.liveId) {
                    target.subscribed = true;
                    wbItem.setDirty(true);
                    break;
                }
            }
            mListDataLogic.getAdapter().notifyDataSetChanged();
        } catch (Throwable e) {
            // nothing
        }
    }

    /**
     * Mirror of addSubscribe: sends the cancel request asynchronously and sets the first item with
     * the same liveId to unsubscribed right away.
     */
    private void cancelSubscribe(LiveItem item) {
        WbSubscribeLiveReq req = new WbSubscribeLiveReq();
        req.typeId = item.liveId;
        CancelSubscribeLiveHelper helper = new CancelSubscribeLiveHelper(req);
        ApiHandler handler = new ApiHandler();
        handler.sendAsync(CancelSubscribeLiveHelper.class
                .getSimpleName(), helper);
        // 更新界面
        try {
            for (WBItem wbItem : mListDataLogic.getItems()) {
                LiveItem target = (LiveItem) wbItem.getData();
                if (item.liveId == target.liveId) {
                    target.subscribed = false;
                    wbItem.setDirty(true);
                    break;
                }
            }
            mListDataLogic.getAdapter().notifyDataSetChanged();
        } catch (Throwable e) {
            // nothing
        }
    }

}
