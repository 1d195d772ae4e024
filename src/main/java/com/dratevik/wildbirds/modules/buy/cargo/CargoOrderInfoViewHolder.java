/*
 * Binds one cargo history entry, its station and its time, to a row view, and gives the first row
 * a highlight color.
 */
package com.dratevik.wildbirds.modules.buy.cargo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.api.buy.cargo.WbMsgCargoHistoryDO;

public class CargoOrderInfoViewHolder {
    private Context context;
    private View itemView;

    private TextView stationView;// 站点
    private TextView timeView;// 进站时间

    private int highlightColor;// 高亮
    private int normalColor;// 正常

    public CargoOrderInfoViewHolder(Context context, View itemView) {
        this.context = context;
        this.itemView = itemView;

        stationView = (TextView) this.itemView.findViewById(R.id.aw);
        timeView = (TextView) this.itemView.findViewById(R.id.ax);

        // Both colors are resolved once per holder rather than on every bind.
        highlightColor = context.getResources().getColor(R.color.ah);
        normalColor = context.getResources().getColor(R.color.aa);
    }

    public void bindData(WbMsgCargoHistoryDO items, int position) {
        stationView.setText(items.acceptStation);
        timeView.setText(items.acceptTime);
        // Both branches set the color, so the result never depends on what an earlier bind left on
        // the view. Position 0 gets highlightColor and every other position gets normalColor.
        if (position == 0) {
            stationView.setTextColor(highlightColor);
        } else {
            stationView.setTextColor(normalColor);
        }

    }

}
