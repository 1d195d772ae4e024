package com.dratevik.wildbirds.modules.common.api.user.ugc;

import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;

/**
 * Upload result. Award fields are inherited from WbMsgAwardDO.
 */
public class WbMsgIssueUgcResultDO extends WbMsgAwardDO {
    public int type; // 1/video 2/video item 3 article
    public int isUgc;
    public long typeId; // video id/videoitem id/article Id
}
