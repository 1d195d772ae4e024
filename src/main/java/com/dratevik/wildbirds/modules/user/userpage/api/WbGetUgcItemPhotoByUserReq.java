/*
 * Request body for the per-user photo list, sent as serialized JSON.
 */
package com.dratevik.wildbirds.modules.user.userpage.api;

import com.dratevik.wildbirds.modules.common.api.WbMsgListReq;

public class WbGetUgcItemPhotoByUserReq extends WbMsgListReq{
	 //用户名
	 public String userName;
}
