/*
 * Adapts a list of WbMsgCargoHistoryDO to list rows that are built in code, not inflated. Each row
 * is a vertical LinearLayout holding two TextViews created with ids R.id.aw and R.id.ax. A
 * CargoOrderInfoViewHolder is made for each new row, stored as its tag and reused when the row is
 * recycled.
 */
package com.dratevik.wildbirds.modules.buy.cargo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.api.buy.cargo.WbMsgCargoHistoryDO;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.List;

/**
 * Tracking rows of one shipment, newest first; each row is a station and its time.
 */
public class CargoOrderInfoAdater extends BaseAdapter {
    private Context context;
    private List<WbMsgCargoHistoryDO> items;

    public CargoOrderInfoAdater(Context context) {
        this.context = context;
    }

    public void setItems(List<WbMsgCargoHistoryDO> items) {
        // The list is kept by reference, and no change notification is sent from here.
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return items == null ? 0 : items.size();
    }

    @Override
    public WbMsgCargoHistoryDO getItem(int position) {
        // Only positions below getCount reach here from getView, so items is non-null when it is
        // called.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CargoOrderInfoViewHolder holder;
        if (convertView == null) {
            convertView = createRow();
            holder = new CargoOrderInfoViewHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            // Recycled rows always come from createRow in this adapter, so their tag is the
            // holder.
            holder = (CargoOrderInfoViewHolder) convertView.getTag();
        }
        holder.bindData(getItem(position), position);
        return convertView;
    }

    private View createRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // 12dp is converted to pixels so the padding keeps the same size on every screen density.
        int padding = UiUtils.dpToPx(12.0f);
        row.setPadding(padding, padding, padding, padding);
        TextView station = new TextView(context);
        station.setId(R.id.aw);
        row.addView(station);
        TextView time = new TextView(context);
        time.setId(R.id.ax);
        row.addView(time);
        return row;
    }
}
