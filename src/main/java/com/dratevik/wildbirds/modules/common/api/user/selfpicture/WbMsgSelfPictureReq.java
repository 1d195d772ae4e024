/*
 * Paged self picture list request that adds an activity uuid and a sort flag.
 */
package com.dratevik.wildbirds.modules.common.api.user.selfpicture;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

public class WbMsgSelfPictureReq extends WbMsgListReq {
	public String activityUuid;
	public int sortFlag;
}
