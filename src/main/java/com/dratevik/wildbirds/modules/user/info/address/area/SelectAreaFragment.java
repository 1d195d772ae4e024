/*
 * Shows one level of the area list and reports taps to its parent. The owner must call one of the
 * set...Mode methods before the fragment is created, because onCreate reads mMode and the matching
 * id to fetch the list from AreaDataManager into a new SelectAreaAdapter. onCreateView then
 * attaches that adapter to the ListView. A tapped row is sent as EVENT_ITEM_CLICKED along with its
 * level, name and id.
 */
package com.dratevik.wildbirds.modules.user.info.address.area;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseFragment;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgHatAreaItemDO;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgHatCityItemDO;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgHatProvinceItemDO;
import com.dratevik.wildbirds.modules.user.info.address.area.manager.AreaDataManager;

public class SelectAreaFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Event id for a tapped row; SelectAreaActivity handles it in processMessageDelegate.
     */
    public static final int EVENT_ITEM_CLICKED = 1001;

    private int mMode;
    private String mProvinceId;
    private String mCityId;

    private ListView mListView;

    private SelectAreaAdapter mAdapter;

    /**
     * Looked up by name from the service proxy when the fragment object is built, before any
     * lifecycle call.
     */
    private AreaDataManager mAreaDataManager = (AreaDataManager)ServiceProxyFactory.getBaseProxy().getService(
            "area_data_manager");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new SelectAreaAdapter(getActivity());
        // If no mode was set, mMode is still 0, matches no case and leaves the adapter with no
        // list, so zero rows show.
        switch (mMode) {
            case SelectAreaAdapter.MODE_PROVINCE:
                mAdapter.setProvinces(mAreaDataManager.getProvinceList());
                break;
            case SelectAreaAdapter.MODE_CITY:
                mAdapter.setCitys(mAreaDataManager.getCitiesByProvince(mProvinceId));
                break;
            case SelectAreaAdapter.MODE_AREA:
                mAdapter.setAreas(mAreaDataManager.getAreasByCity(mCityId));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cH, container, false);

        mListView = (ListView)view.findViewById(R.id.hW);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setProvinceMode() {
        mMode = SelectAreaAdapter.MODE_PROVINCE;
    }

    /**
     * Only the id for this level is updated; mCityId keeps any earlier value but is not read in
     * city mode.
     */
    public void setCityMode(String provinceId) {
        mProvinceId = provinceId;
        mMode = SelectAreaAdapter.MODE_CITY;
    }

    public void setAreaMode(String cityId) {
        mCityId = cityId;
        mMode = SelectAreaAdapter.MODE_AREA;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mMode) {
            case SelectAreaAdapter.MODE_PROVINCE:
                // The position indexes the same list the adapter draws from, so the values sent
                // belong to the row that was shown.
                WbMsgHatProvinceItemDO province = (WbMsgHatProvinceItemDO) mAdapter.getProvinces().get(position);
                // Values go in the order level, name, id, which processMessageDelegate reads by
                // index 0, 1 and 2.
                processMessage(EVENT_ITEM_CLICKED, mMode,
                        province.province, province.provinceId);
                break;
            case SelectAreaAdapter.MODE_CITY:
                WbMsgHatCityItemDO city = (WbMsgHatCityItemDO) mAdapter.getCitys().get(position);
                processMessage(EVENT_ITEM_CLICKED, mMode,
                        city.city, city.cityId);
                break;
            case SelectAreaAdapter.MODE_AREA:
                WbMsgHatAreaItemDO area = (WbMsgHatAreaItemDO) mAdapter.getAreas().get(position);
                processMessage(EVENT_ITEM_CLICKED, mMode,
                        area.area, area.areaId);
                break;
        }
    }
}
