/*
 * Builds the page for one WbMsgUserItemDO with five tabbed sub-pages: a header from
 * UserpageSimpleInfoController sits in an SvlsScrollView, and below it an SvlsViewPager holds the
 * pages made by the passed, kol, not-passed, timeline and photo controllers, with a
 * TabNavigationView above them. onCreate reads what newInstance stored; onCreateView wires the
 * scroll view, the pager and the tabs, then fills the pager. The timeline page is set up
 * differently from the others: it gets no parent or scroll listener, supplies its view through
 * getSubView and is freed through release. Page selection always passes through onPageSelected,
 * which updates currentTab, posts a highlight message and moves the scroll view.
 */
package com.dratevik.wildbirds.modules.user.userpage.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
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
import com.dratevik.wildbirds.modules.user.userpage.controller.UserpageNotPassedController;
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

public class UserpageSelfKolFragment extends BaseFragment {

    /**
     * These five indexes are at once pager positions, tab-strip positions and tabAt arguments, so
     * they must follow the order of the views in createSubPages and of the labels in initTabs.
     */
    public static final int TAB_PERSONAL = 0; // 个人秀
    public static final int TAB_KOL_HALL = 1; // 达人堂
    public static final int TAB_UNPUBLISHED = 2; // 未发布
    public static final int TAB_KOL_RESUME = 3; // 达人履历
    public static final int TAB_PHOTO = 4; // 晒美照

    private static final String KEY_PAGE_NAME = "key_page_name";
    private static final String KEY_USER_ITEM = "key_user_item";
    private static final int MSG_TAB_SELECTED = 1;

    private String pageName;
    private WbMsgUserItemDO userItem;
    private SvlsScrollView scrollView;
    SvlsViewPager viewPager;
    TabNavigationView tabNavigation;

    private UserpageSimpleInfoController simpleInfoController;
    private UserpagePagerAdapter pagerAdapter;
    private UserpagePassedController passedController;
    private UserpageKolController kolController;
    private UserpageTimelineController timelineController;
    private UserpageNotPassedController notPassedController;
    private UserpagePhotoController photoController;

    private List<ISvlsViewPagerSubView> subPages;
    /**
     * Starts at 0 (TAB_PERSONAL); notifyTabChanged and tab clicks keep it equal to the page shown,
     * and tabClickListener uses it to skip repeat clicks.
     */
    int currentTab;


    /**
     * The arguments bundle is required: onCreate calls getArguments with no null check.
     * putSerializable accepts the item only because WbMsgUserItemDO is Serializable.
     */
    public static UserpageSelfKolFragment newInstance(String pageName, WbMsgUserItemDO userItem) {
        Bundle b = new Bundle();
        b.putString(KEY_PAGE_NAME, pageName);
        b.putSerializable(KEY_USER_ITEM, userItem);
        UserpageSelfKolFragment f = new UserpageSelfKolFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public String getPageName() {
        return "Page_Page";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        pageName = b.getString(KEY_PAGE_NAME);
        userItem = (WbMsgUserItemDO) b.getSerializable(KEY_USER_ITEM);
        // A missing item finishes the activity and leaves simpleInfoController null, which
        // onCreateView tests before building anything.
        if (userItem == null) {
            getActivity().finish();
        } else {
            simpleInfoController = new UserpageSimpleInfoController(getActivity(), this, userItem);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (userItem == null) {
            // The hosting activity is already finishing, so no view is built.
            return null;
        }
        // The view is not attached to container here; the returned view is attached by the
        // fragment manager.
        View v = inflater.inflate(R.layout.dJ, container, false);
        // initViews has to run before setupPages, which needs pagerAdapter, viewPager and
        // scrollView.
        initViews(v);
        setupPages();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each field is null-checked because, with no user item, onCreateView returned before any
        // controller or the pager was created.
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
            // The timeline controller is released through release, not onDestroy, matching how it
            // is set up apart from the others in createSubPages.
            timelineController.release();
        }
        if (notPassedController != null) {
            notPassedController.onDestroy();
        }
        if (photoController != null) {
            photoController.onDestroy();
        }
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
        if (handler != null) {
            handler.destroy();
        }
    }

    // ---------------------- View相关初始化 ----------------------
    private void initViews(View v) {
        addSimpleInfoView(v);
        // initScrollView comes before initViewPager, because initViewPager gives scrollView the
        // pager's inner scroll listener.
        initScrollView(v);
        initViewPager(v);
        initTabs(v);
    }

    private void addSimpleInfoView(View v) {
        ((FrameLayout) v.findViewById(R.id.rn)).addView(simpleInfoController.getContentView());
    }

    private void initScrollView(View v) {
        scrollView = (SvlsScrollView) v.findViewById(R.id.ag);
        // The scroll limit uses 140 dp where the three-tab page uses 112; for example, a 1280 px
        // screen with 280 px and 16 px from the two conversions gives 1576.
        int maxScrollUp = CommonDefine.screenHeight
                + UiUtils.dpToPx(140.0F)
                + UiUtils.dpToPx(8.0F);

        WBLog.debug("maxScrollUp", String.valueOf(maxScrollUp));

        scrollView.setMaxScrollUp(maxScrollUp);

    }

    private void initViewPager(View v) {
        viewPager = (SvlsViewPager) v.findViewById(R.id.nO);
        pagerAdapter = new UserpagePagerAdapter();

        viewPager.addOnPageChangeListener(pageChangeListener);

        // The reverse link is made in createSubPages, where most sub-page controllers get
        // scrollView as their inner scroll listener; the timeline page does not.
        scrollView.setSubviewScrollListener(viewPager.getInnerScrollListener()); // 滑动事件传递给子View

        setupViewPagerLayout();
    }

    private void initTabs(View v) {
        tabNavigation = (TabNavigationView) v.findViewById(R.id.nW);

        // content
        String[] tabs;
        {
            List<String> list = new ArrayList<>();
            // These labels are positions 0 to 4 and must line up with TAB_PERSONAL through
            // TAB_PHOTO; subList(0, length) below copies all of them.
            list.add("个人秀");
            list.add("达人堂");
            list.add("未发布");
            list.add("达人履历");
            list.add("晒美照");
            int length = list.size();
            tabs = list.subList(0, length).toArray(new String[length]);
        }

        // ui
        int tabsWidth = UiUtils.getScreenWidth() - UiUtils.dpToPx(60.0F);
        // The strip width is the screen width less 60 dp, leaving more room for five labels; on a
        // 1080 px screen where 60 dp is 180 px, it is 900 px.
        tabNavigation.setWidth(tabsWidth);
        tabNavigation.setTabTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bt));
        // The layout params are non-null because the view was inflated inside a parent, and
        // setting their width fixes the strip's measured width as well.
        ViewGroup.LayoutParams params = tabNavigation.getLayoutParams();
        params.width = tabsWidth;
        tabNavigation.setLayoutParams(params);

        // apply
        tabNavigation.setTabContent(tabs);
        tabNavigation.setTabNavigationItemClickListener(tabClickListener);
    }

    private void setupViewPagerLayout() {
        int screenHeight = UiUtils.getScreenHeight();
        int statusBarHeight = UiUtils.getStatusBarHeight();
        int tabsHeight = getResources().getDimensionPixelSize(R.dimen.bu);
        int parentPadding = getResources().getDimensionPixelSize(R.dimen.br);
        // The pager fills what is left below the status bar, the tab strip and the parent padding;
        // for example, 1920 - 72 - 120 - 24 gives 1704 px.
        int paramsHeight = screenHeight - statusBarHeight - tabsHeight - parentPadding;
        // The LinearLayout.LayoutParams type assumes that the pager's parent in the layout is a
        // LinearLayout.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paramsHeight));
    }

    private void setupPages() {
        subPages = createSubPages();
        pagerAdapter.setViews(subPages);

        // setAdapter does not call onPageSelected for the first page, so the start tab's highlight
        // and scroll are applied directly here.
        viewPager.setAdapter(pagerAdapter);
        // currentTab is still 0 here, so this message carries 0 as both the previous and the new
        // tab.
        notifyTabChanged(TAB_PERSONAL);
        scrollToTab(TAB_PERSONAL);
    }

    // ---------------------- Controller ----------------------
    private List<ISvlsViewPagerSubView> createSubPages() {
        // The list order is the adapter order, so TAB_KOL_HALL shows the kol controller's view and
        // TAB_KOL_RESUME shows the timeline view.
        List<ISvlsViewPagerSubView> list = new ArrayList<>();
        {
            // Each controller gets this fragment as its parent and scrollView as its inner scroll
            // listener, so its list can hand scrolling back to the outer view.
            passedController = new UserpagePassedController(getActivity(), userItem.userName);
            passedController.setParentController(this);
            passedController.setInnerScrollListener(scrollView);
            list.add(passedController.getView());
        }
        {
            kolController = new UserpageKolController(getActivity(), userItem.userName);
            kolController.setParentController(this);
            kolController.setInnerScrollListener(scrollView);
            list.add(kolController.getView());
        }
        {
            notPassedController = new UserpageNotPassedController(getActivity(), userItem.userName);
            notPassedController.setParentController(this);
            notPassedController.setInnerScrollListener(scrollView);
            list.add(notPassedController.getView());
        }
        {
            // Only getSubView is called on the timeline controller, so it gets neither a parent
            // nor scrollView as a listener.
            timelineController = new UserpageTimelineController(getActivity(), userItem.userName);
            list.add(timelineController.getSubView());
        }
        {
            photoController = new UserpagePhotoController(getActivity(), userItem.userName);
            photoController.setParentController(this);
            photoController.setInnerScrollListener(scrollView);
            list.add(photoController.getView());
        }
        return list;
    }

    // ---------------------- 事件监听 ----------------------
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Notify first, so that currentTab already holds the new position when scrollToTab
            // moves the scroll view.
            notifyTabChanged(position);
            scrollToTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private TabNavigationView.TabNavigationItemClickListener tabClickListener = new TabNavigationView.TabNavigationItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // A click on a different tab calls setCurrentItem, which makes the pager report the
            // new page to pageChangeListener; that listener updates the highlight and scroll
            // position before currentTab is assigned here.
            if (currentTab != position) {
                // UI
                viewPager.setCurrentItem(position);
                // data
                currentTab = position;
            }
        }
    };

    /**
     * The old and new tab indexes travel in arg1 and arg2, and the highlight itself is applied in
     * handleMessage.
     */
    private void notifyTabChanged(int index) {
        int prevIndex = currentTab;
        currentTab = index;

        // Message.obtain reuses a message from the shared pool rather than allocating a new one.
        Message msg = Message.obtain();
        msg.arg1 = prevIndex;
        msg.arg2 = index;
        msg.what = MSG_TAB_SELECTED;
        handler.sendMessage(msg);
    }

    private void scrollToTab(int index) {
        // Each of the five cases sets list mode with switchToListModel(true) and passes its own
        // index to tabAt; any other index leaves the scroll view as it is.
        switch (index) {
            case TAB_PERSONAL:
                scrollView.switchToListModel(true);
                scrollView.tabAt(TAB_PERSONAL);
                break;
            case TAB_KOL_HALL:
                scrollView.switchToListModel(true);
                scrollView.tabAt(TAB_KOL_HALL);
                break;
            case TAB_UNPUBLISHED:
                scrollView.switchToListModel(true);
                scrollView.tabAt(TAB_UNPUBLISHED);
                break;
            case TAB_KOL_RESUME:
                scrollView.switchToListModel(true);
                scrollView.tabAt(TAB_KOL_RESUME);
                break;
            case TAB_PHOTO:
                scrollView.switchToListModel(true);
                scrollView.tabAt(TAB_PHOTO);
                break;
            default:
                break;
        }
    }

    // ---------------------- 消息处理 ----------------------
    private SafeHandler handler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // true tells the handler the message was consumed; unknown what values return false.
            boolean ret = true;
            switch (msg.what) {
                case MSG_TAB_SELECTED:
                    int prevIndex = msg.arg1;
                    int currIndex = msg.arg2;

                    // This is safe on the first message, because setupPages sends it only after
                    // initTabs has set tabNavigation.
                    tabNavigation.setSelected(currIndex);

                    break;
                default:
                    ret = false;
                    break;
            }

            return ret;
        }
    });
}
