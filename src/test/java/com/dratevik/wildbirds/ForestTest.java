/*
 * Drives the forest tab and the screens it opens through Robolectric, one test for each of the
 * jobs F1-F6, against the server that AppHost holds. setUp makes a new AppHost for each test and
 * tearDown stops it. forestTab signs in and returns the tab only after its content has loaded, so
 * tests click on filled views. Tests click views, then check the next started intent, the screen's
 * texts or the server's JSON state, which they read under a lock on host.server.state. Helpers
 * find views by the text they show rather than by position, and until polls while moving the
 * looper clock so that loads and layout passes can finish.
 */
package com.dratevik.wildbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dratevik.wildbirds.core.resourcelocator.LauncherActivity;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.search.SearchActivity;
import com.dratevik.wildbirds.modules.search.SearchLabelActivity;
import com.dratevik.wildbirds.modules.user.kol.KolListActivity;
import com.dratevik.wildbirds.modules.user.ugc.forest.allitem.AllItemActivity;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.CategoryActivity;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.CategoryListV2Activity;
import com.dratevik.wildbirds.modules.user.ugc.geek.GeekAllItemActivity;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.stubserver.HomeApis;
import com.dratevik.wildbirds.ui.widget.FragmentTabHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Jobs F1-F6 from the forest tab: categories and recommended geeks, all geeks with follow, the category grid
 * and the lists by label, all items with sort tabs and filter, the KOL list (deep link), search and tag search.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp")
public class ForestTest {

    /**
     * The AppHost of the current test; its server field exposes the recorded API call names
     * (calls) and the JSON state that the assertions read.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(0);
        // as on a phone: lists keep no selection that takes the focus back on each layout pass
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, because JUnit runs @After methods
        // either way.
        host.stop();
    }

    /** Signs in and opens the forest tab; returns its view once categories and geeks are in. */
    private View forestTab(String mobile, String password) throws Exception {
        AppHost.signIn(mobile, password);
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Runs the queued main-thread work after the tab switch, so the tab's fragment is in place
        // before findFragmentById looks it up.
        AppHost.idle();
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.fd).getView();
        // Kestrel is a recommended geek and Optics a category (see f1), so waiting on both covers
        // both parts of the tab; a failed wait stops the test here rather than at a later, less
        // clear assertion.
        assertTrue(until(() -> AppHost.texts(tab).contains("Kestrel") && AppHost.texts(tab).contains("Optics")));
        // Drops the intents started while the tab loaded, so a test's first nextStarted returns
        // the one its own click starts.
        AppHost.dropStarted();
        return tab;
    }


    /** Opens the screen the app asked for and waits until it shows text. */
    private static Activity open(Intent intent, String text) throws Exception {
        // A null intent fails here with its own message before start is handed it.
        assertNotNull("the app opened no screen", intent);
        Activity a = AppHost.start(intent);
        // The failure message lists every text the screen shows, so a failed wait shows what was
        // there instead.
        assertTrue(text + " in " + AppHost.texts(a), until(() -> AppHost.texts(a).contains(text)));
        return a;
    }

    /** Waits for background work and lets the main looper's clock run (layout passes) until cond holds. */
    private static boolean until(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // Each poll first calls advance(20) on the main looper's clock, so posted and delayed work
        // such as layout passes runs between checks; waitFor gets a limit of 10000, and its
        // boolean is returned for the caller to assert.
        return AppHost.waitFor(() -> {
            AppHost.advance(20);
            return cond.getAsBoolean();
        }, 10000);
    }

    /** Clicks the item of an adapter view (grid or list) that shows text. */
    private static void clickItem(AdapterView<?> list, String text) {
        // Only the children laid out at this moment are searched, so an item scrolled out of view
        // is not found and the method throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (AppHost.texts(child).contains(text)) {
                // Child indexes count from the first visible row, so the adapter position adds
                // getFirstVisiblePosition: with the list scrolled to position 3, child 2 is
                // position 5. The same position gives the item id passed to performItemClick.
                int pos = list.getFirstVisiblePosition() + i;
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                // Lets the click's main-thread work run before the caller checks what it started.
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + AppHost.texts(list));
    }

    /** The row of a list showing text. */
    private static View row(ViewGroup list, String text) {
        // Checks direct children only and returns the first match, so a second row showing the
        // same text is never returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + AppHost.texts(list));
    }

    private static AbsListView list(View root) {
        // Returns null when root has no view with id hW; the cast fails if that view is not an
        // AbsListView.
        return (AbsListView) root.findViewById(R.id.hW);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException; setAccessible lets private fields such as
        // mFilterController be read.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The views under root that show text themselves. */
    private static List<View> viewsShowing(View root, String text) {
        List<View> out = new java.util.ArrayList<View>();
        // A match needs the whole text after trim: "garden" matches " garden " but not "garden
        // birds". String.valueOf turns a null text into "null".
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            out.add(root);
        }
        // Recurses depth first, so results come in tree order, with a parent's match ahead of its
        // children's.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(viewsShowing(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return out;
    }

    /** The clickable cell around the first view under root that shows text. */
    private static View cellShowing(View root, String text) {
        // get(0) throws IndexOutOfBoundsException when nothing shows the text; the walk upward
        // stops at the first clickable view, which may be the match itself.
        View cell = viewsShowing(root, text).get(0);
        while (!cell.isClickable()) {
            cell = (View) cell.getParent();
        }
        return cell;
    }

    /** The rows of the screen's lists that show text. */
    private static List<View> rowsShowing(Activity a, String text) {
        List<View> out = new java.util.ArrayList<View>();
        // Starts at the decor view, so every list in the window is searched, including the pages a
        // ViewPager keeps attached.
        collectRows(a.getWindow().getDecorView(), text, out);
        return out;
    }

    private static void collectRows(View v, String text, List<View> out) {
        // Stops at the first AbsListView on each path and checks only its direct children, so a
        // list nested inside a row is never searched on its own.
        if (v instanceof AbsListView) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (AppHost.texts(g.getChildAt(i)).contains(text)) {
                    out.add(g.getChildAt(i));
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectRows(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    private boolean collected(String user, long typeId) {
        // Locks host.server.state, the same object every state reader in both test classes locks.
        synchronized (host.server.state) {
            JsonObject item = HomeApis.findItem(host.server.state, 0, 0, typeId);
            // Looks for the quoted id inside the array's JSON text: for u1001 it searches for
            // "u1001" with its quotes, so an entry u10011 does not match.
            return item.getAsJsonArray("collectors").toString().contains("\"" + user + "\"");
        }
    }

    private boolean follows(String from, String to) {
        synchronized (host.server.state) {
            // A linear scan of the follow records that returns true on the first record whose from
            // and to both match, so duplicate records don't change the result.
            for (JsonElement e : host.server.state.list("follows")) {
                JsonObject f = e.getAsJsonObject();
                if (from.equals(f.get("from").getAsString()) && to.equals(f.get("to").getAsString())) {
                    return true;
                }
            }
            return false;
        }
    }

    /** What the latest toast (the app's CustomToast) says. */
    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Returns an empty string when no toast has been shown, so polls can call contains without
        // a null check; otherwise it returns the toast's text list as a string, such as [text].
        return t == null ? "" : AppHost.texts(t.getView()).toString();
    }

    @Test
    public void f1_forestTabShowsCategoriesAndRecommendedGeeks() throws Exception {
        View tab = forestTab("13800000001", "birds123");
        List<String> texts = AppHost.texts(tab);
        // 9 categories: 7 shown and a "more" cell; only the recommended geeks
        assertTrue(texts.containsAll(java.util.Arrays.asList("All", "Optics", "Feeders", "更多\n分类")));
        assertFalse(texts.contains("Clothing"));
        assertTrue(texts.containsAll(java.util.Arrays.asList("Kestrel", "Raptors and skies", "Official")));
        assertFalse(texts.contains("Heron"));

        // each geek is a cell holding its face, name and subtitle: a tap on the name opens the user page
        View cell = cellShowing(row((ViewGroup) list(tab), "Kestrel"), "Kestrel");
        // cellShowing walks up from the name to the first clickable ancestor; that cell must hold
        // exactly the name, the subtitle and one RoundedImageView.
        assertEquals(java.util.Arrays.asList("Kestrel", "Raptors and skies"), AppHost.texts(cell));
        assertEquals(1, AppHost.views(cell, com.dratevik.wildbirds.ui.widget.roundedimage.RoundedImageView.class).size());
        cell.performClick();
        // The extras are compared as a whole string, so u1002 only has to appear somewhere in
        // them.
        Intent page = AppHost.nextStarted(1000);
        assertEquals(UserpageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getExtras().toString(), page.getExtras().toString().contains("u1002"));
        // the title bar's search button opens the search screen
        tab.findViewById(R.id.gu).performClick();
        assertEquals(SearchActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void f2_allGeeksFollowOnceAndNotYourself() throws Exception {
        View tab = forestTab("13800000003", "birds789");
        // The click starts the all-geeks screen; open waits until Heron, who is not on the forest
        // tab (f1), is listed.
        tab.findViewById(R.id.eB).performClick();
        Activity geeks = open(AppHost.nextStarted(1000), "Heron");
        assertEquals(GeekAllItemActivity.class, geeks.getClass());
        ViewGroup list = list(geeks.findViewById(android.R.id.content));
        assertTrue(AppHost.texts(list).containsAll(java.util.Arrays.asList("Kestrel", "Official", "关注0  粉丝1")));

        // follow Kestrel: stored by the server, the row's button goes
        View kestrel = row(list, "Kestrel");
        assertEquals(View.VISIBLE, kestrel.findViewById(R.id.eC).getVisibility());
        kestrel.findViewById(R.id.eC).performClick();
        // Two waits: first the server's follow record, then the row's eC view gone. row is called
        // again inside the lambda because the list may rebind its rows after the change.
        assertTrue(until(() -> follows("u1003", "u1002")));
        assertTrue(until(() -> row(list, "Kestrel").findViewById(R.id.eC).getVisibility() == View.GONE));
        assertTrue(toast(), toast().contains("关注成功"));

        // following yourself is refused: nothing stored, the button stays
        row(list, "Official").findViewById(R.id.eC).performClick();
        // Waits on the toast alone; the next assertions check that no u1003-to-u1003 record was
        // stored and that the button stayed.
        assertTrue(until(() -> toast().contains("不能关注您自己哦")));
        assertFalse(follows("u1003", "u1003"));
        assertEquals(View.VISIBLE, row(list, "Official").findViewById(R.id.eC).getVisibility());

        // a geek's pick opens its detail
        AppHost.dropStarted();
        row(list, "Kestrel").findViewById(R.id.eH).performClick();
        Intent detail = AppHost.nextStarted(1000);
        assertNotNull(detail);
        // The detail intent's URI must carry the query parameter from with the value forest.
        assertEquals(Uri.parse(detail.getDataString()).getQueryParameter("from"), "forest");
    }

    @Test
    public void f3_categoryGridThenListsByLabelWithCardActions() throws Exception {
        View tab = forestTab("13800000001", "birds123");
        // The view ez on the tab is cast to an AdapterView, so clickItem clicks its cell by the
        // cell's text.
        clickItem((AdapterView<?>) tab.findViewById(R.id.ez), "更多\n分类");
        Activity grid = open(AppHost.nextStarted(1000), "分类");
        assertEquals(CategoryActivity.class, grid.getClass());
        AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.gg);
        assertTrue(AppHost.texts(cells).containsAll(java.util.Arrays.asList("Clothing", "Photo tips")));

        // a category without labels is refused: the screen closes
        clickItem(cells, "Feeders");
        // The screen is started by hand from the next intent and must then finish on its own;
        // until keeps the clock moving while it does.
        Activity empty = AppHost.start(AppHost.nextStarted(1000));
        assertTrue(until(empty::isFinishing));

        // Waters: one tab per label, each page the items carrying it
        clickItem(cells, "Waters");
        Activity waters = open(AppHost.nextStarted(1000), "Field binoculars 8x42");
        assertEquals(CategoryListV2Activity.class, waters.getClass());
        assertTrue(AppHost.texts(waters).containsAll(java.util.Arrays.asList("Waters", "marsh", "river", "wetland")));
        ((android.support.v4.view.ViewPager) waters.findViewById(R.id.rJ)).setCurrentItem(1);
        // Page 1 of the rJ pager holds the second label's items, and Kingfisher dive showing means
        // that page has loaded.
        assertTrue(until(() -> AppHost.texts(waters).contains("Kingfisher dive")));

        // favorite and follow from the goods card, stored by the server
        ((android.support.v4.view.ViewPager) waters.findViewById(R.id.rJ)).setCurrentItem(0);
        AppHost.idle();
        // rowsShowing can find the card on more than one page the pager keeps; the loop keeps the
        // last match in tree order.
        View card = null;
        for (View v : rowsShowing(waters, "Field binoculars 8x42")) {
            card = v;
        }
        card.findViewById(R.id.fo).performClick();
        // Lets delayed work after the click run before the server is polled.
        AppHost.advance(500);
        // Item 101 is Field binoculars 8x42 (see f4), so the favorite is checked in that item's
        // collectors for u1001.
        assertTrue(until(() -> collected("u1001", 101)));
        AppHost.dropStarted();
        // a tag of the video card searches by tag
        ((android.support.v4.view.ViewPager) waters.findViewById(R.id.rJ)).setCurrentItem(1);
        AppHost.idle();
        // The tag row is looked up inside the nZ group of the first row that shows Kingfisher
        // dive.
        View video = rowsShowing(waters, "Kingfisher dive").get(0);
        ViewGroup tags = (ViewGroup) video.findViewById(R.id.nZ);
        View river = row(tags, "river");
        river.performClick();
        Intent search = AppHost.nextStarted(1000);
        assertEquals(SearchLabelActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("river", search.getStringExtra("label"));
    }

    @Test
    public void f4_allItemsNewestAndHottestThenFilterByChildLabel() throws Exception {
        View tab = forestTab("13800000001", "birds123");
        clickItem((AdapterView<?>) tab.findViewById(R.id.ez), "All");
        Activity all = open(AppHost.nextStarted(1000), "Field binoculars 8x42");
        assertEquals(AllItemActivity.class, all.getClass());
        // category 389: every item, tabs newest and hottest only, no filter
        List<String> newest = AppHost.texts(all);
        assertTrue(newest.containsAll(java.util.Arrays.asList("All", "最新", "最热", "Feed birds in winter?")));
        assertFalse(newest.contains("综合"));
        assertFalse(newest.contains("Owls of the north")); // a topic is not listed here
        assertTrue(newest.indexOf("Field binoculars 8x42") < newest.indexOf("Spring migration begins"));
        // an item's cell holds its title: a tap there opens the detail
        AppHost.dropStarted();
        cellShowing(all.getWindow().getDecorView(), "Field binoculars 8x42").performClick();
        // The detail URI carries the item's typeId, which is 101 for the binoculars.
        assertEquals("101", Uri.parse(AppHost.nextStarted(1000).getDataString()).getQueryParameter("typeId"));
        ((android.support.v4.view.ViewPager) all.findViewById(R.id.rJ)).setCurrentItem(1);
        // Two rows showing Kingfisher dive means the hottest page's list has been laid out beside
        // the newest page's list.
        assertTrue(until(() -> rowsShowing(all, "Kingfisher dive").size() == 2));
        // Index 1 is the later list in tree order, the hottest page; the row's parent is that
        // page's list, whose texts give the order checked next.
        List<String> hottest = AppHost.texts((View) rowsShowing(all, "Kingfisher dive").get(1).getParent());
        assertTrue(hottest.toString(), hottest.indexOf("Spring migration begins") < hottest.indexOf("Kingfisher dive")
                && hottest.indexOf("Kingfisher dive") < hottest.indexOf("Field binoculars 8x42"));

        // a label with child labels (no route from the start leads here): the filter narrows the list
        AppHost.dropStarted();
        AllItemActivity.gotoPage(all, 402, "owl", true);
        Activity owl = open(AppHost.nextStarted(1000), "Cranes return to the lake");
        assertTrue(AppHost.texts(owl).containsAll(java.util.Arrays.asList("综合", "最新", "最热", "Cedar bird feeder")));
        // Waits until the label-list call has reached the server, so the popup is opened only
        // after that call.
        assertTrue(until(() -> host.server.calls.contains("wb_api_get_label_list_category")));
        owl.findViewById(R.id.gu).performClick();
        AppHost.idle();
        // The popup is reached by reflection: the activity's mFilterController field, then that
        // object's popupWindow field.
        View popup = ((android.widget.PopupWindow) field(field(owl, "mFilterController"), "popupWindow")).getContentView();
        assertTrue(((android.widget.PopupWindow) field(field(owl, "mFilterController"), "popupWindow")).isShowing());
        assertTrue(AppHost.texts(popup).containsAll(java.util.Arrays.asList("garden", "owl")));
        // Every view showing garden is cast to CheckBox and ticked; the cast fails if a match is
        // some other TextView.
        for (View box : viewsShowing(popup, "garden")) {
            ((android.widget.CheckBox) box).setChecked(true);
        }
        // The list is read from mAllItemController's content view, both before and after the
        // filter.
        View overall = ((com.dratevik.wildbirds.app.base.BaseController) field(owl, "mAllItemController")).getContentView();
        assertTrue(AppHost.texts(overall).contains("Cranes return to the lake"));
        assertEquals("确定", ((TextView) popup.findViewById(R.id.em)).getText().toString());
        popup.findViewById(R.id.em).performClick();
        // After em is clicked, the list must lose Cranes return to the lake but keep Cedar bird
        // feeder, so the filter narrows the list without emptying it.
        assertTrue(until(() -> !AppHost.texts(overall).contains("Cranes return to the lake")));
        assertTrue(AppHost.texts(overall).contains("Cedar bird feeder"));
    }

    @Test
    public void f5_kolListFromItsDeepLink() throws Exception {
        AppHost.signIn("13800000001", "birds123");
        // The link goes to LauncherActivity as a VIEW intent, as GoodsTest.openLink does; its
        // title parameter must show as the screen title Experts.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yeniao://deeplink.app.example/page/kol?title=Experts"));
        link.setClass(AppHost.app(), LauncherActivity.class);
        AppHost.start(link);
        // The launcher's next start gets a wait of 2000, twice what the other screens in this
        // class get.
        Activity kols = open(AppHost.nextStarted(2000), "Kestrel's raptor notes");
        assertEquals(KolListActivity.class, kols.getClass());
        assertTrue(AppHost.texts(kols).contains("Experts"));
        assertFalse(AppHost.texts(kols).contains("Field binoculars 8x42")); // only KOL items
        clickItem(list(kols.findViewById(android.R.id.content)), "Kestrel's raptor notes");
        assertEquals(DetailActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());

        // without a title the list has its own
        open(new Intent(AppHost.app(), KolListActivity.class), "达人堂");
    }

    @Test
    public void f6_searchHistorySuggestionsResultsAndTagSearch() throws Exception {
        View tab = forestTab("13800000001", "birds123");
        tab.findViewById(R.id.gu).performClick();
        SearchActivity search = (SearchActivity) open(AppHost.nextStarted(1000), "搜索历史");
        EditText box = (EditText) search.findViewById(R.id.gv);

        // a blank search asks nothing
        box.setText("  ");
        // The box holds two spaces; the check is that no wb_api_search call reached the server
        // after the click and idle.
        search.findViewById(R.id.gw).performClick();
        AppHost.idle();
        assertFalse(host.server.calls.contains("wb_api_search"));

        // typing asks for suggestions; a suggestion searches at once and goes to the history
        box.setText("ow");
        // Typing ow must show both owl and Owls of the north before any search is made.
        assertTrue(until(() -> AppHost.texts(search).containsAll(java.util.Arrays.asList("owl", "Owls of the north"))));
        // The view showing Owls of the north is found inside bF; its parent's parent is the
        // AdapterView that clickItem then uses to click owl.
        clickItem((AdapterView<?>) viewsShowing(search.findViewById(R.id.bF), "Owls of the north").get(0).getParent().getParent(), "owl");
        assertEquals("owl", box.getText().toString());
        assertTrue(until(() -> AppHost.texts(search).containsAll(java.util.Arrays.asList("Cedar bird feeder", "Cranes return to the lake"))));
        // Kingfisher dive must be missing, so the results are those for owl and not the whole
        // list.
        assertFalse(AppHost.texts(search).contains("Kingfisher dive"));

        // nothing found: the result page says so
        box.setText("penguin");
        search.findViewById(R.id.gw).performClick();
        // Both conditions are checked together, so leftover owl results showing beside the empty
        // text cannot pass.
        assertTrue(until(() -> !AppHost.texts(search).contains("Cedar bird feeder") && AppHost.texts(search).contains("暂无内容")));
        // the history shows the words searched, newest first
        box.setText("");
        // Clearing the box brings the history back; penguin was searched after owl, so penguin
        // must come first.
        assertTrue(until(() -> AppHost.texts(search).containsAll(java.util.Arrays.asList("搜索历史", "penguin", "owl"))));
        List<String> shown = AppHost.texts(search);
        assertTrue(shown.indexOf("penguin") < shown.indexOf("owl"));

        // a result's tag searches by tag
        box.setText("kingfisher");
        search.findViewById(R.id.gw).performClick();
        assertTrue(until(() -> !rowsShowing(search, "Kingfisher dive").isEmpty()));
        AppHost.dropStarted();
        // Starts are dropped first, so the river tag found in the result row's nZ group is what
        // opens the next screen.
        row((ViewGroup) rowsShowing(search, "Kingfisher dive").get(0).findViewById(R.id.nZ), "river").performClick();
        Activity tag = open(AppHost.nextStarted(1000), "Kingfisher dive");
        assertEquals(SearchLabelActivity.class, tag.getClass());
        assertTrue(AppHost.texts(tag).contains("river"));
        assertTrue(host.server.calls.contains("wb_api_search_label"));
    }
}
