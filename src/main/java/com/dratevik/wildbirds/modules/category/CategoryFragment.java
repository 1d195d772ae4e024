/*
 * Shows the fixed set of categories as a list and opens a goods list for the tapped one.
 * onCreateView builds the list once, through getCategoryList, from bundled resources, pairing each
 * JSON entry in string P with the icon at the same index in array a. It then hands that list to a
 * CategoryAdapter. Tapping the title-bar view oN scrolls back to the top. Tapping a row logs an
 * analytics event and starts GoodsListActivity with the row's title and id.
 */
package com.dratevik.wildbirds.modules.category;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.goods.GoodsListActivity;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private ListView mListView;
    private List<CategoryItem> mCategoryItems;
    private CategoryAdapter mCategoryAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isFakedAsSinglePage = true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.Q, container, false);
        ((TextView)view.findViewById(R.id.gy)).setText(getString(R.string.cf));
        view.findViewById(R.id.oN).setOnClickListener(this);
        
        mListView = (ListView)view.findViewById(R.id.aD);
        // The list is read synchronously, on the main thread, every time the view is created.
        mCategoryItems = getCategoryList();
        mCategoryAdapter = new CategoryAdapter(getActivity(), mCategoryItems);
        mListView.setAdapter(mCategoryAdapter);
        mListView.setOnItemClickListener(this);
        return view;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.oN:
            {
                if (mListView != null)
                {
                    // setSelection(0) jumps straight to the first row without animating.
                    mListView.setSelection(0);
                }
            }
                break;
            
            default:
                break;
        }
    }
    
    @Override
    protected String getPageName()
    {
        return "Page_Select";
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (mCategoryAdapter != null)
        {
            // getItem returns null only when the adapter's list is null, and the check below
            // covers that case.
            CategoryItem item = mCategoryAdapter.getItem(position);
            
            if (item != null)
            {
                Map<String, String> map = new HashMap<String, String>();
                // Every value in the event map must be a string, so index and id are converted;
                // title is null if the JSON entry had no title.
                map.put("index", String.valueOf(position));
                map.put("categoryId", String.valueOf(item.itemId));
                map.put("title", item.title);
                StaUtils.trackPageEventWithParams(getPageName(), "itemClick", map);
                
                // go into the goods list activity, and show data by category
                Intent intent = new Intent(getActivity(), GoodsListActivity.class);
                intent.putExtra("title", item.title);                
                // The id is put as a String extra under category_id rather than as a long, so it
                // has to be read back as a String.
                intent.putExtra("category_id", String.valueOf(item.itemId));
                getActivity().startActivity(intent);
            }
        }
    }
    
    /**
     * Parses string P as a JSON array and hands each element's JSON text to Gson to fill a
     * CategoryItem. It then gives that item the icon found at the same index in array a. Any
     * exception is logged and swallowed, and the items parsed before it are returned. A bad third
     * entry therefore yields a two-item list instead of a crash.
     */
    private List<CategoryItem> getCategoryList()
    {
        List<CategoryItem> result = new ArrayList<>();
        
        TypedArray typedArray = null;
        try
        {
            typedArray = getActivity().getResources().obtainTypedArray(R.array.a);
            
            String json = getString(R.string.P);
            JSONArray array = new JSONArray(json);
            int size = array.length();
            Gson gson = new Gson();
            for (int i = 0; i < size; ++i)
            {
                CategoryItem item = gson.fromJson(array.getString(i), CategoryItem.class);
                // An index past the end of array a, or an entry that is not a resource, yields
                // icon id 0.
                item.iconResId = typedArray.getResourceId(i, 0);
                result.add(item);
            }
        }
        catch (Throwable tr)
        {
            WBLog.printStackTrace(tr);
        }
        finally
        {
            // Recycling in finally releases the TypedArray whether parsing finished or threw; the
            // null check covers a failure before it was obtained.
            if (typedArray != null)
            {
                typedArray.recycle();
            }
        }
        
        return result;
    }
}
