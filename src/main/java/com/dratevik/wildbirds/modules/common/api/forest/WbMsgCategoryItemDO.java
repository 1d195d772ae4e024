package com.dratevik.wildbirds.modules.common.api.forest;

import java.io.Serializable;

/**
 * 分类返回对象
 */
public class WbMsgCategoryItemDO implements Serializable {
    /**
     * 分类id
     */
    public long id;

    /**
     * 分类名字
     */
    public String name;

    /**
     * 分类图片的url
     */
    public String mediaUrl;

    /**
     * 排序序号
     */
    public int sequence;
}
