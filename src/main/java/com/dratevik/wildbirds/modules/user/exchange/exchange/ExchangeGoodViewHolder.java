/*
 * Fills one exchange row. It loads the item image, writes a status line and a button label, and
 * decides whether the button can be clicked. The status line depends on whether the exchange has
 * started or finished. It also compares the logged-in user's level, read from the shared
 * UserInfoManager at each bind, with the item's required level. Two tags on the button, R.id.jF
 * and R.id.jD, carry the position and the item to the adapter's click listener. The tags are
 * cleared for exchanged, finished or out-of-stock items, so clicks on those are dropped. A holder
 * is built once per row view, and bind runs again each time the row is reused.
 */
package com.dratevik.wildbirds.modules.user.exchange.exchange;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.user.exchange.WbMsgExchangeItemDO;
import com.dratevik.wildbirds.modules.login.UserInfoManager;

public class ExchangeGoodViewHolder {
    private Context context;
    private ImageView imageView;
    private View itemView;
    private TextView statusText;
    private Button exchangeButton;

    public ExchangeGoodViewHolder(Context context, View itemView, View.OnClickListener onClickListener) {
        this.context = context;
        this.itemView = itemView;

        this.imageView = (ImageView) this.itemView.findViewById(R.id.cz);
        this.statusText = (TextView) this.itemView.findViewById(R.id.cx);
        this.exchangeButton = (Button) this.itemView.findViewById(R.id.cy);

        // The listener is attached only here. Later binds change just the tags, and the shared
        // listener reads those tags.
        exchangeButton.setOnClickListener(onClickListener);
    }

    /**
     * Static, so it is resolved once for the class and shared by all holders. The picasso field
     * below is resolved once per holder instead.
     */
    private static UserInfoManager userInfoManager = (UserInfoManager) ServiceProxyFactory.getInstance().getService("user_info");

    private Picasso picasso = (Picasso) ServiceProxyFactory.getInstance().getService("picasso");

    public void bind(WbMsgExchangeItemDO exchangeGoodItem, int position) {

        picasso.load(exchangeGoodItem.mediaUrl).placeholder(R.drawable.bh).into(imageView);

        if (!exchangeGoodItem.isStart()) {
            // Drops everything from the last colon onward, so a value shaped "a:b:c" becomes
            // "a:b". The code expects exchangeStartDate to contain at least one colon.
            String dateMessage = exchangeGoodItem.exchangeStartDate.substring(0, exchangeGoodItem.exchangeStartDate.lastIndexOf(":"));
            String statusMessage = "共" + exchangeGoodItem.stock + "款, " + dateMessage + "开始";
            WbMsgLoginDO wbMsgLoginDO = userInfoManager.getLoginInfo();
            if (wbMsgLoginDO != null) {
                // The level hint is added only when login info exists and the user's levelSequence
                // is below the item's needUserLevelSequence. The text comes from the description
                // of that required level.
                if (wbMsgLoginDO.levelSequence < exchangeGoodItem.needUserLevelSequence) {
                    String levelDesc = wbMsgLoginDO.getUserLevel(exchangeGoodItem.needUserLevelSequence).description;
                    statusMessage += ", 需" + levelDesc + "级别";
                }
            }
            statusText.setText(statusMessage);
        } else {
            // Once started, a finished item shows only the ended text; otherwise remaining stock
            // and any level hint are shown.
            if (exchangeGoodItem.isFinished()) {
                statusText.setText("活动已结束");
            } else {
                String statusMessage = "还剩" + exchangeGoodItem.stock + "款, 活动进行中";
                WbMsgLoginDO wbMsgLoginDO = userInfoManager.getLoginInfo();
                if (wbMsgLoginDO != null) {
                    if (wbMsgLoginDO.levelSequence < exchangeGoodItem.needUserLevelSequence) {
                        String levelDesc = wbMsgLoginDO.getUserLevel(exchangeGoodItem.needUserLevelSequence).description;
                        statusMessage += ", 需" + levelDesc + "级别";
                    }
                }
                statusText.setText(statusMessage);
            }
        }

        // The label defaults to the coin cost. Being exchanged takes precedence over being
        // finished. The share hint is appended only for an item that is neither exchanged nor
        // finished, has isNeedShared equal to 1, and is not yet shared.
        String buttonMessage = exchangeGoodItem.needCoin + "金币";
        if (exchangeGoodItem.isExchanged()) {
            buttonMessage = "已兑换";
        } else {
            if (exchangeGoodItem.isFinished()) {
                buttonMessage = "已结束";
            } else {
                if (exchangeGoodItem.isNeedShared == 1) {
                    if (!exchangeGoodItem.isShared()) {
                        buttonMessage = buttonMessage + ", 需分享";
                    }
                }
            }
        }
        exchangeButton.setText(buttonMessage);

        // An out-of-stock item is disabled here even though its label may still show the coin
        // cost.
        if (exchangeGoodItem.isExchanged()
                || exchangeGoodItem.isFinished()
                || exchangeGoodItem.stock <= 0) {
            exchangeButton.setAlpha(0.4f);
            // The tags must be cleared on every bind of a disabled item. A recycled button could
            // otherwise still carry an earlier row's item and be clickable.
            exchangeButton.setTag(R.id.jF, null);
            exchangeButton.setTag(R.id.jD, null);
        } else {
            exchangeButton.setAlpha(1f);
            exchangeButton.setTag(R.id.jF, position);
            exchangeButton.setTag(R.id.jD, exchangeGoodItem);
        }

    }

}
