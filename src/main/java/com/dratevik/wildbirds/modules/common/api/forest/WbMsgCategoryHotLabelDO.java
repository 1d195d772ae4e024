package com.dratevik.wildbirds.modules.common.api.forest;

import java.io.Serializable;
import java.util.List;

/**
 * 分类、标签集合数据
 */
public class WbMsgCategoryHotLabelDO implements Serializable {

    /**
     *分类list
     */
    public List<WbMsgCategoryItemDO> categoryRespList;


    /**
     * 精选标签list
     */
    public List<WbMsgLabelItemDO> hotLabelRespList;



}
