/*
 * Drives a user's profile page: it fetches the user's profile, then loads a paged two-column list
 * of that user's items, and renders the profile either as the list header or as a standalone
 * panel. Loading is a chain: startLoad sends the profile request, userInfoListener stores the
 * result and reloads the list, and ListDataLoadStateListener then calls showUserInfo once per
 * load. Follow and support actions go out as async API calls and also as local broadcasts, which
 * this controller's own receivers pick up to update userInfo, list items and the follow button.
 * Support taps are debounced through handler and pendingItem, and onDestroy unregisters the
 * receivers and cancels queued handler work.
 */
package com.dratevik.wildbirds.modules.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.CommonDefine;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseController;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.modules.common.ApiErrToast;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.support.SupportHelper;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgSupportReq;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.modules.common.api.user.attention.AttentionHelper;
import com.dratevik.wildbirds.modules.common.api.user.attention.CancelAttentionHelper;
import com.dratevik.wildbirds.modules.common.api.user.attention.WbMsgAttentionReq;
import com.dratevik.wildbirds.modules.common.api.user.info.GetUserInfoHelper;
import com.dratevik.wildbirds.modules.common.api.user.info.WbMsgGetUserInfoReq;
import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;
import com.dratevik.wildbirds.modules.common.api.user.photo.WbMsgPhotoItemDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.modules.image.ImagePreviewActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.issue.IssueActivity;
import com.dratevik.wildbirds.modules.user.privatemsg.SendPrivateMsgActivity;
import com.dratevik.wildbirds.modules.user.ugc.UgcBiserialAdapter;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.LooperPreviewImageView;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserContentController extends BaseController implements View.OnClickListener {

    /**
     * Debounce window in milliseconds for support taps: each new tap restarts this delay before
     * supportRunnable fires.
     */
    private static final int DELAY_MILLIS = 400;

    private View contentView;
    private View profileView;
    private View headerPlaceholderView;
    private View attentionContainer;

    DataLoadingView loadingView;
    private Button attentionButton;
    private WBListView listView;

    private UgcBiserialAdapter adapter;
    WBListDataLogic dataLogic;
    private UgcItemByUserBusiness business;

    WbMsgUserItemDO userInfo;

    /**
     * Image URLs shown by the header carousel and handed to ImagePreviewActivity on click; the
     * list is reused and cleared on every render rather than replaced.
     */
    private ArrayList<String> photoUrls;
    SafeHandler handler;

    /**
     * Latest support target waiting for the debounce timer; written by scheduleSupport and read
     * and cleared by supportRunnable, both on handler's thread.
     */
    BaseItem pendingItem;
    /**
     * Guards startLoad so only one profile request starts per load; issueReceiver clears it to
     * allow a fresh load.
     */
    boolean loadRequested = false;
    /**
     * Set by showUserInfo so the profile is bound at most once per load, even though both
     * onDataLoaded and onLoadError call it.
     */
    boolean infoRendered = false;
    private String userName;
    private String statPage;


    /**
     * Shared services are looked up by string key when the instance is created, so they must be
     * registered before this controller is constructed.
     */
    private Picasso picasso = (Picasso) ServiceProxyFactory.getBaseProxy().getService("picasso");
    private UserInfoManager userInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
    private SupportFlagManager supportFlagManager = (SupportFlagManager) ServiceProxyFactory.getBaseProxy().getService("support_flag");

    // Debounced support submission, scheduled by scheduleSupport()
    private Runnable supportRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once per debounce window. The toast shows whenever an item is pending, but
            // submission and clearing of pendingItem happen only when its isSupported flag is false.
            if (pendingItem != null) {
                UiUtils.showToast(mContext, R.string.cq);
                if (!pendingItem.isSupported) {
                    submitSupport(pendingItem);
                    pendingItem = null;
                }
            }
        }
    };

    /**
     * Receives the profile response, possibly off the UI thread, and posts the handling to
     * handler. Any nonzero status, a missing payload, or no usable profile shows the error state.
     * On success it reloads the list, and the list callbacks then render the profile.
     */
    private OnDataReceivedListener userInfoListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(final int statusCode, final int errorCode, final Object... objs) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (statusCode != 0) {
                        loadingView.loadError();
                    }
                    else {
                        if (objs != null && objs.length > 0) {
                            Object obj = objs[0];
                            // A first object of another type leaves userInfo at its earlier value,
                            // so after one successful load a later response without a profile
                            // still reloads the list.
                            if (obj instanceof WbMsgUserItemDO) {
                                userInfo = (WbMsgUserItemDO) obj;
                            }

                            if (userInfo == null) {
                                loadingView.loadError();
                            } else {
                                refreshList();
                            }
                        } else {
                            loadingView.loadError();
                        }
                    }
                }
            });
        }
    };

    /**
     * Handles the follow response. On success it first sends an "add" attention broadcast, which
     * attentionReceiver here turns into isAttention = 1 and a button refresh, and then posts a
     * toast. A failure shows the server error for errorCode, and nothing happens at all while
     * userInfo is null.
     */
    private OnDataReceivedListener attentionListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(final int statusCode, final int errorCode, final Object... objs) {
            if (userInfo != null) {
                if(statusCode==0) {
                    Intent intent = new Intent("action_attention");
                    intent.putExtra("key_username", userInfo.userName);
                    intent.putExtra("key_action", "add");
                    WBBroadcastManager.sendLocalBroadcast(intent);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == 0) {
                            UiUtils.showToast(mContext, R.string.J);

                        } else {
                            ApiErrToast.showApiError(mContext, errorCode);
                        }
                    }
                });
            }
        }
    };

    /**
     * Mirror of attentionListener for unfollowing: success broadcasts "cancel" so
     * attentionReceiver sets isAttention = 0, while failure shows a fixed toast instead of an
     * errorCode-specific one.
     */
    private OnDataReceivedListener cancelAttentionListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(final int statusCode, final int errorCode, final Object... objs) {
            if (userInfo != null) {
                if(statusCode==0) {
                    Intent intent = new Intent("action_attention");
                    intent.putExtra("key_username", userInfo.userName);
                    intent.putExtra("key_action", "cancel");
                    WBBroadcastManager.sendLocalBroadcast(intent);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == 0) {
                            UiUtils.showToast(mContext, R.string.L);
                        } else {
                            UiUtils.showToast(mContext, R.string.K);
                        }

                    }
                });
            }

        }
    };

    /**
     * Fired when new content is published. Both flags are cleared before startLoad, because with
     * loadRequested still true startLoad would do nothing and with infoRendered still true the
     * refreshed profile would not be drawn.
     */
    private BroadcastReceiver issueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRequested = false;
            infoRendered = false;
            startLoad();
        }
    };

    /**
     * Matches a support broadcast to a list item by its numeric id and its type compared as text,
     * so a broadcast carrying type "3" and item id "42" matches only an item with type 3 and
     * typeId 42.
     */
    private BroadcastReceiver supportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (dataLogic != null && dataLogic.getAdapter() != null) {
                String type = intent.getStringExtra("key_type");
                String itemId = intent.getStringExtra("key_item_id");
                String action = intent.getStringExtra("key_action");
                if (!StringUtil.isBlank(type)
                        && !StringUtil.isBlank(itemId)) {
                    ArrayList<WBItem> list = dataLogic.getItems();
                    if (list != null && !list.isEmpty()) {
                        for (WBItem item : list) {
                            GoodsItem goodsItem = (GoodsItem) item.getData();
                            if (goodsItem.typeId == Long.valueOf(itemId)
                                    && type.equals(String.valueOf(goodsItem.type))) {
                                // Only "add" changes counts. The scan stops at the first matching
                                // item whatever the action. The isSupported guard keeps a repeated
                                // broadcast, including this controller's own from submitSupport,
                                // from counting twice.
                                if ("add".equals(action)) {
                                    if (!goodsItem.isSupported) {
                                        goodsItem.supportNumber++;
                                        goodsItem.isSupported = true;
                                    }

                                    dataLogic.getAdapter().notifyDataSetChanged();
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Keeps the follow state consistent with attention changes made anywhere in the app. Only the
     * actions "add" and "cancel" change any value.
     */
    private BroadcastReceiver attentionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (userInfo != null) {
                String username = intent.getStringExtra("key_username");
                String action = intent.getStringExtra("key_action");
                if (!StringUtil.isBlank(username)
                        && !StringUtil.isBlank(action)) {
                    // userInfo changes only for a matching username. Items in the list whose userName
                    // equals the username are updated either way, and the adapter is notified once
                    // after the loop.
                    if (username.equals(userInfo.userName)) {
                        if ("add".equals(action)) {
                            userInfo.isAttention = 1;
                        } else if ("cancel".equals(action)) {
                            userInfo.isAttention = 0;
                        }
                    }
                    // Runs for every non-blank broadcast, even one about another user; with
                    // unchanged userInfo this just redraws the button in its current state.
                    updateAttentionButton();

                    if (dataLogic != null && dataLogic.getAdapter() != null) {
                        ArrayList<WBItem> list = dataLogic.getItems();
                        if (list != null && !list.isEmpty()) {
                            for (WBItem item : list) {
                                GoodsItem goodsItem = (GoodsItem) item.getData();
                                if (goodsItem != null && username.equals(goodsItem.userName)) {
                                    if ("add".equals(action)) {
                                        goodsItem.isAttention = 1;
                                    } else if ("cancel".equals(action)) {
                                        goodsItem.isAttention = 0;
                                    }
                                }
                            }

                            dataLogic.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    /**
     * The username identifies the profile owner: it is used for the profile request, the list
     * query and the follow requests, and it is compared with the logged-in user to hide controls.
     */
    public UserContentController(Context context, String username) {
        super(context);

        userName = username;

        handler = new SafeHandler();

        // These three receivers stay registered until onDestroy, which must be called to release
        // them.
        WBBroadcastManager.registerLocalReceiver(issueReceiver, new IntentFilter("action_issue_ugc"));

        WBBroadcastManager.registerLocalReceiver(supportReceiver, new IntentFilter("action_update_support"));

        WBBroadcastManager.registerLocalReceiver(attentionReceiver, new IntentFilter("action_attention"));

        adapter = new UgcBiserialAdapter(mContext);

        adapter.setController(this);

        adapter.setShowUserLayout(false);
        // Two columns with the per-item user layout hidden, since every item on this page belongs
        // to the same user.
        adapter.setColumnCount(2);

        business = new UgcItemByUserBusiness(username);
        dataLogic = new WBListDataLogic();
        dataLogic.setListLogic(business);
        // The list fetches 20 items per page through UgcItemByUserBusiness for this username.
        dataLogic.setPageSize(20);

        // Runs last because it binds the list to adapter and dataLogic, which must already exist.
        initViews();
    }

    private void initViews() {

        contentView = View.inflate(mContext, R.layout.cu, null);

        profileView = contentView.findViewById(R.id.lA);
        // Kept hidden until showUserInfo picks it; it is used only when the list comes back empty.
        profileView.setVisibility(View.GONE);

        headerPlaceholderView = createHeaderView();
        loadingView = (DataLoadingView) contentView.findViewById(R.id.bg);
        listView = (WBListView) contentView.findViewById(R.id.fr);
        // The header is added before bindDataLogic and is not selectable; showUserInfo later fills
        // it with the profile when the list has items.
        listView.addHeaderView(headerPlaceholderView, null, false);
        listView.bindDataLogic(adapter, dataLogic, new ListDataLoadStateListener(loadingView));
        listView.enableDownRefresh(true);
        listView.setPullDownHeadView(contentView.findViewById(R.id.fi));
        listView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // The 350 ms delay runs through handler, so it is dropped along with other queued
                // work when handler.destroy() runs in onDestroy.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataLogic.reload();
                    }
                }, 350);

            }
        });

    }

    /**
     * Entry point for loading the page. Repeated calls do nothing until loadRequested is cleared,
     * so only one profile request is in flight per load.
     */
    public void startLoad() {
        if (!loadRequested) {
            loadingView.dataLoading();
            loadRequested = true;
            requestUserInfo();
        }
    }

    /**
     * Reloading the list triggers ListDataLoadStateListener, which is what eventually renders the
     * profile.
     */
    final void refreshList() {
        if (dataLogic != null) {
            dataLogic.reload();
        }
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    private View createHeaderView() {
        return View.inflate(mContext, R.layout.cw, null);
    }

    // Renders the profile into the list header when the list has items, else into the standalone profile view
    private void showUserInfo(boolean pullDownRefreshList) {
        if (userInfo != null && !infoRendered) {
            infoRendered = true;

            // Both containers are hidden first so that only the one chosen below becomes visible.
            if (headerPlaceholderView != null) {
                 headerPlaceholderView.setVisibility(View.GONE);
            }

            if (profileView != null) {
                profileView.setVisibility(View.GONE);
            }

            View view;
            // With list content the profile goes into the list header and lv is hidden. Otherwise
            // the standalone profileView is used, and lt is shown only when the viewed user
            // matches userInfoManager.getUserName().
            if (pullDownRefreshList) {
                view = headerPlaceholderView;
                view.findViewById(R.id.lv).setVisibility(View.GONE);
            } else {
                view = profileView;
                view.findViewById(R.id.lv).setVisibility(View.VISIBLE);
                ImageView iconView = (ImageView) view.findViewById(R.id.lu);
                if (userName.equals(userInfoManager.getUserName())) {
                    iconView.setImageResource(R.drawable.dA);
                    view.findViewById(R.id.lt).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.lt).setOnClickListener(this);
                } else {
                    iconView.setImageResource(R.drawable.dz);
                    view.findViewById(R.id.lt).setVisibility(View.GONE);
                }
            }
            view.setVisibility(View.VISIBLE);

            LooperPreviewImageView previewImageView = (LooperPreviewImageView) view.findViewById(R.id.lw);
            ImageView userIcon = (ImageView) view.findViewById(R.id.lh);
            ImageView medalIcon = (ImageView) view.findViewById(R.id.lk);
            ImageView grade = (ImageView) view.findViewById(R.id.lj);
            TextView userName = (TextView) view.findViewById(R.id.ls);
            TextView userTitle = (TextView) view.findViewById(R.id.lq);
            TextView signature = (TextView) view.findViewById(R.id.ly);
            TextView attention = (TextView) view.findViewById(R.id.lg);
            TextView fans = (TextView) view.findViewById(R.id.lo);
            LinearLayout medalLayout = (LinearLayout) view.findViewById(R.id.lr);
            medalLayout.setOnClickListener(this);
            attentionContainer = view.findViewById(R.id.ll);
            attentionButton = (Button) view.findViewById(R.id.ld);
            view.findViewById(R.id.lx).setOnClickListener(this);


            // The carousel is sized to the full screen width and height taken from CommonDefine.
            ViewGroup.LayoutParams params = previewImageView.getLayoutParams();
            params.width = CommonDefine.screenWidth;
            params.height = CommonDefine.screenHeight;

            previewImageView.setLayoutParams(params);

            attentionButton.setOnClickListener(this);
            view.findViewById(R.id.li).setOnClickListener(this);

            previewImageView.setOnClickListener(this);

            // A non-empty photo wall becomes a cycling preview. Otherwise the single cover picture
            // is both shown directly and stored as the only preview URL, so tapping the carousel
            // still opens that one image.
            if (userInfo.photoWallList != null && userInfo.photoWallList.size() > 0) {
                if (photoUrls == null) {
                    photoUrls = new ArrayList<String>();
                }
                else {
                    photoUrls.clear();
                }

                for (WbMsgPhotoItemDO itemDO : userInfo.photoWallList) {
                    photoUrls.add(itemDO.photoUrl);
                }

                previewImageView.updateImgUrls(photoUrls);
                previewImageView.startPreview();
            } else {

                if (photoUrls == null) {
                    photoUrls = new ArrayList<String>();
                }
                else {
                    photoUrls.clear();
                }

                photoUrls.add(userInfo.coverPicUrl);

                picasso.load(userInfo.coverPicUrl).placeholder(R.drawable.bi).into(previewImageView);
            }

            userName.setText(StringUtil.truncateWithEllipsis(userInfo.nickName));
            WbMsgLoginDO loginDO = userInfoManager.getLoginInfo();
            // getUserLevel is called twice with the same levelSequence; the title is shown only
            // when login info exists and knows that level.
            if (loginDO != null
                    && loginDO.getUserLevel(userInfo.levelSequence) != null) {
                userTitle.setVisibility(View.VISIBLE);
                userTitle.setText(loginDO.getUserLevel(userInfo.levelSequence).description);
            } else {
                userTitle.setVisibility(View.GONE);
            }

            signature.setText(StringUtil.toSpannedHtml(userInfo.personSignature));
            attention.setText(String.valueOf(userInfo.attentionNumber));
            fans.setText(String.valueOf(userInfo.fansNumber));

            // With medals, the face goes into medalIcon with a grade badge, and without medals it
            // goes into the plain userIcon. The layout is emptied first so that a re-render does
            // not append duplicates.
            if (userInfo.medalRespList != null && !userInfo.medalRespList.isEmpty()) {
                medalLayout.removeAllViews();
                userIcon.setVisibility(View.GONE);
                medalIcon.setVisibility(View.VISIBLE);
                grade.setVisibility(View.VISIBLE);
                picasso.load(userInfo.facePicUrl).placeholder(R.drawable.bf).into(medalIcon);
                // The badge follows the medal count: 1, 2 and 3 each have their own drawable, and
                // any count of 4 or more shares one; for example 3 medals pick R.drawable.an.
                int count = userInfo.medalRespList.size();
                if (count == 1) {
                    grade.setImageResource(R.drawable.am);
                } else if (count == 2) {
                    grade.setImageResource(R.drawable.ao);
                } else if (count == 3) {
                    grade.setImageResource(R.drawable.an);
                } else {
                    grade.setImageResource(R.drawable.al);
                }
                for (int i = 0; i < count; i++) {
                    // A 4 dp spacer goes before every medal except the first, so 3 medals produce
                    // 5 children: medal, spacer, medal, spacer, medal.
                    if (i > 0) {
                        View margin = new View(mContext);
                        margin.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dpToPx(4.0F), ViewGroup.LayoutParams.MATCH_PARENT));
                        medalLayout.addView(margin);
                    }

                    WbMsgMedalItemDO itemDO = userInfo.medalRespList.get(i);
                    ImageView imageView = new ImageView(mContext);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dpToPx(24.0F), UiUtils.dpToPx(24.0F)));
                    picasso.load(itemDO.mediaUrl).placeholder(R.drawable.bh).into(imageView);
                    medalLayout.addView(imageView);
                }

                medalLayout.setVisibility(View.VISIBLE);

            } else {
                medalLayout.setVisibility(View.GONE);
                userIcon.setVisibility(View.VISIBLE);
                medalIcon.setVisibility(View.GONE);
                grade.setVisibility(View.GONE);

                picasso.load(userInfo.facePicUrl).placeholder(R.drawable.bf).into(userIcon);
            }

            // Called last because attentionContainer and attentionButton were only assigned above,
            // for the view chosen on this render.
            updateAttentionButton();
        }
    }

    /**
     * Does nothing until showUserInfo has assigned the button views. It hides the follow controls
     * when the viewed user equals the logged-in user from getLoginInfo, and otherwise sets the
     * label and background from userInfo.isAttention().
     */
    final void updateAttentionButton() {
        if (userInfo != null && attentionContainer != null && attentionButton != null) {

            WbMsgLoginDO loginDO = userInfoManager.getLoginInfo();
            if (loginDO != null && userName.equals(loginDO.userName)) {
                attentionContainer.setVisibility(View.GONE);
            } else {
                attentionContainer.setVisibility(View.VISIBLE);

                if (userInfo.isAttention()) {
                    attentionButton.setText("取消关注");
                    attentionButton.setBackgroundResource(R.drawable.aH);
                } else {
                    attentionButton.setText("关注");
                    attentionButton.setBackgroundResource(R.drawable.aJ);
                }
            }

        }
    }

    /**
     * The local ApiHandler named handler shadows the SafeHandler field in this method only; the
     * response arrives through userInfoListener.
     */
    private void requestUserInfo() {
        WbMsgGetUserInfoReq req = new WbMsgGetUserInfoReq();
        req.userName = userName;
        GetUserInfoHelper helper = new GetUserInfoHelper(req);
        helper.setListener(userInfoListener);
        ApiHandler handler = new ApiHandler();
        handler.sendAsync("requestGetUserInfo", helper);
    }

    /**
     * Unregisters the receivers registered in the constructor. Destroying handler also drops any
     * pending supportRunnable and delayed pull-down reload.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        WBBroadcastManager.unregisterLocalReceiver(issueReceiver);

        WBBroadcastManager.unregisterLocalReceiver(supportReceiver);

        WBBroadcastManager.unregisterLocalReceiver(attentionReceiver);

        if (dataLogic != null) {
            dataLogic.destroy();
        }

        if (handler != null) {
            handler.destroy();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.lw) {
            StaUtils.trackPageEvent(getStatPage(), "ppt");
            ImagePreviewActivity.gotoPage(mContext, photoUrls);
        } else if (v.getId() == R.id.li) {
            StaUtils.trackPageEvent(getStatPage(), "header");
            previewFace(userInfo);
        } else if (v.getId() == R.id.lr) {
            StaUtils.trackPageEvent(getStatPage(), "medal");
            WBWebviewActivity.gotoPage(mContext, mContext.getString(R.string.bS));
        } else if (v.getId() == R.id.ld) {
            // The tracked event follows the state before the toggle: a followed user logs
            // cancelAttention, an unfollowed one logs attention.
            if (userInfo != null) {
                if (userInfo.isAttention()) {
                    StaUtils.trackPageEvent(getStatPage(), "cancelAttention");
                } else {
                    StaUtils.trackPageEvent(getStatPage(), "attention");
                }
                toggleAttention();
            }

        } else if (v.getId() == R.id.lx) {
            StaUtils.trackPageEvent(getStatPage(), "mail");
            openPrivateMessage();
        } else if (v.getId() == R.id.lt) {
            openIssueActivity();
        }
    }

    /**
     * Message 1003 carries the item in objs[0] and its list position as an Integer in objs[1]. It
     * is always consumed: a refused item returns true without further action, while an accepted
     * one is tracked with its fields and then debounced. Every other message goes to the
     * superclass.
     */
    @Override
    protected boolean processMessageDelegate(int what, Object... objs) {
        switch (what) {
            case 1003:
                BaseItem item = (BaseItem) objs[0];
                int index = (Integer) objs[1];
                if (!canSupport(item)) {
                    return true;
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("index", String.valueOf(index));
                    map.put("isUgc", String.valueOf(item.isUgc));
                    map.put("type", String.valueOf(item.type));
                    map.put("typeId", String.valueOf(item.typeId));
                    map.put("title", item.title);
                    StaUtils.trackPageEventWithParams(getStatPage(), "support", map);

                    scheduleSupport(item);
                    return true;
                }

            default:
                return super.processMessageDelegate(what, objs);
        }
    }

    /**
     * Returns true only for a non-null item with a non-null context whose auditState differs from
     * 2.
     */
    private boolean canSupport(BaseItem item) {
        if (item != null && mContext != null) {
            // Items with auditState equal to 2 are refused with a toast. A null item or null context is
            // refused silently.
            if (item.auditState == 2) {
                UiUtils.showToast(mContext, "您的装备没有通过审核");
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * A null user or a blank face URL opens nothing.
     */
    private void previewFace(WbMsgUserItemDO userItem) {
        if (userItem != null) {
            if (!StringUtil.isBlank(userItem.facePicUrl)) {
                ImagePreviewActivity.gotoPage(mContext, userItem.facePicUrl);
            }
        }
    }

    private void openIssueActivity() {
        if (mContext != null) {
            Intent intent = new Intent(mContext, IssueActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens messaging only for a known, non-blank user who is not the logged-in user, so the owner
     * cannot message themselves.
     */
    private void openPrivateMessage() {
        if (userInfo != null
                && !StringUtil.isBlank(userInfo.userName)
                && !userInfo.userName.equals(userInfoManager.getUserName())) {

            SendPrivateMsgActivity.gotoPage(mContext, userInfo.userName, userInfo.nickName);
        }
    }

    /**
     * Picks the request from the current state. userInfo.isAttention only changes after a success
     * broadcast reaches attentionReceiver, so a second tap before the response arrives sends the
     * same request again.
     */
    private void toggleAttention() {
        if (userInfo != null) {
            if (userInfo.isAttention()) {
                requestCancelAttention();
            } else {
                requestAttention();
            }
        }
    }

    private void requestAttention() {
        WbMsgAttentionReq req = new WbMsgAttentionReq();
        // The request names the constructor's username rather than userInfo.userName.
        req.userName = userName;
        AttentionHelper helper = new AttentionHelper(req);
        helper.setListener(attentionListener);
        ApiHandler handler = new ApiHandler();
        handler.sendAsync("requestAttention", helper);
    }

    private void requestCancelAttention() {
        WbMsgAttentionReq req = new WbMsgAttentionReq();
        req.userName = userName;
        CancelAttentionHelper helper = new CancelAttentionHelper(req);
        helper.setListener(cancelAttentionListener);
        ApiHandler handler = new ApiHandler();
        handler.sendAsync("requestCancelAttention", helper);
    }

    /**
     * Each call replaces pendingItem and restarts the 400 ms timer, so taps at 0 ms and 300 ms
     * result in one run at about 700 ms for the second item only. When offline it shows a toast
     * and leaves any earlier pending item and timer as they are.
     */
    private void scheduleSupport(BaseItem item) {
        if (item != null && dataLogic != null) {
            if (NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                pendingItem = item;
                handler.removeCallbacks(supportRunnable);
                handler.postDelayed(supportRunnable, DELAY_MILLIS);
            } else {
                UiUtils.showToast(mContext, R.string.cp);
            }
        }
    }

    /**
     * The local steps come first: the item is marked as supported under a key built from the
     * current nickname, isUgc, type and typeId joined with no separator, and a support broadcast
     * updates the list here and elsewhere before the request is sent. No listener is set on this
     * helper, so its result is not handled in this class.
     */
    final void submitSupport(BaseItem item) {
        if (item != null) {
            supportFlagManager.addSupported(userInfoManager.getNickName() +item.isUgc+item.type+item.typeId);

            Intent intent = new Intent("action_update_support");
            intent.putExtra("key_action", "add");
            intent.putExtra("key_type", String.valueOf(item.type));
            intent.putExtra("key_item_id", String.valueOf(item.typeId));
            WBBroadcastManager.sendLocalBroadcast(intent);

            WbMsgSupportReq req = new WbMsgSupportReq();
            req.isUgc = item.isUgc;
            req.type = item.type;
            req.typeId = item.typeId;
            SupportHelper helper = new SupportHelper(req);
            ApiHandler apiHandler = new ApiHandler();
            apiHandler.sendAsync("requestSupport", helper);
        }
    }

    /**
     * Returns null until setStatPage is called; every tracked event uses whatever value is present
     * at that moment.
     */
    private String getStatPage() {
        return statPage;
    }

    public void setStatPage(String statPage) {
        this.statPage = statPage;
    }

    /**
     * Hooks the list load callbacks into profile rendering and hides the loading view once a load
     * ends.
     */
    class ListDataLoadStateListener extends WBListDataLogic.DefaultStateListener {

        public ListDataLoadStateListener(DataLoadingView view) {
            super(view);
        }

        @Override
        public void onDataLoaded(WBListView listView, WBListDataLogic dataLogic) {
            super.onDataLoaded(listView, dataLogic);
            // A positive getCount() renders the profile into the list header, otherwise into profileView.
            // Only the first call per load has effect because of infoRendered.
            if (dataLogic != null && dataLogic.getCount() > 0) {
                showUserInfo(true);
            } else {
                showUserInfo(false);
            }
        }

        @Override
        public void onLoadFinish(WBListView listView, WBListDataLogic dataLogic) {
            super.onLoadFinish(listView, dataLogic);
            // The loading view is hidden once the list finishes, whether or not the profile
            // request already drew the profile.
            loadingView.dataLoadSuccess();
        }

        @Override
        public void onLoadError(WBListView listView, WBListDataLogic dataLogic) {
            super.onLoadError(listView, dataLogic);
            // A list error still clears the loading state and renders the profile, into the header
            // if earlier pages left items and into profileView otherwise.
            loadingView.dataLoadSuccess();

            if (dataLogic != null && dataLogic.getCount() > 0) {
                showUserInfo(true);
            } else {
                showUserInfo(false);
            }
        }
    }

}
