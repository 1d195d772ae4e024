/*
 * Serializable holder for two long counters, nCount and nPrivateLetterCount.
 */
package com.dratevik.wildbirds.modules.common.api.user.privatemsg;

import java.io.Serializable;

public class WbMsgSendPrivateMsgDO implements Serializable {

	public long nCount;
	public long nPrivateLetterCount;
}
