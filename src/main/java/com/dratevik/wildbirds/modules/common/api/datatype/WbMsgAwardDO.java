/*
 * Serializable pair of award amounts, experience and coins, filled by Gson.
 */
package com.dratevik.wildbirds.modules.common.api.datatype;

import java.io.Serializable;

public class WbMsgAwardDO implements Serializable {	
    // 奖励经验
	public long experience;
	
	// 获得金币数
	public long awardCoin;
}
