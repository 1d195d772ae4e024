/*
 * Walks the user through a three-step address pick: first a province, then a city, then a
 * district. One SelectAreaFragment is shown at a time in the same container, and the title is
 * updated to match. Each fragment reports a tapped row back through processMessageDelegate, which
 * stores the name and id and moves on to the next level. A tap at the district level returns all
 * six values to the caller and finishes. mCurrentMode tracks which level is on screen, so the
 * title-bar back button can step up one level instead of leaving.
 */
package com.dratevik.wildbirds.modules.user.info.address.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseFragmentActivity;

public class SelectAreaActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView mTitleTv;
    private FragmentManager mFragmentManager;

    private SelectAreaFragment mProvinceFragment;
    private SelectAreaFragment mCityFragment;
    private SelectAreaFragment mAreaFragment;

    /**
     * Level on screen, using the same values as the SelectAreaAdapter MODE_ constants: 1 is
     * province, 2 is city and 3 is district.
     */
    private int mCurrentMode = 1;
    private String mSelectedProvince;
    private String mSelectedProvinceId;
    private String mSelectedCity;
    private String mSelectedCityId;
    private String mSelectedArea;
    private String mSelectedAreaId;

    /**
     * 跳转到当前list页面
     *
     * @param act
     */
    public static void gotoPage(Activity act, int requestCode) {
        if (act == null) {
            return;
        }

        Intent intent = new Intent(act, SelectAreaActivity.class);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cG);
        initTitlebar();

        mFragmentManager = getSupportFragmentManager();

        // initTitlebar must run before this, since every goto method writes to mTitleTv.
        gotoProvinceFragment();
    }

    private void initTitlebar() {
        mTitleTv = (TextView) findViewById(R.id.gy);
        mTitleTv.setText("选择省份");

        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.gm:
                // Steps back one level. From districts it rebuilds the city list from the stored
                // province id, and from cities it returns to provinces. At the top level the event
                // is passed on to processMessage(101).
                if (mCurrentMode == 3) {
                    gotoCityFragment(mSelectedProvinceId);
                } else if (mCurrentMode == 2) {
                    gotoProvinceFragment();
                } else {
                    processMessage(101);
                }
                break;
        }
    }

    @Override
    protected boolean processMessageDelegate(int msgId, Object... parameters) {
        switch (msgId) {
            case SelectAreaFragment.EVENT_ITEM_CLICKED:
                // parameters holds the level, the tapped name and its id, in that order, as sent
                // by SelectAreaFragment.onItemClick.
                switch ((Integer) parameters[0]) {
                    case SelectAreaAdapter.MODE_PROVINCE:
                        mSelectedProvince = (String) parameters[1];
                        mSelectedProvinceId = (String) parameters[2];
                        gotoCityFragment(mSelectedProvinceId);
                        return true;

                    case SelectAreaAdapter.MODE_CITY:
                        mSelectedCity = (String) parameters[1];
                        mSelectedCityId = (String) parameters[2];
                        gotoAreaFragment(mSelectedCityId);
                        return true;

                    case SelectAreaAdapter.MODE_AREA:
                        mSelectedArea = (String) parameters[1];
                        mSelectedAreaId = (String) parameters[2];
                        selectOk();
                        return true;
                }
                // An event whose level matches no case is still reported as handled.
                return true;
        }

        return super.processMessageDelegate(msgId, parameters);
    }

    private void gotoProvinceFragment() {
        mCurrentMode = 1;
        mTitleTv.setText("选择省份");

        // Each level's fragment is created once and reused. Its mode is set on every visit because
        // the fragment reads it in onCreate to load its list, so the mode must be set before the
        // transaction commits.
        if (mProvinceFragment == null) {
            mProvinceFragment = new SelectAreaFragment();
            mProvinceFragment.setParentController(this);
        }
        mProvinceFragment.setProvinceMode();

        FragmentTransaction trans = mFragmentManager.beginTransaction();
        trans.replace(R.id.bF, mProvinceFragment);
        trans.commit();
    }

    private void gotoCityFragment(String provinceId) {
        mCurrentMode = 2;
        mTitleTv.setText("选择城市");

        // Going back from districts calls this with the saved province id, so the same cities as
        // before are loaded.
        if (mCityFragment == null) {
            mCityFragment = new SelectAreaFragment();
            mCityFragment.setParentController(this);
        }
        mCityFragment.setCityMode(provinceId);

        FragmentTransaction trans = mFragmentManager.beginTransaction();
        trans.replace(R.id.bF, mCityFragment);
        trans.commit();
    }

    private void gotoAreaFragment(String cityId) {
        mCurrentMode = 3;
        mTitleTv.setText("选择市辖区");

        if (mAreaFragment == null) {
            mAreaFragment = new SelectAreaFragment();
            mAreaFragment.setParentController(this);
        }
        mAreaFragment.setAreaMode(cityId);

        FragmentTransaction trans = mFragmentManager.beginTransaction();
        trans.replace(R.id.bF, mAreaFragment);
        trans.commit();
    }

    private void selectOk() {
        // Extras are keyed province, provinceId, city, cityId, area and areaId. All three levels
        // have been filled by the time a district tap reaches here, because that level is only
        // reachable through the other two.
        Intent intent = new Intent();
        intent.putExtra("province", mSelectedProvince);
        intent.putExtra("provinceId", mSelectedProvinceId);
        intent.putExtra("city", mSelectedCity);
        intent.putExtra("cityId", mSelectedCityId);
        intent.putExtra("area", mSelectedArea);
        intent.putExtra("areaId", mSelectedAreaId);
        setResult(RESULT_OK, intent);

        finish();
    }

}
