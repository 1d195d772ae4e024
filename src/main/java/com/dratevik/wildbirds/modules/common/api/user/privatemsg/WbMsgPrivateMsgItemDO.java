/*
 * One private message entry: the notified user's id, names and face picture URL, the message text,
 * an int notified flag, creation and modification dates as strings, and that user's medals.
 */
package com.dratevik.wildbirds.modules.common.api.user.privatemsg;

import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;

import java.io.Serializable;
import java.util.List;

public class WbMsgPrivateMsgItemDO implements Serializable {
	public long notifyUserId;//被通知的用户
	public String notifyNickName;
	public String notifyUserName;
	public String notifyFacePicUrl;
	public String content;
	public int isNotified;
	public String createDate;
	public String modifiedDate;
	public List<WbMsgMedalItemDO> medalRespList;
}
