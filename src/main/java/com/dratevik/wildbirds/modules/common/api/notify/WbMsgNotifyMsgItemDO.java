/*
 * Holds one notification entry, which Gson builds from each element of the notification list
 * reply. It is Serializable so that the entry can be passed on whole.
 */
package com.dratevik.wildbirds.modules.common.api.notify;

import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;

import java.io.Serializable;
import java.util.List;

public class WbMsgNotifyMsgItemDO  implements Serializable {

    public long notifyMessageId;
    public long notifyMessageLogId;
    public long typeId;

    /**
     * 通知类型
     */
    public int type;
    public String content;
    public String createDate;
    public String modifiedDate;
    public String notifyUserName;
    public String notifyNickName;
    public String userName;
    public String nickName;
    public long userId;
    public String notifyMessageName;
    public String notifyFacePicUrl;
    public long notifyUserId;

    public int isNotified;

    /**
     * 是否UGC
     */
    public int isUgc;
    /**
     * This stays null when the reply has no medal list, so readers must check it before use.
     */
    public List<WbMsgMedalItemDO> medalRespList;
}
