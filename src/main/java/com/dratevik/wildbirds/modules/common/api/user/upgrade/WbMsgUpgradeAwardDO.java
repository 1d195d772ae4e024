package com.dratevik.wildbirds.modules.common.api.user.upgrade;

import java.io.Serializable;

/**
 * Name and icon address of one award granted on upgrading.
 */
public class WbMsgUpgradeAwardDO implements Serializable {
    public String iconUpgradeAwardUrl;
    public String upgradeAwardName;
}
