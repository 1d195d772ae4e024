/*
 * Base adapter that turns a flat list of WBItem into rows of mColumnCount items. Subclasses build
 * a holder from the inflated mResource view in view2Holder and fill it in bindView. getView reuses
 * holders through the view tag and rebinds only when the row's item changed or is dirty. The list
 * arrives by reference through setDataList, so the data owner mutates it and then calls
 * notifyDataSetChanged.
 */
package com.dratevik.wildbirds.ui.view.richview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表adapter的基类，支持一行显示多列.
 */
public abstract class WBListBaseAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    public Context mContext;
    /**
     * Holds the caller's list by reference, so the owner's changes appear after
     * notifyDataSetChanged.
     */
    public List<WBItem> mData;

    protected int mResource;
    protected ArrayList<ViewHolder> mViewHolders;

    /**
     * default 1
     */
    private int mColumnCount = 1;

    private String mTag;

    public WBListBaseAdapter(Context context) {
        // The creation time in milliseconds, returned by getTag; WBListDataLogic uses it as the
        // image-loading tag for pausing and resuming.
        mTag = String.valueOf(System.currentTimeMillis());
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewHolders = new ArrayList<>();
    }

    /**
     * The other constructor leaves mResource at 0, and getView inflates mResource, so a subclass
     * using that constructor has to set mResource itself.
     */
    public WBListBaseAdapter(Context context, int resource) {
        mTag = String.valueOf(System.currentTimeMillis());
        mContext = context;
        mResource = resource;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewHolders = new ArrayList<>();
    }

    /** 设置列的个数 */
    public void setColumnCount(int count) {
        // The count must be at least 1, because getCount divides by it.
        mColumnCount = count;
    }

    /** need override by subclass */
    protected abstract ViewHolder view2Holder(View convertView, int position);

    public static abstract class ViewHolder {

        public WBItem item;

    }

    /** need override by subclass */
    protected abstract void bindView(ViewHolder holder, WBItem item, int position);

    protected void setDataList(List<WBItem> list) {
        this.mData = list;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (null == mData || mData.isEmpty()) {
            count = 0;
        } else {
            // With 7 items and 2 columns, div is 3 and mod is 1, which gives 4 rows.
            int len = mData.size();
            int mod = len % mColumnCount;
            int div = len / mColumnCount;
            /**
             * 1,2,3,4,5
             * example:mColumnCount=3
             * 4,5需要第二行显示
             */
            if (mod == 0) {
                count = div;
            } else {
                count = div + 1;
            }
        }
        return count;
    }

    @Override
    public WBItem getItem(int position) {
        WBItem item = null;
        // Takes a flat item index, not a row index; an index out of range gives null.
        if (null != mData && position >= 0 && position < mData.size()) {
            item = mData.get(position);
        }

        return item;
    }

    /**
     * 一行上也有可能有多个item,这里返回该行上的所有item
     */
    public List<WBItem> getItems(int position) {
        // Row 1 with 3 columns gathers items 3, 4 and 5, skipping any past the end; a row index
        // that is not below the item count gives null.
        List<WBItem> list = null;
        if (null != mData && position >= 0 && position < mData.size()) {
            list = new ArrayList<>();
            if (mColumnCount == 1) {
                list.add(getItem(position));
            } else {
                for (int i = 0; i < mColumnCount; i++) {
                    WBItem item = getItem(mColumnCount * position + i);
                    if (null != item) {
                        list.add(item);
                    }
                }
            }
        }

        return list;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (index < mData.size()) {
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = mInflater.inflate(mResource, null);
                holder = view2Holder(convertView, index);
                /**
                 * 产生的新的view的时候:
                 * 将holder和convertView进行绑定
                 */
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row's first item decides whether the row is rebound; bindView receives the row
            // index.
            WBItem itemWB = getItem(index * mColumnCount);
            // Rebinds when the recycled holder showed a different item or the item was marked
            // dirty, then clears the flag so the next pass does not bind again.
            if (holder.item != itemWB || itemWB.isDirty()) {
                holder.item = itemWB;
                bindView(holder, itemWB, index);
                itemWB.setDirty(false);
            }
        }

        return convertView;
    }

    public String getTag() {
        return mTag;
    }

    /**
     * Called from WBListDataLogic.destroy to drop the holder list.
     */
    protected void destroy() {
        mViewHolders.clear();
    }

}
