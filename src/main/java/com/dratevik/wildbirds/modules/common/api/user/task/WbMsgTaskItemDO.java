package com.dratevik.wildbirds.modules.common.api.user.task;

import java.io.Serializable;

/**
 * Gson fills these public fields by name, so renaming one changes the JSON key it reads.
 */
public class WbMsgTaskItemDO implements Serializable {
    public long id;
    public String name;// name

    public int isValid;
    public int isOnlyOne; // if is only one (0:not only one 1:only one)
    public int execLimitDaily; // execmit Daily times Limit,not Limit:0
    public int completedDaily; // completed Daily times
    public int isCompletedForUpgrade; // 1 when completed for upgrade
    public int unfinishedForUpgrade; // user need do how many times for upgrade
    public long doNumber; // how many times user do this task.
    public long continueNumber; // the times of the continue do the task
    public String createDate;
    public String modifiedDate;

    public String taskIconUrl;
    public String description;
    public String upgradeDescription; // description for tips to upgrade

    public String actionUrl;

    public long experience;// experince for reward
    public long awardCoin;// bonus gold coin

    /**
     * Reads the upgrade flag, not the daily counters; only the value 1 counts.
     */
    public boolean isCompleted() {
        return 1 == isCompletedForUpgrade;
    }
}
