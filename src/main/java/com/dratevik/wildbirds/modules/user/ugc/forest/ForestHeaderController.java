/*
 * Builds the list header, which shows categories in a four-column grid and has a button (eB) that
 * opens GeekAllItemActivity. The constructor inflates the header and sends an async category
 * request. When the reply arrives, updateCategories fills allCategories and a capped
 * displayCategories. refreshCategoryGrid, posted through handler, then sizes the grid and hands
 * the entries to RecommendCategoryAdapter. Grid taps lead to the all-categories page, a category's
 * list page, or a regrid, and are tracked under the page key the fragment sets.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseController;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.forest.GetCategoryListHelper;
import com.dratevik.wildbirds.modules.common.api.forest.WbMsgCategoryHotLabelDO;
import com.dratevik.wildbirds.modules.common.api.forest.WbMsgCategoryItemDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.user.ugc.forest.allitem.AllItemActivity;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.CategoryActivity;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.CategoryListV2Activity;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.RecommendCategoryAdapter;
import com.dratevik.wildbirds.modules.user.ugc.forest.category.RecommendCategoryViewHolder;
import com.dratevik.wildbirds.modules.user.ugc.geek.GeekAllItemActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForestHeaderController extends BaseController implements View.OnClickListener{
    private View headerView;
    private View categoryContainer;
    private GridView categoryGrid;
    private RecommendCategoryAdapter categoryAdapter;
    ArrayList<WbMsgCategoryItemDO> allCategories;
    ArrayList<WbMsgCategoryItemDO> displayCategories;
    /**
     * Grid geometry: four cells per row and at most eight cells, the last of which becomes a more
     * entry when the list is longer.
     */
    private static final int MAX_COLUMN_COUNT = 4;
    private static final int MAX_CATEGORY_DISPLAY = 8;
    private String pageKey;
    SafeHandler handler = new SafeHandler();

    public ForestHeaderController(Context context) {
        super(context);
        categoryAdapter = new RecommendCategoryAdapter(mContext);
        initViews();
        // initViews runs before loadCategories, so the grid and container exist by the time the
        // reply's refresh runs.
        loadCategories();
    }

    private void initViews() {
        headerView = View.inflate(mContext, R.layout.aT, null);
        headerView.findViewById(R.id.eB).setOnClickListener(this);
        categoryContainer = headerView.findViewById(R.id.eA);
        categoryGrid = (GridView) headerView.findViewById(R.id.ez);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (allCategories == null || position >= allCategories.size()) {
                    return;
                }
                WbMsgCategoryItemDO category = displayCategories.get(position);
                if (category != null) {
                    // Id -1 is the synthetic more entry added by updateCategories and opens the
                    // full list, and id -2 only redraws the grid. Any other id opens a category
                    // page: category 389 goes to AllItemActivity and the rest to
                    // CategoryListV2Activity, each tracked with the category name.
                    if (category.id == -1L) {
                        StaUtils.trackPageEvent(getPageKey2(), "moreClick");
                        openAllCategories();
                    } else if (category.id == -2L) {
                        refreshCategoryGrid();
                    } else {
                        if (category.id == 389) {
                            Map<String, String> eventMap = new HashMap<>();
                            eventMap.put("name", category.name);
                            StaUtils.trackPageEventWithParams(getPageKey2(), "categoryClicked", eventMap);
                            AllItemActivity.gotoPage(mContext, category.id, category.name, true);
                        }else {
                            Map<String, String> eventMap = new HashMap<>();
                            eventMap.put("name", category.name);
                            StaUtils.trackPageEventWithParams(getPageKey2(), "categoryClicked", eventMap);
                            CategoryListV2Activity.gotoPage(mContext, category.id, category.name);
                        }
                    }
                }
            }
        });
    }

    @Override
    public View getContentView() {
        return headerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.destroy();
    }

    private void loadCategories() {
        GetCategoryListHelper helper = new GetCategoryListHelper();
        helper.setListener(dataListener);
        new ApiHandler().sendAsync("request", helper);
    }

    private OnDataReceivedListener dataListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int code, int statuCode, Object... objs) {
            // Only a zero code with a non-null payload is used. The first payload element is cast
            // to WbMsgCategoryHotLabelDO, and a null one leaves the header as it was.
            if (code == 0 && objs != null) {
                WbMsgCategoryHotLabelDO item = (WbMsgCategoryHotLabelDO) objs[0];
                if (item == null) {
                    return;
                }
                updateCategories(item.categoryRespList);
                // The data is stored first, then the grid redraw is posted through handler instead
                // of touching views inside the callback.
                handler.post(refreshTask);
            }
        }
    };

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshCategoryGrid();
        }
    };

    /**
     * Rebuilds both lists from scratch, while a null list leaves the previous ones. With 12
     * categories, displayCategories gets the first 7 plus a more entry with id -1, eight cells in
     * all. With 8 or fewer, all are shown and no more entry is added, and an empty list gives
     * empty lists, which hides the grid.
     */
    private void updateCategories(List<WbMsgCategoryItemDO> items) {
        if (items != null) {
            allCategories = new ArrayList<>();
            allCategories.addAll(items);
            int totalCount = items.size();
            displayCategories = new ArrayList<>();
            if (totalCount > MAX_CATEGORY_DISPLAY) {
                displayCategories.addAll(items.subList(0, MAX_CATEGORY_DISPLAY - 1));
                if (totalCount > MAX_CATEGORY_DISPLAY) {
                    WbMsgCategoryItemDO item = new WbMsgCategoryItemDO();
                    item.id = -1L;
                    item.name = "更多\n分类";
                    displayCategories.add(item);
                }
            } else {
                displayCategories.addAll(items.subList(0,totalCount));
            }
        }
    }

    final void refreshCategoryGrid() {
        // Having nothing to show hides the whole category container.
        if (allCategories == null || allCategories.isEmpty() || displayCategories == null || displayCategories.isEmpty()) {
            categoryContainer.setVisibility(View.GONE);
            return;
        }
        // Rows are the cell count divided by four, rounded up: 8 cells give 2 rows, and 5 give 1 +
        // 1 = 2. The grid height is then rows times ITEM_SIZE, so the grid is exactly as tall as
        // its rows.
        int totalCount = displayCategories.size();
        int rows = totalCount / MAX_COLUMN_COUNT;
        int lastCount = totalCount % MAX_COLUMN_COUNT;
        if (lastCount > 0) {
            rows ++;
        }
        ViewGroup.LayoutParams params = categoryGrid.getLayoutParams();
        params.height = rows * RecommendCategoryViewHolder.ITEM_SIZE;
        categoryGrid.setLayoutParams(params);
        categoryAdapter.setItems(displayCategories);
        categoryContainer.setVisibility(View.VISIBLE);
    }

    final void openAllCategories() {
        // The full list, not the capped one, goes to CategoryActivity; with no categories the
        // container is hidden instead.
        if (allCategories == null || allCategories.isEmpty()) {
            categoryContainer.setVisibility(View.GONE);
            return;
        }
        CategoryActivity.gotoPage(mContext, allCategories);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eB:
                GeekAllItemActivity.gotoPage(mContext);
                break;
        }
    }

    /**
     * pageKey is set by ForestFragment to its page name and labels the tracking events fired from
     * grid taps.
     */
    public String getPageKey2() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }
}
