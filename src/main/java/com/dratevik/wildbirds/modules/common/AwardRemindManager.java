/*
 * Shows a long, top-anchored custom toast that tells the user how many coins and experience points
 * were awarded. showAwardRemind unpacks an award object and hands its two amounts to
 * showAwardToast. That method picks one of three message forms depending on which amounts are
 * positive, fills the text into an inflated layout, and shows it.
 */
package com.dratevik.wildbirds.modules.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;

/**
 * 发奖弹出提示管理类
 * 
 */
public class AwardRemindManager {

	public void showAwardRemind(Context context, WbMsgAwardDO wbMsgAwardDO) {
		if (context == null || wbMsgAwardDO == null) {
			return;
		}
		showAwardToast(context, wbMsgAwardDO.awardCoin, wbMsgAwardDO.experience);
	}

	/**
	 * 显示发奖toast
	 * 
	 * @param coin
	 *            小金币数
	 * @param experience
	 *            经验值
	 */
	public void showAwardToast(Context context, long coin, long experience) {
		// Returns early when neither amount is positive, so zero or negative values never produce
		// a toast.
		if (context == null|| (coin <= 0 && experience <= 0)) {
			return;
		}
		String contentText = null;
		// Example: coin 5 and experience 0 takes the coin-only branch, while coin 5 and experience
		// 10 mentions both amounts in one message.
		if (coin > 0 && experience > 0) {
			contentText = "口袋又鼓了！" + coin + "枚小金币和" + experience
					+ "个经验值归你啦";
		} else if (coin > 0) {
			contentText = "口袋又鼓了！ " + coin + "枚小金币归你啦";
		} else if (experience > 0) {
			contentText = "口袋又鼓了！ " + experience + "个经验值归你啦";
		}
		if(contentText == null){
			return;
		}
		
		View toastView = View.inflate(context, R.layout.ai, null);
		TextView contentTxt = (TextView) toastView.findViewById(R.id.ly);
		contentTxt.setText(contentText);

		Toast toast = new Toast(context);

		// The toast is pinned to the top and stretched across the full width, with no offset.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setView(toastView);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
