/*
 * Shows a pull-to-refresh list of videos for the id passed to newInstance, with a WBListDataLogic
 * wrapping a GetVideoListBySlidingLabelBusiness to load, cache and reload the rows. The adapter
 * reports row actions back as numbered messages in processMessageDelegate, where each is tracked
 * and routed to share, comment, support or label search; tapping a row opens the player. Support
 * taps are debounced: support() stores the pending item and posts mSupportRunnable, which calls
 * requestAddSupport to save the flag, broadcast "action_update_support" and send the request. Two
 * local receivers live from onCreate to onDestroy and patch counts in the loaded items. onCreate
 * must run before onCreateView, because it builds the adapter and list logic that initView binds.
 */
package com.dratevik.wildbirds.modules.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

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
import com.dratevik.wildbirds.modules.search.SearchLabelActivity;
import com.dratevik.wildbirds.modules.video.api.GetVideoListBySlidingLabelBusiness;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoListFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    /**
     * Bundle key under which newInstance stores the id and onCreate reads it back.
     */
    private static final String KEY_ID = "KEY_ID";

    /**
     * Milliseconds support() waits before mSupportRunnable fires. A later tap inside this window
     * cancels the earlier one, so only the last tapped item is sent.
     */
    private static final int DELAY_REQUEST = 400;

    /**
     * Read from the arguments in onCreate and passed to the list business. It is also appended to
     * the page name in the model, so id 7 gives "Page_Video7".
     */
    private long mId;
    private String mLabel;

    private WBListView mListView;
    private DataLoadingView mDataLoadingView;
    private VideoAdapter mAdapter;
    private GetVideoListBySlidingLabelBusiness mBusiness;
    /**
     * Created in onCreate and destroyed in onDestroy. It runs the delayed support runnable, the
     * award display and the delayed pull-down reload.
     */
    SafeHandler mHandler;
    private UserInfoManager mUserInfoManager;
    private SupportFlagManager mSupportFlagManager;

    WBListDataLogic mListDataLogic;
    private Share mShare;

    /**
     * Item waiting for mSupportRunnable. Only the latest one is kept, because support() overwrites
     * it on every tap.
     */
    BaseItem mNeedSupportItem;

    private Runnable mSupportRunnable = new Runnable() {
        @Override
        public void run() {
            // The toast appears whenever an item is pending. The request is sent, and the field
            // cleared, only if the item is not already marked as supported.
            if (mNeedSupportItem != null) {
                UiUtils.showToast(getActivity(), R.string.dH, UiUtils.TOAST_SUCCESS);
                if (!mNeedSupportItem.isSupported) {
                    requestAddSupport(mNeedSupportItem);
                    mNeedSupportItem = null;
                }
            }
        }
    };

    /**
     * Callback for the async support request. The first data object is cast to an award, and an
     * empty array or a wrong type throws inside the try and is silently dropped. The award display
     * is posted through mHandler instead of running inside the callback.
     */
    private OnDataReceivedListener mOnSupportDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int viewId, int errorCode, Object... dataObjects) {
            if (mHandler != null && dataObjects != null) {
                try {
                    final WbMsgAwardDO award = (WbMsgAwardDO) dataObjects[0];
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AwardRemindManager awardRemindManager = new AwardRemindManager();
                            awardRemindManager.showAwardRemind(getActivity(), award);
                        }
                    });
                } catch (Throwable t) {
                    // ignore
                }
            }
        }
    };


    /**
     * Keeps the id in the fragment arguments, which Android keeps when it recreates the fragment.
     * onCreate relies on them being set, so getArguments() would be null for a fragment built
     * without this factory.
     */
    public static VideoListFragment newInstance(long id) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_ID, id);
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "Page_Video";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = getArguments().getLong(KEY_ID);
        getModel().put("page_name", getPageName()+mId);
        mHandler = new SafeHandler();
        mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
        mSupportFlagManager = (SupportFlagManager) ServiceProxyFactory.getBaseProxy()
                .getService("support_flag");
        mBusiness = new GetVideoListBySlidingLabelBusiness(mId);
        // The adapter gets this fragment as its controller, which is how its row buttons reach
        // processMessageDelegate.
        mAdapter = new VideoAdapter(getActivity(), R.layout.dQ);
        mAdapter.setController(this);
        mListDataLogic = new WBListDataLogic();
        // The list logic pulls its pages from mBusiness. The adapter is attached to it later, in
        // initView through bindDataLogic.
        mListDataLogic.setListLogic(mBusiness);

        // Registered in onCreate rather than with the view, so counts stay updated while the view
        // is torn down. This fragment also receives its own "action_update_support" broadcast from
        // requestAddSupport.
        WBBroadcastManager.registerLocalReceiver(mUpdateCommentCountReceiver,
                new IntentFilter("action_update_comment_count"));
        WBBroadcastManager.registerLocalReceiver(mUpdateSupportReceiver,
                new IntentFilter("action_update_support"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WBBroadcastManager.unregisterLocalReceiver(mUpdateCommentCountReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mUpdateSupportReceiver);
        // Releases the list logic and cancels the handler's pending work after the receivers are
        // gone.
        if (mListDataLogic != null) {
            mListDataLogic.destroy();
        }
        if (mHandler != null) {
            mHandler.destroy();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dS, container, false);
        initView(view);
        // Runs after initView has bound the adapter and the state listener to the list logic.
        mListDataLogic.loadCache();
        return view;
    }

    /**
     * init view
     */
    private void initView(View contentView) {
        mDataLoadingView = (DataLoadingView) contentView.findViewById(R.id.cf);
        // The state listener drives the loading view. Its first click handler retries with
        // reload(), and the second opens the device's wireless settings.
        WBListDataLogic.DefaultStateListener defaultStateListener = new WBListDataLogic.DefaultStateListener(mDataLoadingView,
                new View.OnClickListener() {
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
        mListView = (WBListView) contentView.findViewById(R.id.hW);
        mListView.bindDataLogic(mAdapter, mListDataLogic, defaultStateListener);
        mListView.enableDownRefresh(true);
        View pullDownView = contentView.findViewById(R.id.hN);
        mListView.setPullDownHeadView(pullDownView);
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // The pull-down reload is delayed by 350 ms through mHandler rather than started
                // inside onRefresh.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350L);
            }
        });
        mListView.setOnItemClickListener(this);
    }


    /**
     * Message codes sent by the adapter. 1001 carries item, index and cover drawable (share). 1002
     * carries item and index (comment), as does 1003 (support), and 1004 carries a label string.
     * Any other code goes to the superclass.
     */
    @Override
    protected boolean processMessageDelegate(int what, Object... msg) {
        switch (what)
        {
            case 1001:
            {
                VideoItem videoItem = (VideoItem) msg[0];
                // Unboxes an Integer. A message built with another type throws ClassCastException
                // here.
                int index = (int) msg[1];
                Drawable imageDrawable = (Drawable) msg[2];
                // Without a loaded cover there is nothing to use as a share thumbnail, so the tap
                // is consumed with no tracking and no share.
                if (imageDrawable != null){
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("index", String.valueOf(index));
                    params.put("isUgc", String.valueOf(videoItem.isUgc));
                    params.put("type", String.valueOf(videoItem.type));
                    params.put("typeId", String.valueOf(videoItem.typeId));
                    params.put("title", videoItem.title);
                    StaUtils.trackPageEventWithParams(getPageName(), "share", params);
                    shareVideo(videoItem, imageDrawable);
                }
                return true;
            }
            case 1002:
            {
                VideoItem videoItem = (VideoItem) msg[0];
                int index = (int) msg[1];
                Map<String, String> params = new HashMap<String, String>();
                params.put("index", String.valueOf(index));
                params.put("isUgc", String.valueOf(videoItem.isUgc));
                params.put("type", String.valueOf(videoItem.type));
                params.put("typeId", String.valueOf(videoItem.typeId));
                params.put("title", videoItem.title);
                StaUtils.trackPageEventWithParams(getPageName(), "comment", params);
                gotoComment(videoItem);
                return true;
            }
            case 1003: {
                VideoItem videoItem = (VideoItem) msg[0];
                int index = (int) msg[1];
                Map<String, String> params = new HashMap<String, String>();
                params.put("index", String.valueOf(index));
                params.put("isUgc", String.valueOf(videoItem.isUgc));
                params.put("type", String.valueOf(videoItem.type));
                params.put("typeId", String.valueOf(videoItem.typeId));
                params.put("title", videoItem.title);
                StaUtils.trackPageEventWithParams(getPageName(), "support", params);
                support(videoItem);
                return true;
            }
            case 1004: {
                gotoSearchLabel((String) msg[0]);
                return true;
            }
            default:
            return super.processMessageDelegate(what, msg);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListDataLogic != null) {
            // List positions are one ahead of data indexes: position 1 reads item 0. The shifted
            // index is also the one reported in the tracking params.
            int finalIndex = position-1;
            WBItem wbItem = mListDataLogic.getItem(finalIndex);
            if (wbItem != null) {
                VideoItem item = (VideoItem) wbItem.getData();
                if (item != null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("index", String.valueOf(finalIndex));
                    params.put("isUgc", String.valueOf(item.isUgc));
                    params.put("type", String.valueOf(item.type));
                    params.put("typeId", String.valueOf(item.typeId));
                    params.put("title", item.title);
                    StaUtils.trackPageEventWithParams(getPageName(), "itemClick", params);
                    // Plays by videoMediaId2 and passes the title, type and typeId along.
                    VideoPlayerActivity.gotoPlayVideo(getActivity(), item.videoMediaId2, item.title, item.type, item.typeId);
                }
            }
        }
    }

    private void gotoSearchLabel(String label) {
        // Blank labels are ignored and no page opens.
        if (!StringUtil.isBlank(label)) {
            SearchLabelActivity.gotoPage(getActivity(), label);
        }
    }

    private void gotoComment(BaseItem bdBaseItem) {
        if (bdBaseItem != null) {
            CommentActivity.gotoPage(getActivity(), bdBaseItem.isUgc, String.valueOf(bdBaseItem.type), String.valueOf(bdBaseItem.typeId), bdBaseItem.title);
        }
    }

    private void shareVideo(VideoItem videoItem, Drawable imageDrawable) {
        // Created lazily on first share and reused afterwards; only the page name is reset on each
        // call.
        if (mShare == null) {
            mShare = new Share(getActivity());
        }
        mShare.setPageName(getPageName());
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.title = videoItem.title;
        shareInfo.description = videoItem.introduction;
        shareInfo.url = videoItem.htmlUrl;
        // The shared image is the CDN variant of the cover at SIZE_20000x400, while the thumbnail
        // is the drawable already shown in the row.
        shareInfo.imageUrl = UrlUtils.getCdnUrl(videoItem.videoCoverUrl, UrlUtils.IMG_SIZE.SIZE_20000x400);
        shareInfo.thumb = Utils.drawableToBitmap(imageDrawable);
        // Joins isUgc, type and typeId with underscores, in that order, as the share tracking
        // label.
        String eventLabel = videoItem.isUgc+"_"+videoItem.type+"_"+videoItem.typeId;
        mShare.sendShare(shareInfo, eventLabel);
    }

    private void support(BaseItem bdBaseItem) {
        if (bdBaseItem != null && mListDataLogic != null) {
            // With no network a failure toast is shown, and the pending item and runnable are left
            // untouched.
            if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                UiUtils.showToast(getActivity(), R.string.dG, UiUtils.TOAST_FAIL);
                return;
            }
            mNeedSupportItem = bdBaseItem;
            // Cancelling before reposting restarts the delay, so rapid taps collapse into one
            // request, fired DELAY_REQUEST ms after the last tap.
            mHandler.removeCallbacks(mSupportRunnable);
            mHandler.postDelayed(mSupportRunnable, DELAY_REQUEST);
        }
    }

    /**
     * Bumps the comment count of the first loaded item whose typeId matches the broadcast.
     * key_type must be non-blank but is not compared, and only the first match is changed before
     * the loop stops.
     */
    private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null) {
                String type = intent.getStringExtra("key_type");
                String typeId = intent.getStringExtra("key_item_id");
                if (StringUtil.isBlank(type) || StringUtil.isBlank(typeId)) {
                    return;
                }
                ArrayList<WBItem> wbItems = mListDataLogic.getItems();
                if (wbItems != null && !wbItems.isEmpty()) {
                    for (WBItem wbItem: wbItems) {
                        BaseItem data = (BaseItem) wbItem.getData();
                        // Long.valueOf parses the extra on every iteration. A non-numeric id
                        // throws NumberFormatException out of onReceive.
                        if (data != null && data.typeId == Long.valueOf(typeId)) {
                            data.commentNumber++;
                            wbItem.setDirty(true);
                            mListDataLogic.getAdapter().notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Applies a support added anywhere in the app, including by this fragment, to the matching
     * loaded item. Matching uses both typeId and the type string.
     */
    private BroadcastReceiver mUpdateSupportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListDataLogic != null && mListDataLogic.getAdapter() != null) {
                String type = intent.getStringExtra("key_type");
                String typeId = intent.getStringExtra("key_item_id");
                String action = intent.getStringExtra("key_action");
                if (StringUtil.isBlank(type) || StringUtil.isBlank(typeId)) {
                    return;
                }
                ArrayList<WBItem> wbItems = mListDataLogic.getItems();
                if (wbItems != null && !wbItems.isEmpty()) {
                    for (WBItem wbItem: wbItems) {
                        BaseItem data = (BaseItem) wbItem.getData();
                        if (data != null && data.typeId == Long.valueOf(typeId) && type.equals(String.valueOf(data.type))) {
                            if ("add".equals(action)) {
                                // The isSupported check makes a repeated "add" broadcast harmless:
                                // the count rises only once. The adapter is refreshed either way.
                                if (!data.isSupported) {
                                    data.supportNumber++;
                                    data.isSupported = true;
                                    wbItem.setDirty(true);
                                }
                                mListDataLogic.getAdapter().notifyDataSetChanged();
                            }
                            // Any action other than "add" changes nothing, but still ends the
                            // search at the first match.
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Called from mSupportRunnable. It records the flag locally, broadcasts so every list shows
     * the change at once, then sends the request. The award comes back later through
     * mOnSupportDataReceivedListener.
     */
    final void requestAddSupport(BaseItem baseItem) {
        if (baseItem != null) {
            // The flag key is the nickname, isUgc, type and typeId joined with no separator.
            mSupportFlagManager.addSupported(mUserInfoManager.getNickName() + baseItem.isUgc + baseItem.type +
                    baseItem.typeId);
            Intent broadCastIntent = new Intent("action_update_support");
            broadCastIntent.putExtra("key_action", "add");
            broadCastIntent.putExtra("key_type", String.valueOf(baseItem.type));
            broadCastIntent.putExtra("key_item_id", String.valueOf(baseItem.typeId));
            WBBroadcastManager.sendLocalBroadcast(broadCastIntent);

            WbMsgSupportReq supportReq = new WbMsgSupportReq();
            supportReq.isUgc = baseItem.isUgc;
            supportReq.type = baseItem.type;
            supportReq.typeId = baseItem.typeId;
            SupportHelper helper = new SupportHelper(supportReq);
            helper.setListener(mOnSupportDataReceivedListener);
            // Sends the "requestSupport" call asynchronously, so the method returns before any
            // response arrives.
            new ApiHandler().sendAsync("requestSupport", helper);

        }
    }
}
