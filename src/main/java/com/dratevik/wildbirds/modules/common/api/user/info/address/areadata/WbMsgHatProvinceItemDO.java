package com.dratevik.wildbirds.modules.common.api.user.info.address.areadata;

import java.io.Serializable;

/**
 * 省份的信息
 */
public class WbMsgHatProvinceItemDO implements Serializable {

    /**
     * 所处省ID
     */
    public String provinceId;

    /**
     * 所处省
     */
    public String province;

}
