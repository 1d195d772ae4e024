package com.dratevik.wildbirds.modules.common.api.user.info.address.areadata;

import java.io.Serializable;

/**
 * 区的信息
 */
public class WbMsgHatAreaItemDO implements Serializable {

    /**
     * 所处区ID
     */
    public String areaId;

    /**
     * 所处区
     */
    public String area;

    /**
     * 所属城市id
     */
    public String father;

}
