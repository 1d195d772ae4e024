/*
 * Request naming the activity whose self picture item is queried.
 */
package com.dratevik.wildbirds.modules.common.api.user.selfpicture;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgGetSelfPictureByUuidReq extends WbMsgBaseReq{
	public String activityUuid;
}
