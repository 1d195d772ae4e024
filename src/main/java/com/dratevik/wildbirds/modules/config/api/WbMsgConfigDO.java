/*
 * One key/value configuration entry, filled by Gson from the config response.
 */
package com.dratevik.wildbirds.modules.config.api;

import java.io.Serializable;

public class WbMsgConfigDO implements Serializable {
    public String key;
    public String value;
}
