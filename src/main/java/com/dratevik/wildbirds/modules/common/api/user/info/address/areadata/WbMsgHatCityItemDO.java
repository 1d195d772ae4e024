package com.dratevik.wildbirds.modules.common.api.user.info.address.areadata;

import java.io.Serializable;

/**
 * 城市的信息
 */
public class WbMsgHatCityItemDO implements Serializable {

    /**
     * 所处市ID
     */
    public String cityId;

    /**
     * 所处市
     */
    public String city;

    /**
     * 所处省的id
     */
    public String father;

}
