/*
 * One sliding label, bound by Gson from an element of the label list response.
 */
package com.dratevik.wildbirds.modules.video.api;

import java.io.Serializable;

public class WbMsgSlidingLabelItemDO implements Serializable {
    public long id;
    public String label ;     // 显示label
}
