/*
 * Shows a pull-to-refresh list of topic and video entries, loaded 20 per page by a list data logic
 * backed by a business object, and opens the detail, video player or 360 player when a row is
 * tapped. Row actions arrive as numbered messages in processMessageDelegate, which logs a tracking
 * event and then opens comments, searches a label, supports or shares. Support taps are debounced
 * through a shared pending item and a delayed runnable; only then is the flag stored, a local
 * broadcast sent and an async request made. Local receivers registered in onCreate reload the list
 * on login or logout and patch comment and support counts in place. onDestroy unregisters them and
 * tears down the data logic and handler.
 */
package com.dratevik.wildbirds.modules.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.datatype.VideoItem;
import com.dratevik.wildbirds.modules.comment.CommentActivity;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.support.SupportHelper;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgSupportReq;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.md360.MD360PlayerActivity;
import com.dratevik.wildbirds.modules.search.SearchLabelActivity;
import com.dratevik.wildbirds.modules.video.player.VideoPlayerActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.UrlUtils;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicListFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

    private UserInfoManager mUserInfoManager;
    private SupportFlagManager mSupportFlagManager;

    private TopicListBusiness mTopicListBusiness;
    /**
     * Runs all delayed work in this class: the support debounce, the pull-down reload and the
     * login reload; destroyed in onDestroy.
     */
    SafeHandler mSafeHandler;
    private TopicAdapter mTopicAdapter;
    private Share mShare;
    /**
     * Created in onCreateView, not onCreate, so receivers and click handlers null-check it before
     * reading items.
     */
    WBListDataLogic mListDataLogic;

    private WBListView mListView;
    private DataLoadingView mDataLoadingView;

    /**
     * Item waiting for the debounced support request; a newer tap overwrites it, so only the last
     * item tapped within the delay is sent, and the runnable clears it after use.
     */
    BaseItem mNeedSupportItem;
    /**
     * Milliseconds to wait before the pending support request or the post-login reload runs.
     */
    private static final int DELAY_REQUEST = 400;
    /**
     * The success toast shows even for an already-supported item, but a request is sent only when
     * isSupported is false.
     */
    private Runnable mSupportRunnable = new Runnable(){

        @Override
        public void run() {
            if(mNeedSupportItem!= null) {
                UiUtils.showToast(getActivity(), R.string.sys_support_tip, UiUtils.TOAST_SUCCESS);
                if (!mNeedSupportItem.isSupported) {
                    requestAddSupport(mNeedSupportItem);
                }
                // Cleared whether or not a request is sent.
                mNeedSupportItem = null;
            }
        }
    };

    @Override
    protected String getPageName() {
        return "Page_Topic";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFakedAsSinglePage = true;
        mSafeHandler = new SafeHandler();
        // Both services are looked up by string key; requestAddSupport needs the nickname from one
        // to build the flag key stored in the other.
        mUserInfoManager = (UserInfoManager) ServiceProxyFactory
                .getBaseProxy().getProxy("user_info");
        mSupportFlagManager = (SupportFlagManager) ServiceProxyFactory
                .getBaseProxy().getProxy("support_flag");
        // Registered in onCreate and released in onDestroy, so these receivers stay active for the
        // fragment's whole life, not just while its view exists.
        WBBroadcastManager.registerLocalReceiver(mLoginReceiver,
                new IntentFilter("action_login"));

        WBBroadcastManager.registerLocalReceiver(mUpdateCommentCountReceiver,
                new IntentFilter("action_update_comment_count"));
        WBBroadcastManager.registerLocalReceiver(mUpdateSupportReceiver,
                new IntentFilter("action_update_support"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_topic_list, container, false);

        initTitlebar(view);

        mTopicAdapter = new TopicAdapter(getActivity());
        mTopicAdapter.setController(this);
        mTopicListBusiness = new TopicListBusiness();
        mListDataLogic = new WBListDataLogic();
        // The business object supplies each page to the data logic, which asks for 20 items at a
        // time.
        mListDataLogic.setListLogic(mTopicListBusiness);
        mListDataLogic.setPageSize(20);

        mDataLoadingView = (DataLoadingView) view.findViewById(R.id.data_loading_view);
        // The first click listener retries by reloading the list; the second opens the system
        // wireless settings for the no-network case.
        WBListDataLogic.DefaultStateListener listener = new WBListDataLogic.DefaultStateListener(mDataLoadingView,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListDataLogic != null) {
                            mListDataLogic.reload();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetWorkUtils.openWirelessSettings();
                    }
                });

        mListView = (WBListView) view.findViewById(R.id.topic_list_view);
        mListView.bindDataLogic(mTopicAdapter, mListDataLogic, listener);
        mListView.enableDownRefresh(true);
        mListView.setPullDownHeadView(view.findViewById(R.id.pull_down_head_view));
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // The reload starts 350 ms after the pull-down refresh fires, posted through the
                // shared handler.
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350);
            }
        });
        mListView.setOnItemClickListener(this);
        // The first content comes from the cache; a network load follows only from reload, by
        // pull-down, retry or login change.
        mListDataLogic.loadCache();

        return view;
    }

    private void initTitlebar(View view) {
        TextView textView = (TextView) view.findViewById(R.id.title_text);
        textView.setText(getString(R.string.findbirds_title_name));

        // A tap anywhere on the title bar scrolls the list back to the top (see onClick).
        view.findViewById(R.id.title_bar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Forwards message 101 to processMessage; processMessageDelegate here has no case for
            // 101, so it falls to the base class.
            case R.id.title_action_button: {
                processMessage(101);
            }
            break;
            case R.id.title_bar: {
                if (mListView != null) {
                    mListView.backToTop();
                }
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if(mListDataLogic != null) {
            // list positions are offset by one row
            position--;
            // With the shifted position, a tap at position 1 reads item 0.
            if(position < mListDataLogic.getCount()) {
                WBItem wbItem = mListDataLogic.getItem(position);
                if(wbItem != null) {
                    TopicUIItem item = (TopicUIItem) wbItem.getData();
                    BaseItem baseItem = null;
                    // UI type 2 carries a topic, and UI types 4 and 8 carry a video.
                    if(item.type == 2) {
                        baseItem = item.topicItem;
                    }
                    else if(item.type == 4 ||
                            item.type == 8) {
                        baseItem = item.videoItem;
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("index", String.valueOf(position));
                    map.put("isUgc", String.valueOf(baseItem.isUgc));
                    map.put("type", String.valueOf(baseItem.type));
                    map.put("typeId", String.valueOf(baseItem.typeId));
                    map.put("title", baseItem.title);
                    StaUtils.trackPageEventWithParams(getPageName(), "itemClick", map);
                    // The launch switches on baseItem.type: 2 opens the topic detail, 4 the normal
                    // video player and 8 the 360 player, both players getting the media id, title,
                    // type and typeId.
                    if(baseItem.type == 2) {
                        TopicDetailActivity.gotoDetail(getActivity(), item.topicItem);
                    }
                    else if(baseItem.type == 4) {
                        VideoPlayerActivity.gotoPlayVideo(getActivity(), item.videoItem.videoMediaId2,
                                baseItem.title, item.videoItem.type, item.videoItem.typeId);
                    }
                    else if(baseItem.type == 8) {
                        MD360PlayerActivity.gotoPlayVideo(getActivity(), item.videoItem.videoMediaId2,
                                baseItem.title, item.videoItem.type, item.videoItem.typeId);
                    }
                }
            }
        }
    }

    @Override
    protected boolean processMessageDelegate(int id, Object... params) {
        switch (id) {
            case 1001: {
                // params are the item, then its row index.
                BaseItem topicItem = (BaseItem)params[0];
                int index = (Integer) params[1];
                Map<String, String> map = new HashMap<String, String>();
                map.put("index", String.valueOf(index));
                map.put("isUgc", String.valueOf(topicItem.isUgc));
                map.put("type", String.valueOf(topicItem.type));
                map.put("typeId", String.valueOf(topicItem.typeId));
                map.put("title", topicItem.title);
                StaUtils.trackPageEventWithParams(getPageName(), "comment", map);
                gotoComment(topicItem);
                return true;
            }
            case 1004: {
                // params[0] is the label text; gotoSearchLabel ignores a blank one.
                String subject = (String) params[0];
                gotoSearchLabel(subject);
                return true;
            }
            case 1002: {
                BaseItem topicItem = (BaseItem)params[0];
                int index = (Integer) params[1];
                Map<String, String> map = new HashMap<String, String>();
                map.put("index", String.valueOf(index));
                map.put("isUgc", String.valueOf(topicItem.isUgc));
                map.put("type", String.valueOf(topicItem.type));
                map.put("typeId", String.valueOf(topicItem.typeId));
                map.put("title", topicItem.title);
                StaUtils.trackPageEventWithParams(getPageName(), "support", map);
                support(topicItem);
                return true;
            }
            case 1003: {
                try {
                    // params are the video, its cover drawable for the share thumbnail and the row
                    // index; a null drawable or video ends the action with no event and no share.
                    VideoItem topicItem = (VideoItem)params[0];
                    Drawable drawable = (Drawable) params[1];
                    int index = (Integer) params[2];
                    if(drawable == null || topicItem == null) {
                        return true;
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("index", String.valueOf(index));
                    map.put("isUgc", String.valueOf(topicItem.isUgc));
                    map.put("type", String.valueOf(topicItem.type));
                    map.put("typeId", String.valueOf(topicItem.typeId));
                    map.put("title", topicItem.title);
                    StaUtils.trackPageEventWithParams(getPageName(), "share", map);
                    shareVideo(topicItem, drawable);
                }
                catch (Throwable e) {
                    WBLog.logException(e);
                }
                return true;
            }
            default:
                return super.processMessageDelegate(id, params);
        }
    }

    private void gotoSearchLabel(String subject) {
        if(!StringUtil.isBlank(subject)) {
            SearchLabelActivity.gotoPage(getActivity(), subject);
        }
    }

    private void gotoComment(BaseItem topicItem) {
        if(topicItem != null) {
            // The comment screen identifies the item by isUgc plus type and typeId passed as
            // strings.
            CommentActivity.gotoPage(getActivity(),
                    topicItem.isUgc,
                    String.valueOf(topicItem.type),
                    String.valueOf(topicItem.typeId),
                    topicItem.title);
        }
    }

    private void shareVideo(VideoItem item, Drawable drawable) {
        // Created on first share and reused after that; the page name is set again on each share.
        if(mShare == null) {
            mShare = new Share(getActivity());
        }
        mShare.setPageName(getPageName());
        final ShareInfo info = new ShareInfo();
        info.title = item.title;
        info.description =item.introduction;
        info.url =item.htmlUrl;
        // The cover url goes through the CDN helper with a fixed size before it is shared.
        info.imageUrl = UrlUtils.getCdnUrl(item.videoCoverUrl, UrlUtils.IMG_SIZE.SIZE_20000x400);
        info.thumb = Utils.getThumbnail(drawable);
        // Share id joins isUgc, type and typeId with underscores; an item with type 4 and typeId
        // 123 gives isUgc followed by "_4_123".
        final String id = item.isUgc + "_" +  item.type + "_" +  item.typeId;
        mShare.sendShare(info, id);
    }

    /**
     * Does nothing without an item or list logic; with no network only a toast is shown and
     * nothing is queued.
     */
    private void support(BaseItem topicItem) {
        if(topicItem == null || mListDataLogic == null) return;
        Context context = WBApplication.getAppContext();
        if(!NetWorkUtils.isNetworkConnected(context)) {
            UiUtils.showToast(getActivity(), R.string.sys_networkerror_toast,
                    1);
        }
        else {
            // delay the request so repeated taps send only one
            mNeedSupportItem = topicItem;
            // Removing the earlier post restarts the 400 ms wait: three taps 100 ms apart send one
            // request, for the last item tapped, 400 ms after the last tap.
            mSafeHandler.removeCallbacks(mSupportRunnable);
            mSafeHandler.postDelayed(mSupportRunnable, DELAY_REQUEST);
        }
    }

    /**
     * Marks the item supported locally before the server answers: saves a flag keyed by the
     * nickname followed by isUgc, type and typeId, broadcasts the change, then sends the request
     * asynchronously.
     */
    final void requestAddSupport(BaseItem topicItem) {
        if(topicItem != null) {
            mSupportFlagManager.addSupported(mUserInfoManager.getNickName() +
                    topicItem.isUgc + topicItem.type + topicItem.typeId);
            Intent intent = new Intent("action_update_support");
            intent.putExtra("key_action", "add");
            intent.putExtra("key_type", String.valueOf(topicItem.type));
            intent.putExtra("key_item_id", String.valueOf(topicItem.typeId));
            // This fragment's own mUpdateSupportReceiver also gets this broadcast and bumps the
            // matching row's count.
            WBBroadcastManager.sendLocalBroadcast(intent);

            final WbMsgSupportReq req = new WbMsgSupportReq();
            req.isUgc = topicItem.isUgc;
            req.type = topicItem.type;
            req.typeId = topicItem.typeId;
            final SupportHelper helper = new SupportHelper(req);
            // The reply goes to mOnSupportDataReceivedListener, which acts only when award data
            // comes back.
            helper.setListener(mOnSupportDataReceivedListener);
            ApiHandler handler = new ApiHandler();
            handler.sendAsync("requestSupport", helper);
        }
    }

    /**
     * Login waits DELAY_REQUEST and restarts that wait on repeat, so several logins in quick
     * succession give one reload; logout reloads at once. Any other action value is ignored.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if ("login_success".equals(action)) {
                if(mSafeHandler != null) {
                    mSafeHandler.removeCallbacks(mRefreshRunnable);
                    mSafeHandler.postDelayed(mRefreshRunnable, DELAY_REQUEST);
                }
            } else if ("logout".equals(action)) {
                if(mSafeHandler != null) {
                    mSafeHandler.post(mRefreshRunnable);
                }
            }
        }
    };

    /**
     * One shared runnable, so removeCallbacks can cancel a login reload that is still pending.
     */
    Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if(mListDataLogic != null) {
                mListDataLogic.reload();
            }
        }
    };

    /**
     * Skips the reply when the activity is gone or finishing, or when no objects came back;
     * otherwise it moves to the UI thread with runOnUiThread. Only a WbMsgAwardDO as the first
     * object shows the award reminder, and status and msgtype are not read.
     */
    private OnDataReceivedListener mOnSupportDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int status, int msgtype, final Object... objs) {
            if(getActivity() != null && getActivity().isFinishing() == false &&
                    objs != null && objs.length > 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Object obj = objs[0];
                        if(obj instanceof WbMsgAwardDO) {
                            final WbMsgAwardDO awardDO = (WbMsgAwardDO)obj;
                            new AwardRemindManager().showAwardRemind(getActivity(), awardDO);
                        }
                    }
                });

            }
        }
    };

    /**
     * Adds one to the comment count of the first UI type 4 row whose video typeId matches
     * key_item_id, then redraws. key_type must be non-blank but is not compared with the item.
     */
    private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mListDataLogic != null) {
                final String type = intent.getStringExtra("key_type");
                final String itemId = intent.getStringExtra("key_item_id");
                if(StringUtil.isBlank(type)
                        || StringUtil.isBlank(itemId)
                        ) return;

                ArrayList<WBItem> items = mListDataLogic.getItems();
                if(items != null && !items.isEmpty()) {
                    for(WBItem wbItem : items) {
                        TopicUIItem item = (TopicUIItem) wbItem.getData();
                        BaseItem baseItem = null;
                        if(item.type == 4) {
                            baseItem = item.videoItem;
                        }

                        // Long.valueOf parses itemId, so a non-numeric id throws
                        // NumberFormatException.
                        if(baseItem != null && baseItem.typeId == Long.valueOf(itemId).longValue()) {
                            ++baseItem.commentNumber;
                            mListDataLogic.getAdapter().notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Unlike the comment receiver, this also requires key_type to equal the video's type. Only
     * action "add" changes data, and only once per item: an already-supported item keeps its count
     * but is still redrawn. The search stops at the first match, even when the action is not
     * "add".
     */
    private BroadcastReceiver mUpdateSupportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mListDataLogic != null && mListDataLogic.getAdapter() != null) {
                final String type = intent.getStringExtra("key_type");
                final String itemId = intent.getStringExtra("key_item_id");
                final String action = intent.getStringExtra("key_action");
                if(StringUtil.isBlank(type)
                        || StringUtil.isBlank(itemId)
                        ) return;

                ArrayList<WBItem> items = mListDataLogic.getItems();
                if(items != null && !items.isEmpty()) {
                    for(WBItem wbItem : items) {
                        TopicUIItem item = (TopicUIItem) wbItem.getData();
                        BaseItem baseItem = null;
                        if(item.type == 4) {
                            baseItem = item.videoItem;
                        }

                        if(baseItem != null && baseItem.typeId == Long.valueOf(itemId).longValue() && type.equals(String.valueOf(baseItem.type))) {
                            if("add".equals(action)) {
                                if(!baseItem.isSupported) {
                                    ++baseItem.supportNumber;
                                    baseItem.isSupported = true;
                                }
                                mListDataLogic.getAdapter().notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        WBBroadcastManager.unregisterLocalReceiver(mLoginReceiver);

        WBBroadcastManager.unregisterLocalReceiver(mUpdateCommentCountReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mUpdateSupportReceiver);
        if(mListDataLogic != null) {
            mListDataLogic.destroy();
        }
        if(mSafeHandler != null) {
            mSafeHandler.destroy();
        }
    }
}
