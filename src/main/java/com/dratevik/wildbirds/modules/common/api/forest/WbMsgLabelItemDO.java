package com.dratevik.wildbirds.modules.common.api.forest;

import java.io.Serializable;

/**
 * 精选标签数据
 */
public class WbMsgLabelItemDO implements Serializable {

    /**
     * 精选标签
     */
    public String label;
}
