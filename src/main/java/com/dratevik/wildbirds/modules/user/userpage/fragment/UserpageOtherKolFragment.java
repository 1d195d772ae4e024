/*
 * Builds the profile page for a featured user ("达人"): a header from a simple-info controller above
 * a scroll view, with a four-page ViewPager and a matching tab bar. onCreate reads the user item
 * from the arguments set by newInstance, or finishes the host activity when it is absent. Swipes
 * and tab taps both pass through pageChangeListener, which records currentPage, posts
 * MSG_PAGE_CHANGED so the SafeHandler callback selects the tab, and moves the scroll view with
 * scrollToTab. onDestroy releases the four page controllers, the header controller, the pager
 * listeners and the handler, skipping any that were never created.
 */
package com.dratevik.wildbirds.modules.user.userpage.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.CommonDefine;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.modules.user.userpage.controller.UserpageKolController;
import com.dratevik.wildbirds.modules.user.userpage.controller.UserpagePassedController;
import com.dratevik.wildbirds.modules.user.userpage.controller.UserpagePhotoController;
import com.dratevik.wildbirds.modules.user.userpage.controller.UserpageSimpleInfoController;
import com.dratevik.wildbirds.modules.user.userpage.controller.UserpageTimelineController;
import com.dratevik.wildbirds.modules.user.userpage.view.UserpagePagerAdapter;
import com.dratevik.wildbirds.ui.svls.SvlsScrollView;
import com.dratevik.wildbirds.ui.svls.SvlsViewPager;
import com.dratevik.wildbirds.ui.svls.impl.ISvlsViewPagerSubView;
import com.dratevik.wildbirds.ui.view.TabNavigationView;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 达人的个人资料Fragment
 */
public class UserpageOtherKolFragment extends BaseFragment {
    // tab
    public static final int TAB_INFO = 0; // 个人秀
    public static final int TAB_KOL = 1; // 达人堂
    public static final int TAB_RESUME = 2; // 个人履历
    /**
     * The four constants are page indices and scroll-view tab indices at once, in the order
     * createSubViews adds pages: passed, kol, timeline, photo. Adding or reordering a page means
     * changing this list, createSubViews, the tab titles and scrollToTab together.
     */
    public static final int TAB_PHOTO = 3; // 个人相片

    // 页面的滚动view
    private SvlsScrollView scrollView;
    SvlsViewPager viewPager;
    private UserpagePagerAdapter pagerAdapter;
    /**
     * Holds the adapter's pages, filled once by loadPages.
     */
    private List<ISvlsViewPagerSubView> subViews;
    TabNavigationView tabNavigationView;
    private UserpageSimpleInfoController simpleInfoController;
    private UserpagePassedController passedController;
    private UserpageKolController kolController;
    private UserpageTimelineController timelineController;
    private UserpagePhotoController photoController;
    // 当前页
    int currentPage;

    private String pageName;
    private WbMsgUserItemDO userItem;

    /**
     * 构造一个Fragment
     */
    public static UserpageOtherKolFragment newInstance(String pageName, WbMsgUserItemDO userItem) {
        // Must be the only way to create the fragment, because onCreate uses getArguments()
        // without a null check.
        Bundle args = new Bundle();
        args.putString(KEY_PAGE_NAME, pageName);
        args.putSerializable(KEY_USER_ITEM, userItem);
        UserpageOtherKolFragment fragment = new UserpageOtherKolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "Page_Page";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        pageName = bundle.getString(KEY_PAGE_NAME);
        userItem = (WbMsgUserItemDO) bundle.getSerializable(KEY_USER_ITEM);

        // 参数有问题直接关闭
        if (userItem == null) {
            // When the user item is missing, no controller is created, and later methods depend on
            // those fields staying null.
            getActivity().finish();
        } else {
            // 初始化简单信息视图
            simpleInfoController = new UserpageSimpleInfoController(getActivity(), this, userItem);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated before the user-item check. Without an item, the bare layout is
        // returned with no header, pages or tabs attached while the activity finishes.
        View fragmentView = inflater.inflate(R.layout.fragment_userpage_other, container, false);
        if (userItem == null) {
            return fragmentView;
        }

        // setupViews has to come first: loadPages needs the adapter, pager and scroll view it
        // assigns.
        setupViews(fragmentView);
        loadPages();
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every controller is checked for null, since all stay unset when the user item was
        // missing.
        if (simpleInfoController != null) {
            simpleInfoController.onDestroy();
        }

        if (passedController != null) {
            passedController.onDestroy();
        }

        if (kolController != null) {
            kolController.onDestroy();
        }

        if (timelineController != null) {
            // The timeline controller is freed through release() rather than onDestroy.
            timelineController.release();
        }

        if (photoController != null) {
            photoController.onDestroy();
        }

        if (viewPager != null) {
            // Stops page events from reaching updateCurrentPage once teardown has begun.
            viewPager.clearOnPageChangeListeners();
        }

        if (handler != null) {
            handler.destroy();
        }
    }

    private void setupViews(View fragmentView) {
        // simpleInfoController must already exist from onCreate. scrollView is assigned before
        // setupViewPager links it to the pager, and before createSubViews hands it to the
        // controllers.
        addSimpleInfoView(fragmentView);
        setupScrollView(fragmentView);
        setupViewPager(fragmentView);
        setupTabs(fragmentView);
    }

    private void addSimpleInfoView(View fragmentView) {
        FrameLayout topParent = (FrameLayout) fragmentView.findViewById(R.id.userpage_top_container);
        topParent.addView(simpleInfoController.getContentView());
    }

    private void setupScrollView(View fragmentView) {
        scrollView = (SvlsScrollView) fragmentView.findViewById(R.id.userpage_scroll_view);
        // This page uses a 174 dp offset in place of 146. For example, screenHeight 1920 with
        // offsets of 348 px and 16 px caps the upward scroll at 2284.
        int maxScrollUp = CommonDefine.screenHeight + UiUtils.dpToPx(174.0F)
                + UiUtils.dpToPx(8.0F);
        WBLog.debug("maxScrollUp", String.valueOf(maxScrollUp));
        scrollView.setMaxScrollUp(maxScrollUp);
    }

    private void setupViewPager(View fragmentView) {
        viewPager = (SvlsViewPager) fragmentView.findViewById(R.id.userpage_view_pager);
        pagerAdapter = new UserpagePagerAdapter();
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Forwards scrolling inside the page views from the scroll view to the pager's inner
        // listener.
        scrollView.setSubviewScrollListener(viewPager.getInnerScrollListener());
        updateViewPagerLayout();
    }

    private void setupTabs(View fragmentView) {
        tabNavigationView = (TabNavigationView) fragmentView.findViewById(R.id.userpage_tab_navigation);
        List tabTitles = new ArrayList();
        tabTitles.add("个人秀");
        tabTitles.add("达人堂");
        tabTitles.add("达人履历");
        tabTitles.add("晒美照");
        int tabNum = tabTitles.size();
        // The tab bar width, the screen width less 90 dp, goes to both the view and its layout
        // params. For example, 1080 − 180 gives 900 px.
        tabNavigationView.setWidth(UiUtils.getScreenWidth() - UiUtils.dpToPx(90.0F));
        tabNavigationView.setTabTextSize(0, this.getResources().getDimensionPixelSize(R.dimen.userpage_tab_text_size));

        ViewGroup.LayoutParams vp = (ViewGroup.LayoutParams) tabNavigationView.getLayoutParams();
        vp.width = UiUtils.getScreenWidth() - UiUtils.dpToPx(90.0F);
        tabNavigationView.setLayoutParams(vp);

        // The full four-title list becomes the tab array, so tab positions 0 to 3 equal the page
        // indices.
        tabNavigationView.setTabContent((String[]) tabTitles.subList(0, tabNum).toArray(new String[tabNum]));
        tabNavigationView.setTabNavigationItemClickListener(tabClickListener);
    }

    private void updateViewPagerLayout() {
        // The pager height is the screen height less the status, title and tab bars. For example,
        // 1920 − 50 − 96 − 88 gives 1686 px.
        int viewPagerHeight = UiUtils.getScreenHeight() - UiUtils.getStatusBarHeight()
                - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                - getResources().getDimensionPixelSize(R.dimen.userpage_tab_bar_height);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewPagerHeight);
        viewPager.setLayoutParams(vp);
    }

    private void loadPages() {
        subViews = createSubViews();
        pagerAdapter.setViews(subViews);
        viewPager.setAdapter(pagerAdapter);
        // Page 0 is selected explicitly, so the tab bar and scroll view match the pager once the
        // adapter is attached.
        updateCurrentPage(0);
        scrollToTab(0);
    }

    private List<ISvlsViewPagerSubView> createSubViews() {
        List<ISvlsViewPagerSubView> views = new ArrayList<>();
        // Each controller is created in page order, given this fragment as parent and scrollView
        // as inner scroll listener, then its view is appended.
        passedController = new UserpagePassedController(getActivity(), userItem.userName);
        passedController.setParentController(this);
        passedController.setInnerScrollListener(scrollView);
        views.add(passedController.getView());

        kolController = new UserpageKolController(getActivity(), userItem.userName);
        kolController.setParentController(this);
        kolController.setInnerScrollListener(scrollView);
        views.add(kolController.getView());

        timelineController = new UserpageTimelineController(getActivity(), userItem.userName);
        // The timeline page is added from getSubView() without the setParentController and
        // setInnerScrollListener calls the other pages receive.
        views.add(timelineController.getSubView());

        photoController = new UserpagePhotoController(getActivity(), userItem.userName);
        photoController.setParentController(this);
        photoController.setInnerScrollListener(scrollView);
        views.add(photoController.getView());

        return views;
    }

    /**
     * 页面滚动监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Called for both swipes and setCurrentItem, so every page change updates currentPage,
            // the tab highlight and the scroll view.
            updateCurrentPage(position);
            scrollToTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // 切换tab
    private TabNavigationView.TabNavigationItemClickListener tabClickListener = new TabNavigationView.TabNavigationItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Taps on the tab already shown are ignored. For other tabs, the pager move is
            // reported back through pageChangeListener.
            if (currentPage != position) {
                viewPager.setCurrentItem(position);
                currentPage = position;
            }
        }
    };

    /**
     * 内部系统消息
     */
    private final static int MSG_PAGE_CHANGED = 1;

    private SafeHandler handler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean consumed = true;
            // MSG_PAGE_CHANGED selects the tab at arg2 and returns true. Any other message returns
            // false.
            switch (msg.what) {
                case MSG_PAGE_CHANGED:
                    int oldPage = msg.arg1;
                    int newPage = msg.arg2;

                    tabNavigationView.setSelected(newPage);
                    break;
                default:
                    consumed = false;
                    break;
            }

            return consumed;
        }
    });

    /**
     * 更新当前页面，发通知给Handler
     */
    private void updateCurrentPage(int page) {
        // The old page is saved in arg1 before currentPage changes, and the new page goes in arg2.
        // Message.obtain reuses a pooled message.
        int oldPage = currentPage;
        currentPage = page;
        Message m = Message.obtain();
        m.arg1 = oldPage;
        m.arg2 = page;
        m.what = MSG_PAGE_CHANGED;
        handler.sendMessage(m);
    }

    /**
     * 把代理view滚动滚动到指定的Tab处
     */
    private void scrollToTab(int currentPage) {
        // Each of the four indices gets list mode and the matching tab; any other value does
        // nothing. The parameter hides the currentPage field.
        switch (currentPage) {
            case TAB_INFO:
                scrollView.switchToListModel(true);
                scrollView.tabAt(0);
                break;
            case TAB_KOL:
                scrollView.switchToListModel(true);
                scrollView.tabAt(1);
                break;
            case TAB_RESUME:
                scrollView.switchToListModel(true);
                scrollView.tabAt(2);
                break;
            case TAB_PHOTO:
                scrollView.switchToListModel(true);
                scrollView.tabAt(3);
                break;
        }
    }

    // param
    private static final String KEY_PAGE_NAME = "key_page_name";
    private static final String KEY_USER_ITEM = "key_user_item";
}
