/*
 * Shows one content item (goods, information, vote, KOL or UGC) as a scrolling list with a header
 * chosen by type, an optional vote footer and a footer with three hot comments, plus bottom
 * controls for support, comment, favorite and buy. The item either comes through the static mItem
 * slot or is fetched by id in requestPushDetail; either way init() then wires the flag managers,
 * broadcast receivers, list data logic and three side requests for supporters, hot comments and
 * vote detail. Network callbacks reach views only through runOnUiThread or mHandler. Support,
 * favorite and vote are applied locally first (flag store, counters, local broadcast) and the
 * request is sent afterwards. If the user must log in first, the mNeed flags let mLoginReceiver
 * replay the action once login succeeds.
 */
package com.dratevik.wildbirds.modules.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.MainActivity;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.CommonDefine;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.WBActivityManager;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.datatype.DetailContentItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.datatype.InformationItem;
import com.dratevik.wildbirds.datatype.TalkItem;
import com.dratevik.wildbirds.modules.comment.CommentActivity;
import com.dratevik.wildbirds.modules.comment.CommentItem;
import com.dratevik.wildbirds.modules.comment.CommentListViewHolder;
import com.dratevik.wildbirds.modules.common.ApiErrToast;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.FavoritesFlagManager;
import com.dratevik.wildbirds.modules.common.SupportFlagManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.comment.GetHotCommentListHelper;
import com.dratevik.wildbirds.modules.common.api.comment.WbMsgCommentListReq;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.modules.common.api.detail.GetPushDetailHelper;
import com.dratevik.wildbirds.modules.common.api.detail.WbMsgDetailReq;
import com.dratevik.wildbirds.modules.common.api.favorites.AddFavoritesItemHelper;
import com.dratevik.wildbirds.modules.common.api.favorites.DelFavoritesItemHelper;
import com.dratevik.wildbirds.modules.common.api.favorites.WbMsgAddFavoritesItemReq;
import com.dratevik.wildbirds.modules.common.api.favorites.WbMsgDelFavoritesItemReq;
import com.dratevik.wildbirds.modules.common.api.support.GetSupportListHelper;
import com.dratevik.wildbirds.modules.common.api.support.SupportHelper;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgGetSupportListReq;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgSupportReq;
import com.dratevik.wildbirds.modules.common.api.support.WbMsgSupportUserItemDO;
import com.dratevik.wildbirds.modules.common.api.talk.ChooseTalkTopicHelper;
import com.dratevik.wildbirds.modules.common.api.talk.GetTalkDetailHelper;
import com.dratevik.wildbirds.modules.common.api.talk.TalkTopicDetail;
import com.dratevik.wildbirds.modules.common.api.talk.WbMsgChooseTalkTopicReq;
import com.dratevik.wildbirds.modules.common.api.talk.WbMsgTalkTopicDetailItemDO;
import com.dratevik.wildbirds.modules.common.api.talk.WbMsgTalkTopicDetailReq;
import com.dratevik.wildbirds.modules.common.api.user.attention.AttentionHelper;
import com.dratevik.wildbirds.modules.common.api.user.attention.WbMsgAttentionReq;
import com.dratevik.wildbirds.modules.common.share.Share;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.common.webview.WBWebviewActivity;
import com.dratevik.wildbirds.modules.favorites.FavoritesItem;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.search.SearchLabelActivity;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.modules.video.player.VideoPlayerActivity;
import com.dratevik.wildbirds.ui.tagcloud.TagCloudAdapter;
import com.dratevik.wildbirds.ui.tagcloud.TagCloudLayout;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.IconFontTextView;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.widget.CustomDialog;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.UrlUtils;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内容详情页.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** 延迟执行操作时间 */
    private static final int DELAY_REQUEST = 400;

    /**
     * dispatchTouchEvent compares horizontal travel against this in raw screen pixels, and the
     * speed below in pixels per second, because getScrollVelocity asks the tracker for units of
     * 1000 ms.
     */
    private static final int XDISTANCE_MIN = 150; // x手指滑动距离
    private static final int XSPEED_MIN = 200; // x手指滑动速度

    /**
     * Static hand-off slot that carries the item into the next DetailActivity. gotoDetail(Context,
     * BaseItem) writes it and requestPushDetail replaces it, and every instance reads the same
     * slot, so opening another detail page overwrites it; each page puts its own item back on resume.
     */
    static BaseItem mItem;

    /** The item this page was initialised with. */
    private BaseItem mOwnItem;

    /**
     * Every Picasso load on this page is tagged with getPageKey(), so all of this page's image
     * requests share one tag.
     */
    private Picasso mPicasso = (Picasso) ServiceProxyFactory.getBaseProxy().getService("picasso");

    private DataLoadingView mDataLoadingView;
    /**
     * The list's header comes from one of four builders picked in addHeaderView, and its footers
     * from addFooterView; the rows between them come from DetailBusiness through mListDataLogic.
     */
    private WBListView mListView;

    private DetailAdapter mAdapter;
    /**
     * Created in init() and destroyed in onDestroy; the retry listener built in init() calls
     * reload() on it, guarded by a null test because the listener outlives nothing else.
     */
    WBListDataLogic mListDataLogic;
    private DetailBusiness mBusiness;

    /**
     * Chosen once in initIntentData: true makes onCreate fetch the item by id through
     * requestPushDetail, false makes it call init() at once with the item already in mItem.
     */
    private boolean isFromOutside = false; // true,外部启动
    /**
     * Read from the "from" extra; besides choosing the launch path, the value "issue" makes
     * requestPushDetail show the share tips dialog and, for type 0, send the mock-data broadcast.
     */
    String mFrom;
    /**
     * These three come from the intent extras on an outside launch or are copied from mItem on an
     * internal one; mType drives isGoodsDetail, isTalkDetail and isKolDetail, and mIsUgc is read
     * by isUgc() only while mItem is null.
     */
    private int mIsUgc;
    private int mType;
    private long mTypeId;
    /**
     * Stays 0 until mOnDataReceivedListener receives a DetailContentItem; playVideo does nothing
     * while it is not positive.
     */
    long mVideoId;

    private Share mShare;
    /**
     * Never added to the layout; init() loads the cover into it for UGC items because the UGC
     * header does not set mCoverIv, so share() still has a drawable to use as thumbnail.
     */
    private ImageView mUgcShareImageView;

    private FavoritesFlagManager mFavoritesFlagManager;
    private SupportFlagManager mSupportFlagManager;

    private UserInfoManager mUserInfoManager;

    /**
     * Set by the goods, information and KOL header builders; share() takes its drawable first when
     * building the thumbnail.
     */
    private ImageView mCoverIv; // 商品主图和资讯首图
    
    private View mFooterCommentView; // 最新的三条评论
    private View mFooterTalkView;    // 要不要装备
   
    /**
     * Seeded from mItem.commentNumber in bindViewData and raised by mUpdateCommentCountReceiver;
     * it feeds only the bottom counter mCommentTv, while the footer title in
     * updateFooterCommentListView reads mItem.commentNumber.
     */
    int mCommentCount;
    TextView mCommentTv; // 评论数
    private TextView mSupportIfv; // 点赞按钮
    private TextView mSupportCountTv;
    private TextView mFavoritesIfv; // 收藏按钮
    private View mBuyView; // 立即购买按钮

    private View mAttentionBtnView; // 关注按钮
    
    /**
     * Created in onCreate before either launch path runs, because the debounced support and
     * favorite runnables, the delayed share dialog and the vote redraw are all posted to it;
     * released in onDestroy.
     */
    SafeHandler mHandler;

    private View mSupportHeaderLayout;
    private TextView mSupportHeaderTv;

    /**
     * Receives mSupportUserItems in updateSupportView, and onItemClick indexes that same list, so
     * grid positions and list indices match.
     */
    private DetailSupportAdapter mSupportAdapter;

    /** login and then support and favorite. */
    boolean mNeedSupport;
    /**
     * Each flag is set just before checkLogin and cleared at once when the user is already logged
     * in, so it stays true only while the login page is open; mLoginReceiver then consumes or
     * clears it.
     */
    boolean mNeedFavorite;

    /** 是否返回动作. */
    private boolean mCallFinish = false;

    /**
     * Raw coordinates are used so the gesture is measured against the screen no matter which child
     * view receives the events.
     */
    private float mXDown;
    private float mYDown;
    private float mXMove;
    private float mYMove;

    /**
     * Obtained lazily by createVelocityTracker on the first event of a gesture and recycled on
     * ACTION_UP or ACTION_CANCEL, so one tracker covers exactly one gesture.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Null until the supporter request in requestSupportUserList returns; replaced as a whole,
     * never merged.
     */
    List<WbMsgSupportUserItemDO> mSupportUserItems;
    /**
     * Replaced by each hot-comment response; mOnCommentAvatarClickListener reads a position from
     * the clicked view's tag and indexes this list with it.
     */
    List<CommentItem> mCommentItems;

    /**
     * Filled by mOnTalkDataReceivedListener; requestChooseTalkTopic edits it in place to show the
     * user's vote before the server answers.
     */
    TalkTopicDetail mTalkTopicDetail;

    /**
     * Passes "internal" as the from value to the overload below.
     */
    public static void gotoDetail(Activity activity, int isUgc, int type, long typeId) {
        gotoDetail(activity, "internal", isUgc, type, typeId);
    }

    /**
     * Builds the page URL from the prefix, the detail path and a query, e.g. from "push", isUgc 0,
     * type 1, typeId 42 give "...?from=push&isUgc=0&type=1&typeId=42"; any Throwable from
     * startActivity, such as ActivityNotFoundException, is logged and swallowed so the caller
     * carries on.
     */
    public static void gotoDetail(Activity activity, String from, int isUgc, int type, long typeId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri
                    .parse(com.dratevik.wildbirds.core.resourcelocator.RlConstants.PAGE_URL_PREFIX + com.dratevik.wildbirds.core.resourcelocator.RlConstants.PATH_DETAIL + "?from=" + from + "&isUgc="
                            + isUgc + "&type=" + type + "&typeId=" + typeId));
            activity.startActivity(intent);
        } catch (Throwable t) {
            WBLog.logException(t);
        }
    }

    /**
     * 进入详情页.
     */
    public static void gotoDetail(Context context, BaseItem item) {
        // Both arguments must be non-null; the item is stored in the static slot before
        // startActivity so the new instance's initIntentData finds it, and the intent carries no
        // "from" extra so that instance takes the internal path.
        if (context != null && item != null) {
            mItem = item;
            Intent intent = new Intent(context, DetailActivity.class);
            context.startActivity(intent);
            // overridePendingTransition exists only on Activity, so a plain Context gets the
            // default transition.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.n, R.anim.m);
            }
        }
    }

    @Override
    protected String getPageName() {
        // Used as the page name of every analytics event here and handed to Share in share().
        return "Page_Detail";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av);
        // When initIntentData rejects the launch the page is already finishing, so no views,
        // handler or requests are set up.
        if (initIntentData()) {
            initTitlebar();
            initView();
            // The handler must exist before either branch, since init() and the push-detail
            // callback both post to it.
            mHandler = new SafeHandler();
            // An outside launch has no item yet, so the loading state shows until
            // requestPushDetail's callback runs init().
            if (isFromOutside) {
                // 加载
                mDataLoadingView.dataLoading();
                requestPushDetail(mIsUgc, mType, mTypeId);
            } else {
                init();
            }
        }
    }

    private boolean initIntentData() {
        mFrom = getIntent().getStringExtra("from");
        // Any non-blank from value selects the outside path, where the item is identified only by
        // the isUgc, type and type_id extras.
        if (!StringUtil.isBlank(mFrom)
                || "push".equals(mFrom)) {
            // 外部启动：push等
            isFromOutside = true;
            mIsUgc = getIntent().getIntExtra("isUgc", 0);
            // The -1 defaults make a missing type or type_id extra fail the check below.
            mType = getIntent().getIntExtra("type", -1);
            mTypeId = getIntent().getLongExtra("type_id", -1L);
        } else {
            // 内部启动
            isFromOutside = false;
            if (mItem != null) {
                mType = mItem.type;
                mTypeId = mItem.typeId;
            }
        }

        if (isFromOutside) {
            // push
            if (mType < 0 || mTypeId < 0) {
                // An outside launch with a negative type or id is handed to processMessage with
                // 102, the same message the back key sends, and returns false so onCreate does
                // nothing more.
                processMessage(102);
                return false;
            }
        } else {
            // 内部启动
            if (mItem == null || mItem.type < 0 || mItem.typeId <= 0) {
                this.finish();
                return false;
            }
        }
        return true;
    }

    /**
     * 完成初始化.
     */
    final void init() {
        // Captured first so onResume can put this page's item back into the shared static slot
        // after another detail page has replaced it.
        mOwnItem = mItem;
        // The managers are fetched before bindViewData because it builds the support and favorite
        // flag keys through them.
        mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
        mSupportFlagManager = (SupportFlagManager) ServiceProxyFactory.getBaseProxy().getService("support_flag");
        mFavoritesFlagManager = (FavoritesFlagManager) ServiceProxyFactory.getBaseProxy().getService("favorite_flag");
        // All three receivers are registered here and unregistered in onDestroy; they read mItem,
        // which is set by the time init() runs.
        WBBroadcastManager.registerLocalReceiver(mLoginReceiver, new IntentFilter(
                "action_login"));
        WBBroadcastManager.registerLocalReceiver(mUpdateCommentCountReceiver, new IntentFilter(
                "action_update_comment_count"));
        WBBroadcastManager.registerLocalReceiver(mAttentionReceiver, new IntentFilter(
                "action_attention"));
        initTitlebar();
        bindViewData();
        initSupportListView();
        // DetailBusiness gets the item's ids and reports through mOnDataReceivedListener, which is
        // how a video id reaches mVideoId.
        mBusiness = new DetailBusiness(mItem.isUgc, mItem.type, mItem.typeId);
        mBusiness.setListener(mOnDataReceivedListener);
        mAdapter = new DetailAdapter(this, mItem.isUgcItem());
        mAdapter.setController(this);
        mListDataLogic = new WBListDataLogic();
        mListDataLogic.setListLogic(mBusiness);
        // A page size of 10000 is set on the list logic before binding.
        mListDataLogic.setPageSize(10000);
        WBListDataLogic.DefaultStateListener stateListener = new WBListDataLogic.DefaultStateListener(mDataLoadingView,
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
        // Binds the adapter, the data logic and the loading-state listener to the list after
        // bindViewData has added the header and footers, then asks the data logic to load from
        // cache.
        mListView.bindDataLogic(mAdapter, mListDataLogic, stateListener);
        mListDataLogic.loadCache();
        
        // The three side requests run independently; each callback redraws only its own area
        // (supporter grid, comment footer, vote footer) when it returns.
        requestSupportUserList();
        requestCommentList(mItem.isUgc, mItem.type, mItem.typeId);
        
        if (isTalkDetail()) {
            // 要不要装备
            requestTalkDetail(mItem.typeId);
        }

        // 用于分享大图
        if (mItem != null && mItem.isUgcItem()) {
            // The view is only a holder for the downloaded bitmap; it uses the 700x20000 CDN size,
            // unlike the header covers.
            mUgcShareImageView = new ImageView(this);
            String url = UrlUtils.getCdnUrl(mItem.coverPicUrl, UrlUtils.IMG_SIZE.SIZE_700x20000);
            mPicasso.load(url).tag(getPageKey()).placeholder(R.drawable.bm).into(mUgcShareImageView);
        }
    }

    /**
     * Looks up the bottom-bar views only; they are needed before init() because bindViewData fills
     * them.
     */
    private void initView() {
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
        mListView = (WBListView) findViewById(R.id.hW);
        mBuyView = findViewById(R.id.cp);
        mSupportCountTv = (TextView) findViewById(R.id.de);
        mCommentTv = (TextView) findViewById(R.id.cr);
        mSupportIfv = (TextView) findViewById(R.id.dc);
        mFavoritesIfv = (TextView) findViewById(R.id.cv);
    }

    /**
     * Sets the title text and makes the gm and gu views clickable, both routed through onClick;
     * init() calls this again on either launch path.
     */
    private void initTitlebar() {
        ((TextView) findViewById(R.id.gy)).setText("详情");
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
        TextView moreTv = (TextView) findViewById(R.id.gu);
        moreTv.setText(R.string.bA);
        moreTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        moreTv.setVisibility(View.VISIBLE);
        moreTv.setOnClickListener(this);
    }

    /**
     * Headers and footers are added here, before init() binds the adapter, and the bottom controls
     * get their click listeners before their state is filled in.
     */
    private void bindViewData() {
        addHeaderView();
        addFooterView();
        findViewById(R.id.dd).setOnClickListener(this);
        findViewById(R.id.cq).setOnClickListener(this);
        mFavoritesIfv.setOnClickListener(this);
        mBuyView.setOnClickListener(this);

        mSupportCountTv.setText(String.valueOf(mItem.supportNumber));
        mCommentCount = mItem.commentNumber;
        mCommentTv.setText(String.valueOf(mCommentCount));
        // The flag key is the nickname followed by isUgc, type and typeId with no separator; e.g.
        // nickname "nick", isUgc 1, type 0, typeId 42 give "nick1042", and the same key is used
        // when adding or removing flags.
        mItem.isSupported = mSupportFlagManager.isSupported(mUserInfoManager.getNickName() + mItem.isUgc + mItem.type + mItem.typeId);
        if (mItem.isSupported) {
            mSupportIfv.setText(R.string.bK);
            mSupportIfv.setTextColor(getResources().getColor(R.color.ah));
        } else {
            mSupportIfv.setText(R.string.bI);
            mSupportIfv.setTextColor(getResources().getColor(R.color.e));
        }
        mItem.isCollected = mFavoritesFlagManager.isFavorite(mUserInfoManager.getNickName() + mItem.isUgc + mItem.type + mItem.typeId);
        if (mItem.isCollected) {
            mFavoritesIfv.setText(R.string.aU);
            mFavoritesIfv.setTextColor(getResources().getColor(R.color.bY));
        } else {
            mFavoritesIfv.setText(R.string.aR);
            mFavoritesIfv.setTextColor(getResources().getColor(R.color.e));
        }
        
        // The buy control shows only for a non-UGC item of goods type (mType 0).
        if (isUgc()) {
            mBuyView.setVisibility(View.GONE);
        } else if (isGoodsDetail()) {
            mBuyView.setVisibility(View.VISIBLE);
        } else {
            mBuyView.setVisibility(View.GONE);
        }
    }

    /**
     * Before an outside launch has its item, the answer comes from the isUgc extra (1 means UGC);
     * afterwards the item decides.
     */
    private boolean isUgc() {
        if (mItem == null) {
            return mIsUgc == 1;
        } else {
            return mItem.isUgcItem();
        }
    }

    /**
     * 商品详情页
     */
    private boolean isGoodsDetail() {
        // Type codes used on this page: 0 goods, 5 vote poll, 7 KOL. requestPushDetail maps 0, 1
        // and 5 to their item classes and other types to the plain item.
        return mType == 0;
    }

    /**
     * 要不要装备
     */
    private boolean isTalkDetail() {
        // Uses mType, which comes from the extras or the item, so the vote footer and vote request
        // follow the type the page was opened with.
        return mType == 5;
    }
    
    /**
     * 种草君详情页
     */
    private boolean isKolDetail() {
        return mType == 7;
    }
    
    @Override
    public void onBackPressed() {
        // Routes the system back key into the same 102 message as the title-bar back view, so both
        // paths log "back" and get the same finish handling.
        processMessage(102);
    }

    @Override
    public void onClick(View view) {
        // The tracked cases each fill params with isUgc, type, typeId and title and log an event
        // before running the action.
        Map<String, String> params = null;
        switch (view.getId()) {
        case R.id.gm: {
            // 返回：标题栏点击
            processMessage(102);
            break;
        }
        // The share event is logged before share(), which may still do nothing when audit fails or
        // the item has no htmlUrl.
        case R.id.gu: {
            // 更多:分享\举报\复制连接...
            if (mItem != null) {
                // 统计分析
                params = new HashMap<String, String>();
                params.put("isUgc", String.valueOf(mItem.isUgc));
                params.put("type", String.valueOf(mItem.type));
                params.put("typeId", String.valueOf(mItem.typeId));
                params.put("title", mItem.title);
                StaUtils.trackPageEventWithParams(getPageName(), "share", params);
                // 分享
                share();
            }
            break;
        }
        // isAuditOk shows its own toast for a rejected goods item, and then neither the event nor
        // the support runs.
        case R.id.dd: {
            // 赞
            if (mItem != null && isAuditOk()) {
                // 统计分析
                params = new HashMap<String, String>();
                params.put("isUgc", String.valueOf(mItem.isUgc));
                params.put("type", String.valueOf(mItem.type));
                params.put("typeId", String.valueOf(mItem.typeId));
                params.put("title", mItem.title);
                StaUtils.trackPageEventWithParams(getPageName(), "support", params);

                support();
            }
            break;
        }
        case R.id.cq:
            // 评论
            if (mItem != null && isAuditOk()) {
                // 统计分析
                params = new HashMap<String, String>();
                params.put("isUgc", String.valueOf(mItem.isUgc));
                params.put("type", String.valueOf(mItem.type));
                params.put("typeId", String.valueOf(mItem.typeId));
                params.put("title", mItem.title);
                StaUtils.trackPageEventWithParams(getPageName(), "comment", params);

                gotoComment();
            }
            break;
        // Clicks on the comment area skip the audit check and analytics and open the comment page
        // directly.
        case R.id.cx:
            // 点击评论区
            gotoComment();
            break;
        // The tag is the option's talkTopicId, stored by updateFooterTalkView only on rows drawn
        // while the user had not voted.
        case R.id.cD: {
            // 我选他
            Long topicId = (Long) view.getTag();
            requestChooseTalkTopic(topicId);
            break;
        }
        case R.id.cv:
            // 收藏
            if (mItem != null && isAuditOk()) {
                // 统计分析
                params = new HashMap<String, String>();
                params.put("isUgc", String.valueOf(mItem.isUgc));
                params.put("type", String.valueOf(mItem.type));
                params.put("typeId", String.valueOf(mItem.typeId));
                params.put("title", mItem.title);
                // The event name follows the state before favorite() toggles it: an already
                // collected item logs removeFavorite.
                if (mItem.isCollected) {
                    StaUtils.trackPageEventWithParams(getPageName(), "removeFavorite", params);
                } else {
                    StaUtils.trackPageEventWithParams(getPageName(), "favorite", params);
                }
                favorite();
            }

            break;
        case R.id.cp: {
            // 立即购买
            if (mItem != null && isAuditOk()) {
                // 统计分析
                params = new HashMap<String, String>();
                params.put("isUgc", String.valueOf(mItem.isUgc));
                params.put("type", String.valueOf(mItem.type));
                params.put("typeId", String.valueOf(mItem.typeId));
                params.put("title", mItem.title);
                StaUtils.trackPageEventWithParams(getPageName(), "buy", params);

                buy();
            }
            break;
        }
        // The video container only gets this listener when the header or setVideoIconVisible
        // enables playback.
        case R.id.cU: {
            // 播放视频
            if (mItem != null) {
                // 统计分析
                params = new HashMap<String, String>();
                params.put("isUgc", String.valueOf(mItem.isUgc));
                params.put("type", String.valueOf(mItem.type));
                params.put("typeId", String.valueOf(mItem.typeId));
                params.put("title", mItem.title);
                StaUtils.trackPageEventWithParams(getPageName(), "play", params);

                playVideo();
            }
            break;
        }
        // These two cases read mItem without their own null test; isAuditOk returns false for a
        // null item, which keeps them from running.
        case R.id.cK:
        case R.id.dh:
            // 查看发布者主页
            if (isAuditOk()) {
                // 统计分析
                params = new HashMap<String, String>();
                params.put("isUgc", String.valueOf(mItem.isUgc));
                params.put("type", String.valueOf(mItem.type));
                params.put("typeId", String.valueOf(mItem.typeId));
                params.put("title", mItem.title);
                StaUtils.trackPageEventWithParams(getPageName(), "page", params);

                gotoUserInfo();
            }
            break;
        case R.id.cI:
        case R.id.df:
            // 关注
            if (isAuditOk()) {
                // 统计分析
                params = new HashMap<String, String>();
                params.put("isUgc", String.valueOf(mItem.isUgc));
                params.put("type", String.valueOf(mItem.type));
                params.put("typeId", String.valueOf(mItem.typeId));
                params.put("title", mItem.title);
                StaUtils.trackPageEventWithParams(getPageName(), "attention", params);

                requestAttention();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Applies the vote locally before sending it; e.g. total 10 with option A at 4, choosing A
     * sets topicId to A, total to 11 and A to 5, then redraws.
     */
    private void requestChooseTalkTopic(long topicId) {
        // A non-positive id or missing vote data does nothing; no network shows a toast and leaves
        // the counts unchanged.
        if (topicId > 0 && mTalkTopicDetail != null) {
            if (NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                mTalkTopicDetail.topicId = topicId;
                mTalkTopicDetail.totalSupport += 1;
                // Only the first option with the matching id is counted, because the loop breaks
                // after it.
                for (WbMsgTalkTopicDetailItemDO item : mTalkTopicDetail.items) {
                    if (topicId == item.talkTopicId) {
                        item.supportNumber += 1;
                        break;
                    }
                }
                // 更新UI
                updateFooterTalkView();
                
                // 发送请求
                WbMsgChooseTalkTopicReq msgReq = new WbMsgChooseTalkTopicReq();
                msgReq.typeId = mItem.typeId;
                msgReq.talkTopicId = topicId;
                ChooseTalkTopicHelper helper = new ChooseTalkTopicHelper(msgReq);
                // The choose request is sent with no listener attached, so nothing on this page
                // changes when it completes.
                new ApiHandler().sendAsync("requestChooseTalkTopic", helper);             
            } else {
                UiUtils.showToast(this, R.string.dG, Toast.LENGTH_LONG);
            }
        }
    }
    
    /**
     * 跳转到发布者个人页.
     */
    private void gotoUserInfo() {
        // Opens the author's page with the item's userName and author fields.
        if (mItem != null) {
            UserpageActivity.gotoPage(this, mItem.userName, mItem.author);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // position indexes the same list the grid adapter received in updateSupportView; an empty
        // or null list ignores the click.
        if (mSupportUserItems != null && !mSupportUserItems.isEmpty()) {
            WbMsgSupportUserItemDO item = mSupportUserItems.get(position);
            if (item != null) {
                // 统计分析
                Map<String, String> params = new HashMap<String, String>();
                params.put("index", String.valueOf(position));
                params.put("isUgc", String.valueOf(mItem.isUgc));
                params.put("type", String.valueOf(mItem.type));
                params.put("typeId", String.valueOf(mItem.typeId));
                params.put("title", mItem.title);
                StaUtils.trackPageEventWithParams(getPageName(), "supportPage", params);

                // 查看点赞用户
                UserpageActivity.gotoPage(this, item.userName, item.nickName);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;

        // The tracker is fed every event, including ACTION_DOWN, before the switch, so the
        // velocity read on ACTION_MOVE covers the whole gesture so far.
        createVelocityTracker(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            mXDown = ev.getRawX();
            mYDown = ev.getRawY();
            break;
        }

        // Finishing needs a left-to-right move: e.g. down at (100, 500) and move to (300, 560)
        // give xDifference 200 and ratio 60/200 = 0.3, so with a speed of 800 px/s all three tests
        // pass. A leftward move makes xDifference negative and fails; zero horizontal travel makes
        // the ratio Infinity or NaN, which also fails the < 0.5 test.
        case MotionEvent.ACTION_MOVE: {
            mXMove = ev.getRawX();
            mYMove = ev.getRawY();

            // 滑动距离
            float xDifference = mXMove - mXDown;
            // 上下左右滑动距离比: [正切值]
            double yDifferentx = Math.abs(mYMove - mYDown) / Math.abs(xDifference);
            // 滑动速度
            int xSpeed = getScrollVelocity();

            // 当滑动距离大于150，且滑动速度大于200，且上下滑动距离小于水平滑动距离的一半时，结束该Activity
            if (xDifference > XDISTANCE_MIN && xSpeed > XSPEED_MIN && yDifferentx < 0.5) {
                // The flag only records the state from the latest move; it is acted on when the
                // finger lifts.
                mCallFinish = true;
            } else {
                mCallFinish = false;
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // The tracker is released first, then a gesture whose last move qualified hands 101 to
            // processMessage.
            recycleVelocityTracker();
            if (mCallFinish) {
                processMessage(101);
            }
            break;
        default:
            break;
        }

        // Any Throwable from the normal dispatch is logged and the event is reported as not
        // handled (false) instead of crashing the page.
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Throwable t) {
            WBLog.logException(t);
        }

        return result;
    }

    /**
     * Reuses the tracker within a gesture and obtains a fresh one after recycleVelocityTracker
     * cleared the field.
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * Nulling the field after recycle makes the next ACTION_DOWN obtain a new tracker instead of
     * touching a recycled one.
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Velocity is computed in pixels per second (units of 1000 ms), e.g. 0.8 px per ms reads as
     * 800; the absolute value drops direction, which dispatchTouchEvent checks separately through
     * the sign of xDifference.
     */
    private int getScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);

        return Math.abs((int) mVelocityTracker.getXVelocity());
    }

    @Override
    protected boolean processMessageDelegate(int msgWhat, Object... args) {
        // Handles 102 (back) and 1001 (comment avatar) here; every other message falls through to
        // the base class's delegate.
        boolean isProcessed = false;
        switch (msgWhat) {
        case 102: {
            // 返回：返回键点击
            StaUtils.trackPageEvent(getPageName(), "back");

            // When WBActivityManager reports one activity or fewer, MainActivity is started before
            // finishing, so a page opened on its own does not close straight out of the app.
            if (WBActivityManager.size() <= 1) {
                // 打开首页
                this.startActivity(new Intent(this, MainActivity.class));
            }
            this.finish();
            // The exit animation is set after finish(), as overridePendingTransition requires.
            this.overridePendingTransition(R.anim.l, R.anim.o);
            isProcessed = true;
            break;
        }
        case 1001: {
            // 评论头像被点击,跳转到用户主页
            CommentItem item = (CommentItem) args[0];
            int position = (Integer) args[1];

            // 统计分析
            Map<String, String> params = new HashMap<String, String>();
            params.put("index", String.valueOf(position));
            params.put("isUgc", String.valueOf(mItem.isUgc));
            params.put("type", String.valueOf(mItem.type));
            params.put("typeId", String.valueOf(mItem.typeId));
            params.put("title", mItem.title);
            StaUtils.trackPageEventWithParams(getPageName(), "page", params);

            UserpageActivity.gotoPage(this, item.userName, item.nickName);
            isProcessed = true;
            break;
        }
        default:
            break;
        }
        if (!isProcessed) {
            isProcessed = super.processMessageDelegate(msgWhat, args);
        }
        return isProcessed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts this page's item back in the shared static slot, because another DetailActivity
        // opened on top may have overwritten it and every method here reads mItem.
        if (mOwnItem != null) {
            mItem = mOwnItem;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the handler so queued support, favorite, share-dialog and vote runnables do not
        // act on a destroyed page, then frees Share, the receivers and the list logic.
        super.onDestroy();
        if (mHandler != null) {
            mHandler.release();
        }
        if (mShare != null) {
            mShare.destory();
        }
        WBBroadcastManager.unregisterLocalReceiver(mLoginReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mUpdateCommentCountReceiver);
        WBBroadcastManager.unregisterLocalReceiver(mAttentionReceiver);
        if (mListDataLogic != null) {
            mListDataLogic.destroy();
        }
    }

    /**
     * 添加头部视图.
     */
    private void addHeaderView() {
        // The checks run in a fixed order, so KOL type wins over UGC: a UGC item of type 7 gets
        // the KOL header, and anything that is neither KOL, UGC nor goods gets the information
        // header.
        if (isKolDetail()) {
            mListView.addHeaderView(getKolHeaderView(), null, false);
        } else if (isUgc()) {
            mListView.addHeaderView(getUgcHeaderView(), null, false);
        } else if (isGoodsDetail()) {
            mListView.addHeaderView(getGoodsHeaderView(), null, false);
        } else {
            mListView.addHeaderView(getInfoHeaderView(), null, false);
        }
    }

    /**
     * 添加评论区.
     */
    private void addFooterView() {
        // The vote footer is added before the comment footer, so it sits above the comments.
        if (isTalkDetail()) {
            // 要不要装备
            mListView.addFooterView(getFooterTalkView(), null, false);
        }
        mListView.addFooterView(getFooterCommentListView(), null, false);
    }

    /**
     * 芽种草头部视图.
     */
    private View getUgcHeaderView() {
        // The badge shows the official image first, else the medal image when the medal list is
        // non-empty, else hides; the attention control is hidden for followed authors and only
        // gets a click listener when shown.
        View convertView = View.inflate(this, R.layout.aF, null);

        ImageView avatarIv = (ImageView) convertView.findViewById(R.id.dg);
        ImageView badgeIv = (ImageView) convertView.findViewById(R.id.di);
        TextView nameTv = (TextView) convertView.findViewById(R.id.dj);
        mAttentionBtnView = convertView.findViewById(R.id.df);
        TextView titleTv = (TextView) convertView.findViewById(R.id.dl);
        if (mItem != null) {
            nameTv.setText(mItem.authorShortName);
            titleTv.setText(mItem.title);
            mPicasso.load(mItem.facePicThumbUrl).tag(getPageKey()).placeholder(R.drawable.bk).into(avatarIv);
            if (mItem.isOfficialItem()) {
                badgeIv.setVisibility(View.VISIBLE);
                badgeIv.setImageResource(R.drawable.cK);
            } else if (mItem.medalList != null && !mItem.medalList.isEmpty()) {
                badgeIv.setVisibility(View.VISIBLE);
                badgeIv.setImageResource(R.drawable.cL);
            } else {
                badgeIv.setVisibility(View.GONE);
            }

            // 关注
            if (mItem.isAttended()) {
                mAttentionBtnView.setVisibility(View.GONE);
            } else {
                mAttentionBtnView.setVisibility(View.VISIBLE);
                mAttentionBtnView.setOnClickListener(this);
            }

            convertView.findViewById(R.id.dh).setOnClickListener(this);

            // 标签
            TagCloudLayout tagCloudLayout = (TagCloudLayout) convertView.findViewById(R.id.dk);
            if (mItem != null && mItem.labels != null) {
                tagCloudLayout.setVisibility(View.VISIBLE);
                tagCloudLayout.setAdapter(new TagCloudAdapter(this, mItem.labels));
                tagCloudLayout.setOnItemClickListener(new TagCloudLayout.OnTagItemClickListener() {

                    @Override
                    public void onTagItemClick(View view, int position) {
                        // A failure while reading the tag or opening label search is swallowed, so
                        // a bad tag click leaves the page as it is.
                        try {
                            // 统计分析
                            StaUtils.trackPageEvent(getPageName(), "tag");
                            // 打开搜索
                            String tag = (String) view.getTag(R.id.nY);
                            SearchLabelActivity.gotoPage(DetailActivity.this, tag);
                        } catch (Throwable t) {
                        }
                    }
                });
            } else {
                tagCloudLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 品牌商品头部视图.
     */
    private View getGoodsHeaderView() {
        // Fills author row, cover, title, HTML introduction and price row; the cover size and
        // video affordance are set up before the data so the image loads into a laid-out
        // container.
        View convertView = View.inflate(this, R.layout.aB, null);

        View videoContainer = convertView.findViewById(R.id.cU);
        View videoIconBtn = convertView.findViewById(R.id.cV);
        mCoverIv = (ImageView) convertView.findViewById(R.id.cP);
        TextView titleTv = (TextView) convertView.findViewById(R.id.cS);
        TextView introductionTv = (TextView) convertView.findViewById(R.id.cM);
        TextView priceTv = (TextView) convertView.findViewById(R.id.cN);
        TextView discountPriceTv = (TextView) convertView.findViewById(R.id.cQ);

        ImageView avatarIv = (ImageView) convertView.findViewById(R.id.cJ);
        ImageView badgeIv = (ImageView) convertView.findViewById(R.id.cL);
        TextView nameTv = (TextView) convertView.findViewById(R.id.cO);
        mAttentionBtnView = convertView.findViewById(R.id.cI);

        // 主图：高 = 宽
        videoContainer.setLayoutParams(new LinearLayout.LayoutParams(CommonDefine.contentWidth, CommonDefine.contentWidth));

        if (mItem != null) {
            nameTv.setText(mItem.authorShortName);
            mPicasso.load(mItem.facePicThumbUrl).tag(getPageKey()).placeholder(R.drawable.bk).into(avatarIv);
            if (mItem.isOfficialItem()) {
                badgeIv.setVisibility(View.VISIBLE);
                badgeIv.setImageResource(R.drawable.cK);
            } else if (mItem.medalList != null && !mItem.medalList.isEmpty()) {
                badgeIv.setVisibility(View.VISIBLE);
                badgeIv.setImageResource(R.drawable.cL);
            } else {
                badgeIv.setVisibility(View.GONE);
            }

            // 关注
            if (mItem.isAttended()) {
                mAttentionBtnView.setVisibility(View.GONE);
            } else {
                mAttentionBtnView.setVisibility(View.VISIBLE);
                mAttentionBtnView.setOnClickListener(this);
            }

            convertView.findViewById(R.id.cK).setOnClickListener(this);

            if (mItem.isVideo()) {
                videoIconBtn.setVisibility(View.VISIBLE);
                videoContainer.setOnClickListener(this);
            } else {
                videoIconBtn.setVisibility(View.GONE);
            }

            String url = UrlUtils.getCdnUrl(mItem.coverPicUrl, UrlUtils.IMG_SIZE.SIZE_20000x700);
            mPicasso.load(url).tag(getPageKey()).placeholder(R.drawable.bm).into(mCoverIv);
            titleTv.setText(mItem.title);
            // The introduction is rendered from HTML, so markup in the item text shows as styled
            // text.
            introductionTv.setText(Html.fromHtml(mItem.introduction));
            // Price rules: discount "99" with price "129" show 99 plus a struck-through 129; a
            // blank price shows only 99; both blank hide the whole price row; a non-goods type
            // always hides it.
            if (isGoodsDetail()) {
                String priceString = null;
                String oldpriceString = null;
                if (mItem instanceof GoodsItem) {
                    GoodsItem goodsItem = (GoodsItem) mItem;
                    priceString = goodsItem.discountPrice;
                    oldpriceString = goodsItem.price;
                } else if (mItem instanceof FavoritesItem) {
                    FavoritesItem item = (FavoritesItem) mItem;
                    priceString = item.discountPrice;
                    oldpriceString = item.price;
                }
                if (StringUtil.isBlank(oldpriceString) && StringUtil.isBlank(priceString)) {
                    convertView.findViewById(R.id.cT).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.cT).setVisibility(View.VISIBLE);
                    priceTv.setText(priceString);
                    if (StringUtil.isBlank(oldpriceString)) {
                        discountPriceTv.setVisibility(View.GONE);
                    } else {
                        discountPriceTv.setText(oldpriceString);
                        // Adds strike-through to the paint's existing flags.
                        discountPriceTv.getPaint().setFlags(discountPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        discountPriceTv.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                convertView.findViewById(R.id.cT).setVisibility(View.GONE);
            }

            // 标签
            TagCloudLayout tagCloudLayout = (TagCloudLayout) convertView.findViewById(R.id.cR);
            if (mItem != null && mItem.labels != null) {
                tagCloudLayout.setVisibility(View.VISIBLE);
                tagCloudLayout.setAdapter(new TagCloudAdapter(this, mItem.labels));
                tagCloudLayout.setOnItemClickListener(new TagCloudLayout.OnTagItemClickListener() {

                    @Override
                    public void onTagItemClick(View view, int position) {
                        try {
                            // 统计分析
                            StaUtils.trackPageEvent(getPageName(), "tag");
                            // 打开搜索
                            String tag = (String) view.getTag(R.id.nY);
                            SearchLabelActivity.gotoPage(DetailActivity.this, tag);
                        } catch (Throwable t) {
                        }
                    }
                });
            } else {
                tagCloudLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 资讯类头部视图.
     */
    private View getInfoHeaderView() {
        // Keeps the inflated layout params of the video container and only overrides width and
        // height with contentWidth and contentHeight; the cover uses the 20000x400 CDN size.
        View convertView = View.inflate(this, R.layout.aC, null);

        View videoContainer = convertView.findViewById(R.id.cU);
        View videoIconBtn = convertView.findViewById(R.id.cV);
        mCoverIv = (ImageView) convertView.findViewById(R.id.cW);
        TextView titleTv = (TextView) convertView.findViewById(R.id.da);

        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        params.width = CommonDefine.contentWidth;
        params.height = CommonDefine.contentHeight;
        videoContainer.setLayoutParams(params);

        if (mItem != null) {
            if (mItem.isVideo()) {
                videoIconBtn.setVisibility(View.VISIBLE);
                videoContainer.setOnClickListener(this);
            } else {
                videoIconBtn.setVisibility(View.GONE);
            }

            titleTv.setText(mItem.title);
            String url = UrlUtils.getCdnUrl(mItem.coverPicUrl, UrlUtils.IMG_SIZE.SIZE_20000x400);
            mPicasso.load(url).tag(getPageKey()).placeholder(R.drawable.bm).into(mCoverIv);
        }
        return convertView;
    }

    /**
     * 种草君头部视图.
     */
    private View getKolHeaderView() {
        // Reuses the goods layout but sizes the cover 4:3 (e.g. contentWidth 720 gives 720 * 480 /
        // 640 = 540), always enables the video affordance without checking isVideo, and hides the
        // introduction and price row.
        View convertView = View.inflate(this, R.layout.aB, null);

        View videoContainer = convertView.findViewById(R.id.cU);
        View videoIconBtn = convertView.findViewById(R.id.cV);
        mCoverIv = (ImageView) convertView.findViewById(R.id.cP);
        TextView titleTv = (TextView) convertView.findViewById(R.id.cS);

        ImageView avatarIv = (ImageView) convertView.findViewById(R.id.cJ);
        ImageView badgeIv = (ImageView) convertView.findViewById(R.id.cL);
        TextView nameTv = (TextView) convertView.findViewById(R.id.cO);
        mAttentionBtnView = convertView.findViewById(R.id.cI);

        // 4:3
        videoContainer.setLayoutParams(new LinearLayout.LayoutParams(CommonDefine.contentWidth,
                CommonDefine.contentWidth * 480 / 640));

        if (mItem != null) {
            nameTv.setText(mItem.authorShortName);
            mPicasso.load(mItem.facePicThumbUrl).tag(getPageKey()).placeholder(R.drawable.bk).into(avatarIv);
            if (mItem.isOfficialItem()) {
                badgeIv.setVisibility(View.VISIBLE);
                badgeIv.setImageResource(R.drawable.cK);
            } else if (mItem.medalList != null && !mItem.medalList.isEmpty()) {
                badgeIv.setVisibility(View.VISIBLE);
                badgeIv.setImageResource(R.drawable.cL);
            } else {
                badgeIv.setVisibility(View.GONE);
            }

            // 关注
            if (mItem.isAttended()) {
                mAttentionBtnView.setVisibility(View.GONE);
            } else {
                mAttentionBtnView.setVisibility(View.VISIBLE);
                mAttentionBtnView.setOnClickListener(this);
            }

            convertView.findViewById(R.id.cK).setOnClickListener(this);

            videoIconBtn.setVisibility(View.VISIBLE);
            videoContainer.setOnClickListener(this);

            String url = UrlUtils.getCdnUrl(mItem.coverPicUrl, UrlUtils.IMG_SIZE.SIZE_20000x700);
            mPicasso.load(url).tag(getPageKey()).placeholder(R.drawable.bm).into(mCoverIv);
            
            titleTv.setText(mItem.title);
            convertView.findViewById(R.id.cM).setVisibility(View.GONE);
            convertView.findViewById(R.id.cT).setVisibility(View.GONE);

            // 标签
            TagCloudLayout tagCloudLayout = (TagCloudLayout) convertView.findViewById(R.id.cR);
            if (mItem != null && mItem.labels != null) {
                tagCloudLayout.setVisibility(View.VISIBLE);
                tagCloudLayout.setAdapter(new TagCloudAdapter(this, mItem.labels));
                tagCloudLayout.setOnItemClickListener(new TagCloudLayout.OnTagItemClickListener() {

                    @Override
                    public void onTagItemClick(View view, int position) {
                        try {
                            // 统计分析
                            StaUtils.trackPageEvent(getPageName(), "tag");
                            // 打开搜索
                            String tag = (String) view.getTag(R.id.nY);
                            SearchLabelActivity.gotoPage(DetailActivity.this, tag);
                        } catch (Throwable t) {
                        }
                    }
                });
            } else {
                tagCloudLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
    
    /**
     * 最新的3条评论
     */
    private View getFooterCommentListView() {
        // Kept in a field so updateFooterCommentListView can refill it whenever a new comment list
        // arrives.
        mFooterCommentView = View.inflate(this, R.layout.ax, null);
        
        mFooterCommentView.findViewById(R.id.cx).setOnClickListener(this);
        
        return mFooterCommentView;
    }  
    
    /**
     * 要不要装备
     */
    private View getFooterTalkView() {
        // The vote area starts hidden and is shown by updateFooterTalkView once vote data with at
        // least one option exists.
        mFooterTalkView = View.inflate(this, R.layout.az, null);
        mFooterTalkView.findViewById(R.id.cF).setVisibility(View.GONE);
        return mFooterTalkView;
    }
    
    /**
     * 芽种草君：标签
     */
    private View getFooterUgcView() {
        View convertView = View.inflate(this, R.layout.aA, null);

        // 标签
        TagCloudLayout tagCloudLayout = (TagCloudLayout) convertView.findViewById(R.id.cH);
        if (mItem != null && mItem.labels != null) {
            tagCloudLayout.setVisibility(View.VISIBLE);
            tagCloudLayout.setAdapter(new TagCloudAdapter(this, mItem.labels));
            tagCloudLayout.setOnItemClickListener(new TagCloudLayout.OnTagItemClickListener() {

              @Override
              public void onTagItemClick(View view, int position) {
                  try {
                    // 打开搜索
                    String tag = (String) view.getTag(R.id.nY);
                    SearchLabelActivity.gotoPage(DetailActivity.this, tag);
                } catch (Throwable t) {
                }
              }
            });
        } else {
            tagCloudLayout.setVisibility(View.GONE);
        }

        return convertView;
    }
    
    /**
     * 更新要不要装备View
     */
    final void updateFooterTalkView() {
        // Rebuilds all option rows from mTalkTopicDetail each time, so it is called both when the
        // data arrives and after a local vote; without options nothing is shown.
        if (mFooterTalkView != null && mTalkTopicDetail != null 
                && mTalkTopicDetail.items != null && !mTalkTopicDetail.items.isEmpty()) {
            mFooterTalkView.findViewById(R.id.cF).setVisibility(View.VISIBLE);
            TextView titleTv = (TextView) mFooterTalkView.findViewById(R.id.cG);
            LinearLayout itemlayout = (LinearLayout) mFooterTalkView.findViewById(R.id.cz);
            itemlayout.removeAllViews();
            titleTv.setText(mTalkTopicDetail.title);
            
            // A non-zero topicId means the user has voted, which switches every row to the result
            // view.
            boolean talked = mTalkTopicDetail.topicId == 0 ? false : true;
            int size = mTalkTopicDetail.items.size();
            for (int  i= 0; i < size; i++) {
                WbMsgTalkTopicDetailItemDO item = mTalkTopicDetail.items.get(i);
                View convertView = View.inflate(this, R.layout.ay, null);
                IconFontTextView selectBtn = (IconFontTextView) convertView.findViewById(R.id.cD);
                TextView optionNameTv = (TextView) convertView.findViewById(R.id.cA);
                TextView selectedNameTv = (TextView) convertView.findViewById(R.id.cE);
                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.cC);
                TextView supportTv = (TextView) convertView.findViewById(R.id.cB);
                
                if (talked) {
                    // 我已经选了
                    if (mTalkTopicDetail.topicId == item.talkTopicId) {
                        // 我选了
                        selectBtn.setTextColor(getResources().getColor(R.color.ah));
                        selectBtn.setText(R.string.by);
                    } else {
                        // 我没选
                        selectBtn.setTextColor(getResources().getColor(R.color.cy));
                        selectBtn.setText(R.string.ca);
                    }
                    // Clearing the listener stops a second vote from rows drawn after voting.
                    selectBtn.setOnClickListener(null);
                    
                    optionNameTv.setVisibility(View.GONE);
                    selectedNameTv.setVisibility(View.VISIBLE);
                    selectedNameTv.setText(item.optionName);
                    
                    // 显示得票情况
                    int percent = (int) (item.supportNumber * 100 / mTalkTopicDetail.totalSupport);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(percent);
                    // Bar drawables cycle by row index: rows 0, 3, 6 use bo, rows 1, 4 use bp,
                    // rows 2, 5 use bq.
                    if (i % 3 == 0) {
                        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bo));
                    } else if (i % 3 == 1) {
                        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bp));
                    } else {
                        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bq));
                    }
                    
                    supportTv.setVisibility(View.VISIBLE);
                    supportTv.setText(percent + "%");
                } else {
                    // 我木有选
                    selectBtn.setTextColor(getResources().getColor(R.color.cy));
                    selectBtn.setText(R.string.ca);
                    selectBtn.setOnClickListener(this);
                    // The tag carries the option id that onClick reads back for the cD view.
                    selectBtn.setTag(item.talkTopicId);
                    
                    optionNameTv.setVisibility(View.VISIBLE);
                    optionNameTv.setText(item.optionName);
                    selectedNameTv.setVisibility(View.GONE);
                    
                    progressBar.setVisibility(View.GONE);
                    supportTv.setVisibility(View.GONE);
                }
                
                itemlayout.addView(convertView);
            }
        }
    }

    /**
     * 更新评论区.
     */
    final void updateFooterCommentListView(List<CommentItem> comments) {
        // A null or empty list hides the comment area; otherwise the old rows are removed and one
        // row is added per comment.
        if (mFooterCommentView != null && mItem != null) {
            int size = 0;
            if (comments != null) {
                size = comments.size();
            }
            
            if (size == 0) {
                mFooterCommentView.findViewById(R.id.cx).setVisibility(View.GONE);
            } else {
                mFooterCommentView.findViewById(R.id.cx).setVisibility(View.VISIBLE);
                
                TextView titleTv = (TextView) mFooterCommentView.findViewById(R.id.cw);
                titleTv.setText("评论(" + mItem.commentNumber + ")");
                
                LinearLayout itemlayout = (LinearLayout) mFooterCommentView.findViewById(R.id.cy);
                itemlayout.removeAllViews();
                
                for (int i = 0; i < comments.size(); i++) {
                    View convertView = View.inflate(this, R.layout.ae, null);
                    convertView.findViewById(R.id.bB).setVisibility(View.GONE);
                    // The last row hides its ds view.
                    if (i == size -  1) {
                        convertView.findViewById(R.id.ds).setVisibility(View.GONE);
                    }
                    CommentItem comment = comments.get(i);
                    // Each row gets mOnCommentAvatarClickListener, which turns an avatar click
                    // into message 1001.
                    CommentListViewHolder holder = new CommentListViewHolder(this, convertView, mOnCommentAvatarClickListener);
                    holder.bind(comment, i, "DetailActivity");
                    itemlayout.addView(convertView);
                }
            }
        }
    }

    /**
     * Hidden until supporters exist; the grid's adapter and click listener are set once here, and
     * updateSupportView later feeds them.
     */
    private void initSupportListView() {
        mSupportHeaderLayout = findViewById(R.id.cY);
        mSupportHeaderTv = (TextView) findViewById(R.id.cZ);

        if (mSupportHeaderLayout != null) {
            if (mSupportUserItems == null || mSupportUserItems.isEmpty()) {
                mSupportHeaderLayout.setVisibility(View.GONE);
            }

            mSupportAdapter = new DetailSupportAdapter(this);
            GridView supportGridView = (GridView) findViewById(R.id.cX);
            supportGridView.setAdapter(mSupportAdapter);
            supportGridView.setOnItemClickListener(this);

            updateSupportView();
        }
    }

    /**
     * 更新点赞视图.
     */
    final void updateSupportView() {
        // The count shown is the larger of the list size and supportNumber, e.g. a first page of 8
        // supporters with supportNumber 23 shows 23, and 8 with supportNumber 5 shows 8.
        if (mSupportHeaderLayout != null && mItem != null) {
            if (mSupportUserItems != null && !mSupportUserItems.isEmpty()) {
                mSupportHeaderLayout.setVisibility(View.VISIBLE);
                int size = mSupportUserItems.size();
                if (size < mItem.supportNumber) {
                    size = mItem.supportNumber;
                }
                mSupportHeaderTv.setText("共有" + size + "个赞");
                mSupportAdapter.setSupportUserItems(mSupportUserItems);
                mSupportCountTv.setText(String.valueOf(size));
            } else {
                mSupportHeaderLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 展示视频播放按钮，响应播放事件.
     */
    final void setVideoIconVisible() {
        // video play
        View videoIcon = findViewById(R.id.cV);
        // Looks the video views up by id, each guarded because a header type may lack them.
        if (videoIcon != null) {
            videoIcon.setVisibility(View.VISIBLE);
        }

        View videoContainer = findViewById(R.id.cU);
        if (videoContainer != null) {
            videoContainer.setOnClickListener(this);
        }
    }

    /**
     * 更新关注状态.
     */
    final void updateAttentionBtnVisible() {
        // Only toggles visibility; the click listener was attached when the header was built with
        // the control visible.
        if (mItem != null && mAttentionBtnView != null) {
            if (mItem.isAttended()) {
                mAttentionBtnView.setVisibility(View.GONE);
            } else {
                mAttentionBtnView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 检查登录逻辑.
     * 
     * @return true,已登录
     */
    private boolean checkLogin() {
        // Not being logged in opens the login page and returns false; the caller's pending flag
        // lets mLoginReceiver retry.
        boolean ret = false;
        if (!mUserInfoManager.isLoggedIn()) {
            // 需要登录
            LoginEntry.startLogin(this);
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 去评论页.
     */
    private void gotoComment() {
        if (mItem != null) {
            // type and typeId are handed to the comment page as strings.
            CommentActivity.gotoPage(this, mItem.isUgc, String.valueOf(mItem.type),
                    String.valueOf(mItem.typeId), mItem.title);
        }
    }

    /**
     * 进行点赞操作.
     */
    final void support() {
        // No network shows a toast and leaves the pending flag untouched; otherwise the flag is
        // set before checkLogin so a login started here can be replayed.
        if (mItem != null) {
            if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                UiUtils.showToast(this, R.string.dG, Toast.LENGTH_LONG);
            } else {
                mNeedSupport = true;
                if (checkLogin()) {
                    mNeedSupport = false;
                    // Removing before posting debounces taps: three taps within 400 ms leave one
                    // mSupportRunnable, run 400 ms after the last tap.
                    mHandler.removeCallbacks(mSupportRunnable);
                    mHandler.postDelayed(mSupportRunnable, DELAY_REQUEST);
                }
            }
        }
    }

    /**
     * 请求点赞.
     */
    final void requestAddSupport() {
        // Records the flag, bumps the count and the control, and tells other pages by local
        // broadcast before the request; the response comes to mOnDataReceivedListener, which
        // handles an award answer.
        if (mItem != null) {
            mSupportFlagManager.addSupported(mUserInfoManager.getNickName() + mItem.isUgc + mItem.type + mItem.typeId);
            mItem.supportNumber++;
            mItem.isSupported = true;
            mSupportCountTv.setText(String.valueOf(mItem.supportNumber));
            mSupportIfv.setText(R.string.bK);
            mSupportIfv.setTextColor(getResources().getColor(R.color.ah));

            Intent intent = new Intent("action_update_support");
            intent.putExtra("key_action", "add");
            intent.putExtra("key_type", String.valueOf(mItem.type));
            intent.putExtra("key_item_id", String.valueOf(mItem.typeId));
            WBBroadcastManager.sendLocalBroadcast(intent);

            WbMsgSupportReq msgReq = new WbMsgSupportReq();
            msgReq.isUgc = mItem.isUgc;
            msgReq.type = mItem.type;
            msgReq.typeId = mItem.typeId;
            SupportHelper helper = new SupportHelper(msgReq);
            helper.setListener(mOnDataReceivedListener);
            new ApiHandler().sendAsync("requestSupport", helper);
        }
    }

    /**
     * 收藏操作.
     */
    final void favorite() {
        // Same debounce and login-replay pattern as support(), but mFavoriteRunnable toggles
        // rather than only adding.
        if (mItem != null) {
            if (!NetWorkUtils.isNetworkConnected(WBApplication.getAppContext())) {
                UiUtils.showToast(this, R.string.dG, Toast.LENGTH_LONG);
            } else {
                mNeedFavorite = true;
                if (checkLogin()) {
                    mNeedFavorite = false;
                    mHandler.removeCallbacks(mFavoriteRunnable);
                    mHandler.postDelayed(mFavoriteRunnable, DELAY_REQUEST);
                }
            }
        }
    }

    /**
     * 请求收藏.
     */
    final void requestAddFavorite() {
        // Local state, control text and the "add" broadcast change before the request; the
        // response goes to mOnDataReceivedListener.
        if (mItem != null) {
            mFavoritesFlagManager.addFavorite(mUserInfoManager.getNickName() + mItem.isUgc + mItem.type + mItem.typeId);
            mItem.isCollected = true;
            this.mFavoritesIfv.setText(R.string.aU);
            mFavoritesIfv.setTextColor(getResources().getColor(R.color.bY));

            Intent intent = new Intent("action_update_favorites");
            intent.putExtra("key_action", "add");
            intent.putExtra("key_type", String.valueOf(mItem.type));
            intent.putExtra("key_item_id", String.valueOf(mItem.typeId));
            WBBroadcastManager.sendLocalBroadcast(intent);

            WbMsgAddFavoritesItemReq msgReq = new WbMsgAddFavoritesItemReq();
            msgReq.isUgc = mItem.isUgc;
            msgReq.type = mItem.type;
            msgReq.typeId = mItem.typeId;
            AddFavoritesItemHelper helper = new AddFavoritesItemHelper(msgReq);
            helper.setListener(mOnDataReceivedListener);
            new ApiHandler().sendAsync("requestAddFavorites", helper);
        }
    }

    /**
     * Mirror of requestAddFavorite with action "remove"; the request has no listener attached.
     */
    final void requestDeleteFavorite() {
        if (mItem != null) {
            mFavoritesFlagManager.removeFavorite(mUserInfoManager.getNickName() + mItem.isUgc + mItem.type + mItem.typeId);
            mItem.isCollected = false;
            this.mFavoritesIfv.setText(R.string.aR);
            mFavoritesIfv.setTextColor(getResources().getColor(R.color.e));

            Intent intent = new Intent("action_update_favorites");
            intent.putExtra("key_action", "remove");
            intent.putExtra("key_type", String.valueOf(mItem.type));
            intent.putExtra("key_item_id", String.valueOf(mItem.typeId));
            WBBroadcastManager.sendLocalBroadcast(intent);

            WbMsgDelFavoritesItemReq msgReq = new WbMsgDelFavoritesItemReq();
            msgReq.isUgc = mItem.isUgc;
            msgReq.type = mItem.type;
            msgReq.typeId = mItem.typeId;
            new ApiHandler().sendAsync("requestDeleteFavorite", new DelFavoritesItemHelper(msgReq));
        }
    }

    /**
     * A null item fails; a GoodsItem with auditState 2 toasts and fails; every other item passes.
     */
    private boolean isAuditOk() {
        if (mItem == null) {
            return false;
        } else if (mItem instanceof GoodsItem) {
            GoodsItem item = (GoodsItem) mItem;
            // 2: 审核未通过
            if (item.auditState == 2) {
                UiUtils.showToast(this, "您的装备没有通过审核", Toast.LENGTH_LONG);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * 分享操作.
     */
    final void share() {
        // Requires a passing audit and a non-blank htmlUrl; Share is created on first use and
        // reused for later shares on this page.
        if (isAuditOk() && mItem != null && !StringUtil.isBlank(mItem.htmlUrl)) {
            if (mShare == null) {
                mShare = new Share(this);
            }
            mShare.setPageName(getPageName());
            // 构造分享信息
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.title = mItem.title;
            shareInfo.description = mItem.introduction;
            shareInfo.url = mItem.htmlUrl;
            shareInfo.imageUrl = UrlUtils.getCdnUrl(mItem.coverPicUrl, UrlUtils.IMG_SIZE.SIZE_20000x700);
            // The thumbnail comes from the header cover when one exists, else from the hidden UGC
            // image view; with neither, none is set.
            if (mCoverIv != null) {
                shareInfo.thumb = Utils.convertDrawable(mCoverIv.getDrawable());
            } else if (mUgcShareImageView != null) {
                shareInfo.thumb = Utils.convertDrawable(mUgcShareImageView.getDrawable());
            }

            // The click origin joins the ids with underscores, e.g. isUgc 1, type 0, typeId 42
            // give "1_0_42".
            String clickFrom = mItem.isUgc + "_" + mItem.type
                    + "_" + mItem.typeId;
            mShare.sendShare(shareInfo, clickFrom);
        }
    }

    /**
     * 去网页商店购物.
     */
    private void buy() {
        // Only GoodsItem and FavoritesItem carry a fromUrl; other items or a blank URL give the
        // invalid-address toast, and a valid URL also needs login before the web page opens.
        if (mItem != null) {
            String fromUrl = null;
            if (mItem instanceof GoodsItem) {
                GoodsItem goodsItem = (GoodsItem) mItem;
                fromUrl = goodsItem.fromUrl;
            } else if (mItem instanceof FavoritesItem) {
                FavoritesItem item = (FavoritesItem) mItem;
                fromUrl = item.fromUrl;
            }
            if (StringUtil.isBlank(fromUrl)) {
                UiUtils.showToast(this, "无效的购买地址", Toast.LENGTH_LONG);
            } else {
                if (checkLogin()) {
                    WBWebviewActivity.gotoPage(this, fromUrl, "商品详情");
                }
            }
        }
    }

    private void playVideo() {
        // Needs a video item and a positive mVideoId, which only arrives through the detail
        // content callback.
        if (mItem != null && mItem.isVideo() && mVideoId > 0) {
            VideoPlayerActivity
                    .gotoPlayVideo(this, mVideoId, mItem.title, mItem.type, mItem.typeId);
        }
    }

    /**
     * 请求关注.
     */
    private void requestAttention() {
        // Follows the item's author by userName; the result goes to
        // mOnAttentionDataReceivedListener.
        if (mItem != null) {
            WbMsgAttentionReq msgReq = new WbMsgAttentionReq();
            msgReq.userName = mItem.userName;
            AttentionHelper helper = new AttentionHelper(msgReq);
            helper.setListener(mOnAttentionDataReceivedListener);
            new ApiHandler().sendAsync("requestAttention", helper);
        }
    }

    /**
     * 请求点赞人列表.
     */
    private void requestSupportUserList() {
        // Asks for the first page of 8 supporters; errors and empty responses are ignored, leaving
        // the grid hidden.
        if (mItem != null) {
            WbMsgGetSupportListReq msgReq = new WbMsgGetSupportListReq();
            msgReq.pageIndex = 0;
            msgReq.pageSize = 8;
            msgReq.isUgc = mItem.isUgc;
            msgReq.type = mItem.type;
            msgReq.typeId = mItem.typeId;
            GetSupportListHelper helper = new GetSupportListHelper(msgReq);
            helper.setListener(new OnDataReceivedListener() {

                @Override
                public void onDataReceived(int errorId, int reason, Object... datas) {
                    if (errorId == 0) {
                        if (datas != null && datas.length > 0) {
                            // The list is stored before hopping to the UI thread, where
                            // updateSupportView reads it.
                            mSupportUserItems = (List<WbMsgSupportUserItemDO>) datas[0];
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // 刷新点赞人列表
                                    updateSupportView();
                                }
                            });
                        }
                    }
                }

            });
            new ApiHandler().sendAsync("requestGetSupportList", helper);
        }
    }

    /**
     * Fetches the item for an outside launch; the callback ignores results once the page is
     * finishing, and an error or empty response goes to message 102.
     */
    private void requestPushDetail(int isUgc, final int type, long typeId) {
        WbMsgDetailReq msgReq = new WbMsgDetailReq();
        msgReq.isUgc = isUgc;
        msgReq.type = type;
        msgReq.typeId = typeId;

        GetPushDetailHelper helper = new GetPushDetailHelper(msgReq);
        helper.setListener(new OnDataReceivedListener() {

            @Override
            public void onDataReceived(int errorId, int reason, Object... datas) {
                if (!DetailActivity.this.isFinishing()) {
                    if (errorId != 0) {
                        processMessage(102);
                    } else {
                        if (datas != null && datas.length > 0) {
                            WbMsgCommonItemDO item = (WbMsgCommonItemDO) datas[0];
                            // 按类型构造mItem
                            if (item.type == 0) {
                                mItem = new GoodsItem(item);
                            } else if (item.type == 1) {
                                mItem = new InformationItem(item);
                            } else if (item.type == 5) {
                                mItem = new TalkItem(item);
                            } else {
                                // Other types, such as the KOL type 7, take the plain item.
                                mItem = new BaseItem(item);
                            }

                            if (mItem != null) {
                                final WbMsgCommonItemDO entity = item;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // init() runs on the UI thread and takes the new mItem as
                                        // this page's own item.
                                        init();

                                        // For from "issue" with a shareable URL the share tips
                                        // dialog opens 800 ms later through mHandler.
                                        if ("issue".equals(mFrom) 
                                                && mItem != null && !StringUtil.isBlank(mItem.htmlUrl)) {
                                            // 弹出分享框
                                            mHandler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    showShareTipsDialog();
                                                }
                                            }, 800);
                                        }

                                        // Uses the requested type, not the returned one; failures
                                        // while sending are logged and swallowed.
                                        if ("issue".equals(mFrom)
                                                && type == 0) {
                                            try {
                                                // 插入点数据
                                                Intent intent = new Intent(
                                                        "action_add_ugc_mock_data");
                                                intent.putExtra("key_content", entity);
                                                WBBroadcastManager.sendLocalBroadcast(intent);
                                            } catch (Throwable t) {
                                                WBLog.logException(t);
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            processMessage(102);
                        }
                    }
                }
            }
        });
        new ApiHandler().sendAsync("requestPushDetail", helper);
    }

    /**
     * Asks for the first 3 hot comments; also called from mUpdateCommentCountReceiver to refresh
     * the footer.
     */
    final void requestCommentList(int isUgc, int type, long typeId) {
        WbMsgCommentListReq msgReq = new WbMsgCommentListReq();
        msgReq.pageIndex = 0;
        msgReq.pageSize = 3;
        msgReq.isUgc = isUgc;
        msgReq.type = type;
        msgReq.typeId = typeId;
        GetHotCommentListHelper helper = new GetHotCommentListHelper(msgReq);
        helper.setListener(mOnCommentListDataReceivedListener);
        new ApiHandler().sendAsync("requestGetHotCommentListHelper", helper);
    }

    /**
     * Fetches vote detail for the item; mOnTalkDataReceivedListener stores it and redraws the vote
     * footer.
     */
    private void requestTalkDetail(long typeId) {
        WbMsgTalkTopicDetailReq msgReq = new WbMsgTalkTopicDetailReq();
        msgReq.typeId = typeId;
        GetTalkDetailHelper helper = new GetTalkDetailHelper(msgReq);
        helper.setListener(mOnTalkDataReceivedListener);
        new ApiHandler().sendAsync("requestGetTalkDetail", helper);
    }
    
    private Runnable mSupportRunnable = new Runnable() {
        @Override
        public void run() {
            // The toast shows on every run, but the request is only sent when the item is not yet
            // supported, so support can be added here but never removed.
            if (mItem != null) {
                UiUtils.showToast(DetailActivity.this, DetailActivity.this.getString(R.string.dH),
                        2);
                if (!mItem.isSupported) {
                    requestAddSupport();
                }
            }
        }
    };

    private Runnable mFavoriteRunnable = new Runnable() {
        @Override
        public void run() {
            // Toggles by the current flag: a collected item is removed, otherwise added, each with
            // its own success toast first.
            if (mItem != null) {
                if (mItem.isCollected) {
                    UiUtils.showToast(DetailActivity.this, R.string.dv, UiUtils.TOAST_SUCCESS);               
                    requestDeleteFavorite();
                } else {
                    UiUtils.showToast(DetailActivity.this, R.string.z, UiUtils.TOAST_SUCCESS);
                    requestAddFavorite();
                }
            }
        }
    };

    /**
     * 详情数据回调：内容返回时记录视频id并显示播放按钮，奖励返回时提示奖励.
     */
    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(final int errorId, int reason, Object... datas) {
            // The do-while(false) lets the error and empty-data checks leave early with break.
            do {
                if (errorId != 0) {
                    break;
                }
                if (datas == null || datas.length <= 0) {
                    break;
                }
                final Object obj = datas[0];
                // A content item records the video id and marks the item as video before showing
                // the play control; an award object shows the award reminder; other payloads are
                // ignored.
                if (obj instanceof DetailContentItem) {
                    DetailContentItem dataItem = (DetailContentItem) obj;
                    mVideoId = dataItem.videoMediaId;
                    if (mItem != null) {
                        mItem.videoFlag = 1;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setVideoIconVisible();
                            }
                        });
                    }
                } else if (obj instanceof WbMsgAwardDO) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            WbMsgAwardDO item = (WbMsgAwardDO) obj;
                            AwardRemindManager manager = new AwardRemindManager();
                            manager.showAwardRemind(DetailActivity.this, item);
                        }
                    });
                }
            } while (false);
        }
    };
    
    private OnDataReceivedListener mOnCommentListDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(final int code, int reason, final Object... datas) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The old list is cleared first, so a failed response leaves an empty list and
                    // the footer hides.
                    if (mCommentItems != null) {
                        mCommentItems.clear();
                    }
                    if (code == 0 && datas != null && datas.length > 0) {
                        Object obj = datas[0];
                        if (obj instanceof List) {
                            mCommentItems = (List<CommentItem>) obj;
                        }
                    }
                    updateFooterCommentListView(mCommentItems);
                }
            });
        }
    };

    /**
     * 监听登录操作广播，登录成功之后进行点赞或者收藏操作.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String resultAction = intent.getStringExtra("action");
            // Only the "login_success" result replays pending actions; support() and favorite()
            // run their checks again, including network and login.
            if ("login_success".equals(resultAction)) {
                // 登录成功
                if (mNeedSupport) {
                    // 点赞
                    support();
                }
                if (mNeedFavorite) {
                    // 收藏
                    favorite();
                }
            } else {
                // 取消登录或者登录出错
                mNeedSupport = false;
                mNeedFavorite = false;
            }
        }
    };

    /** 关注请求回调，成功后发送关注广播. */
    private OnDataReceivedListener mOnAttentionDataReceivedListener = new OnDataReceivedListener() {

        @Override
        public void onDataReceived(final int errorId, final int reason, Object... datas) {
            // Ignored once the page is finishing; on success the "action_attention" broadcast also
            // reaches this page's mAttentionReceiver, which hides the attention control.
            if (!DetailActivity.this.isFinishing() && mItem != null) {
                if (errorId == 0) {
                    // 关注的广播
                    Intent intent = new Intent("action_attention");
                    intent.putExtra("key_username", mItem.userName);
                    intent.putExtra("key_action", "add");
                    WBBroadcastManager.sendLocalBroadcast(intent);
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (errorId == 0) {
                            UiUtils.showToast(DetailActivity.this, R.string.J, UiUtils.TOAST_SUCCESS);
                        } else {
                            // 失败
                            ApiErrToast.showApiError(DetailActivity.this, reason);
                        }
                    }
                });

            }
        }
    };

    /** 监听添加评论操作，更新评论数和评论列表. */
    private BroadcastReceiver mUpdateCommentCountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The bottom counter rises only when the broadcast's type and id match this item, but
            // the hot comments are refetched for any broadcast with both extras set.
            if (mItem != null && mCommentTv != null) {
                String type = intent.getStringExtra("key_type");
                String itemId = intent.getStringExtra("key_item_id");
                if (!StringUtil.isBlank(type) && !StringUtil.isBlank(itemId)) {
                    // 添加评论
                    if (type.equals(String.valueOf(mItem.type))
                            && itemId.equals(String.valueOf(mItem.typeId))) {
                        mCommentCount++;
                        mCommentTv.setText(String.valueOf(mCommentCount));
                    }
                    
                    // 调用接口
                    requestCommentList(mItem.isUgc, mItem.type, mItem.typeId);
                }
            }
        }
    };


    private View.OnClickListener mOnCommentAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The position comes from the view's ob tag and indexes mCommentItems, the list last
            // drawn into the footer.
            if (mCommentItems != null) {
                Object obj = view.getTag(R.id.ob);
                if (obj != null) {
                    int position = (Integer) obj;
                    final CommentItem item = mCommentItems.get(position);
                    processMessage(1001, item, position);
                }
            }
        }
    };

    /**
     * 监听关注操作广播，同一用户时更新关注状态，并刷新关注按钮.
     */
    private BroadcastReceiver mAttentionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras must be non-blank; the flag changes only for this item's author and
            // "add" or "cancel", then the control's visibility is refreshed from the flag.
            if (mItem != null) {
                String userName = intent.getStringExtra("key_username");
                String action = intent.getStringExtra("key_action");
                if (!StringUtil.isBlank(userName) && !StringUtil.isBlank(action)) {
                    // 关注
                    if (userName.equals(mItem.userName)) {
                        if ("add".equals(action)) {
                            mItem.isAttention = 1;
                        } else if ("cancel".equals(action)) {
                            mItem.isAttention = 0;
                        }
                    }
                    updateAttentionBtnVisible();
                }
            }
        }
    };
    
    private OnDataReceivedListener mOnTalkDataReceivedListener =  new OnDataReceivedListener() {

        @Override
        public void onDataReceived(int code, int reason, Object... datas) {
            // A non-matching payload type makes the cast throw, which is swallowed and leaves the
            // vote footer unchanged.
            if (!DetailActivity.this.isFinishing()) {
                if (code == 0 && datas != null && datas.length > 0) {
                    try {
                        mTalkTopicDetail = (TalkTopicDetail) datas[0];
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // 更新要不要装备
                                updateFooterTalkView();
                            }
                        });
                    } catch (Throwable t) {
                    }
                }
            }
        }  
    };
    
    final void showShareTipsDialog() {
        // The dialog cannot be dismissed by an outside touch; each button logs "shareChoice" with
        // index 0 for the negative and 1 for the positive button, and only the positive one calls
        // share().
        final CustomDialog dialog = new CustomDialog.Builder(this).setTitle("温馨提示")
                .setMessage("写的真棒，分享给朋友们晒一下吧！还可以得到金币噢！")
                .setNegativeButton("写的不好", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("index", String.valueOf(0));
                        StaUtils.trackPageEventWithParams(getPageName(), "shareChoice", params);
                    }

                }).setPositiveButton("马上去", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("index", String.valueOf(1));
                        StaUtils.trackPageEventWithParams(getPageName(), "shareChoice", params);
                        share();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
