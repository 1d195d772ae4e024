/*
 * Feeds a ListView from one of three lists (provinces, cities or districts), chosen by whichever
 * setter ran last. getCount, getItem and getView each switch on that mode, so only the active list
 * is read. Each row is drawn by a SelectAreaViewHolder kept in the row view's tag. The getters
 * hand the stored lists back to SelectAreaFragment, which looks up tapped rows in them by
 * position.
 */
package com.dratevik.wildbirds.modules.user.info.address.area;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgHatAreaItemDO;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgHatCityItemDO;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgHatProvinceItemDO;

import java.util.List;

public class SelectAreaAdapter extends BaseAdapter {

    private Context mContext;

    private List<WbMsgHatProvinceItemDO> mProvinces;
    private List<WbMsgHatCityItemDO> mCitys;
    private List<WbMsgHatAreaItemDO> mAreas;
    /**
     * Changed by each setter; the other two lists stay stored but are ignored until their own
     * setter runs again.
     */
    private int mMode = MODE_PROVINCE;

    /**
     * Level codes shared with SelectAreaActivity and SelectAreaFragment, which pass them as the
     * first value of each click event.
     */
    public static final int MODE_PROVINCE = 1;
    public static final int MODE_CITY = 2;
    public static final int MODE_AREA = 3;

    public SelectAreaAdapter(Context context) {
        super();
        mContext = context;
    }

    public void setProvinces(List<WbMsgHatProvinceItemDO> provinces) {
        mProvinces = provinces;
        mMode = MODE_PROVINCE;
    }

    public void setCitys(List<WbMsgHatCityItemDO> citys) {
        mCitys = citys;
        mMode = MODE_CITY;
    }

    public void setAreas(List<WbMsgHatAreaItemDO> areas) {
        mAreas = areas;
        mMode = MODE_AREA;
    }

    /**
     * 对外方法，获取省份list
     *
     * @return
     */
    public List<WbMsgHatProvinceItemDO> getProvinces() {
        return mProvinces;
    }

    /**
     * 对外方法，获取城市list
     *
     * @return
     */
    public List<WbMsgHatCityItemDO> getCitys() {
        return mCitys;
    }

    /**
     * 对外方法，获取市辖区list
     *
     * @return
     */
    public List<WbMsgHatAreaItemDO> getAreas() {
        return mAreas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a level with no data shows no rows; a mode outside the
        // three constants also gives 0.
        switch (mMode) {
            case MODE_PROVINCE:
                return mProvinces == null ? 0 : mProvinces.size();
            case MODE_CITY:
                return mCitys == null ? 0 : mCitys.size();
            case MODE_AREA:
                return mAreas == null ? 0 : mAreas.size();
            default:
                return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        switch (mMode) {
            case MODE_PROVINCE:
                // Only the upper bound is checked. For example, with five cities, getItem(5) gets
                // count 5, fails 5 < 5 and returns null instead of throwing.
                return position < getCount() ? mProvinces.get(position) : null;
            case MODE_CITY:
                return position < getCount() ? mCitys.get(position) : null;
            case MODE_AREA:
                return position < getCount() ? mAreas.get(position) : null;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectAreaViewHolder viewHolder;

        // A position at or past the count gets the view back without binding anything.
        if (position < getCount()) {
            // A recycled row already carries its holder in the tag, so the child views are looked
            // up only when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.cI, null);
                viewHolder = new SelectAreaViewHolder(mContext, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SelectAreaViewHolder)convertView.getTag();
            }

            switch (mMode) {
                case MODE_PROVINCE:
                    viewHolder.bindProvince((WbMsgHatProvinceItemDO) getItem(position), position);
                    break;
                case MODE_CITY:
                    viewHolder.bindCity((WbMsgHatCityItemDO)getItem(position), position);
                    break;
                case MODE_AREA:
                    viewHolder.bindArea((WbMsgHatAreaItemDO)getItem(position), position);
                    break;
            }
        }

        return convertView;
    }

}
