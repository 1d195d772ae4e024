/*
 * Holds the name label and arrow of one list row, so SelectAreaAdapter can rebind a recycled row
 * without looking its views up again. Each bind method writes the item's name and sets the arrow's
 * visibility.
 */
package com.dratevik.wildbirds.modules.user.info.address.area;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgHatAreaItemDO;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgHatCityItemDO;
import com.dratevik.wildbirds.modules.common.api.user.info.address.areadata.WbMsgHatProvinceItemDO;

public class SelectAreaViewHolder {

    private Context mContext;
    private View mView;

    private TextView mNameTv;
    private View mArrowView;

    public SelectAreaViewHolder(Context context, View view) {
        mContext = context;
        mView = view;

        mNameTv = (TextView) mView.findViewById(R.id.mc);
        mArrowView = mView.findViewById(R.id.mb);
    }

    public void bindProvince(WbMsgHatProvinceItemDO item, int position) {
        mNameTv.setText(item.province);
        // The arrow shows at the province and city levels, where a tap leads on to another list.
        mArrowView.setVisibility(View.VISIBLE);
    }

    public void bindCity(WbMsgHatCityItemDO item, int postion) {
        mNameTv.setText(item.city);
        mArrowView.setVisibility(View.VISIBLE);
    }

    public void bindArea(WbMsgHatAreaItemDO item, int postion) {
        mNameTv.setText(item.area);
        // The arrow is hidden at the district level, the last step, where a tap ends the
        // selection.
        mArrowView.setVisibility(View.GONE);
    }
}
