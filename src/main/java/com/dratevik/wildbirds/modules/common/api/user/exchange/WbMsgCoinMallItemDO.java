/*
 * One element of the exchange item list reply as Gson parses it; GetExchangeListHelper wraps each
 * one in a CoinMallItem. The numeric flags are plain ints and are read only by code that uses the
 * wrapped item.
 */
package com.dratevik.wildbirds.modules.common.api.user.exchange;

import java.io.Serializable;

public class WbMsgCoinMallItemDO implements Serializable {
	 public long id;
	 public String name;
	 public String description;
	 public String detailsUrl;
	 public String htmlUrl;
	 public String mediaUrl;
	 public String exchangeStartDate;
	 public String exchangeEndDate;
	 public long needCoin;
	 public long exchangeNumber;
	 public int isNeedShared;
	 public int isExchanged;
	 public int stock;
	 public int isShared;
	 public int isCode;
	 public int needUserLevelSequence;
	 public int isStart;
	 public int isFinished;
	 public String createDate;
	 public String modifiedDate;
}
