package com.dratevik.wildbirds.modules.common.api.user.token;

import java.io.Serializable;

/**
 * The field name must match the JSON key Gson reads.
 */
public class WbMsgUserTokenDO implements Serializable {
    public String token;  // wb token, which can prove validation of this user
}
