/*
 * One user in the support list, filled by Gson from a single JSON array element.
 */
package com.dratevik.wildbirds.modules.common.api.support;

import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;

import java.io.Serializable;
import java.util.List;

public class WbMsgSupportUserItemDO implements Serializable {

	public String userName;
	public String nickName;
	public String facePicUrl;
	/**
	 * Medal list as sent by the server; it stays null when the element has none.
	 */
	public List<WbMsgMedalItemDO> medalRespList;
}
