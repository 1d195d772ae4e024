/*
 * Holds one quick-entry tile parsed by Gson: its id, order, action URL, name, icon URL and hot
 * flag.
 */
package com.dratevik.wildbirds.modules.home.quickentry.api;

import java.io.Serializable;

public class WbMsgQuickEntryItemDO implements Serializable {
    public long id;
    public int sequence;
    public String actionUrl;
    public String entryName;
    public String entryPictureUrl;
    public int isHot;
}
