/*
 * Reply shape that pairs the upgrade awards with the task list.
 */
package com.dratevik.wildbirds.modules.common.api.user.upgrade;

import com.dratevik.wildbirds.modules.common.api.user.task.WbMsgTaskItemDO;

import java.io.Serializable;
import java.util.List;

public class WbMsgUpgradeTaskAwardDO implements Serializable {
    /**
     * Filled by Gson from the matching JSON key, so the field name must stay as it is.
     */
    public List<WbMsgUpgradeAwardDO> userLevelUpgradeAwardRelationRespList;
    public List<WbMsgTaskItemDO> taskRespList;
}
