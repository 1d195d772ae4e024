/*
 * Request message for ModifyDefaultDeliveryAddressHelper, naming the chosen address by its id.
 */
package com.dratevik.wildbirds.modules.common.api.user.info.address;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgModifyDefaultDeliveryAddressReq extends WbMsgBaseReq {
    /** 收货地址主键. */
    public long id;
}
