/*
 * One medal entry: a separate id field next to the medal id, plus the medal's name and icon URL.
 */
package com.dratevik.wildbirds.modules.common.api.user.medal;

import java.io.Serializable;

public class WbMsgMedalItemDO implements Serializable{

    public long             id;

    /**
     * 勋章id
     */
    public long             medalId;

    /**
     * 勋章名称
     */
    public String           name;

    /**
     * 勋章图标
     */
    public String           mediaUrl;
}
