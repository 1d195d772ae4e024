/*
 * Decoded by Gson from the official-reply data; holds only the reply text.
 */
package com.dratevik.wildbirds.modules.common.api.feedback;

import java.io.Serializable;

public class WbMsgOfficialFeedbackDO implements Serializable{

    /**
     * 官方回复内容
     */
    public String content;
}
