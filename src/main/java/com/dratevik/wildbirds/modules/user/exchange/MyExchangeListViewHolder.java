/*
 * Renders one exchange-history row with its picture, name, coin cost and shipping status. The
 * constructor looks up the child views once, and bind fills them for each item.
 */
package com.dratevik.wildbirds.modules.user.exchange;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.modules.user.exchange.api.WbMsgExchangeItemDO;
import com.dratevik.wildbirds.utils.StringUtil;

/**
 * 兑换item
 *
 */
public class MyExchangeListViewHolder extends BaseViewHolder {

    private ImageView picView;
    private TextView nameView;
    private TextView coinView;
    private TextView statusView;
    private View cargoIcon;

	public MyExchangeListViewHolder(Context context, View view) {
		super(context, view);

        picView = (ImageView)view.findViewById(R.id.iR);
        nameView = (TextView)view.findViewById(R.id.iS);
        coinView = (TextView)view.findViewById(R.id.iQ);
        statusView = (TextView)view.findViewById(R.id.iP);
        cargoIcon = (View)view.findViewById(R.id.iO);
	}

    public void bind(WbMsgExchangeItemDO itemDO, int position){
        // Shows a placeholder drawable until the picture from exchangeItemPicUrl loads.
        loadImage(itemDO.exchangeItemPicUrl)
                .placeholder(R.drawable.bm)
                .into(picView);

        nameView.setText(itemDO.exchangeItemName);

        // For example, consumeCoin 50 displays "消耗50金币".
        coinView.setText("消耗"+itemDO.consumeCoin+"金币");

        // The status depends only on whether cargoOrder is blank. Both branches set the icon
        // visibility, the text and the colour, so a view that is bound again keeps nothing from
        // its earlier item.
        if(StringUtil.isBlank(itemDO.cargoOrder)){    //等待邮寄
            cargoIcon.setVisibility(View.GONE);
            statusView.setText("等待邮寄");
            statusView.setTextColor(context.getResources().getColor(R.color.t));
        }else{  //邮寄中
            cargoIcon.setVisibility(View.VISIBLE);
            statusView.setText("邮寄中");
            statusView.setTextColor(context.getResources().getColor(R.color.aa));
        }

    }

}
