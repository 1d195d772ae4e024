/*
 * Holds splash media details read by Gson from the splash reply.
 */
package com.dratevik.wildbirds.modules.common.api.splash;

import java.io.Serializable;

public class WbMsgSplashDO implements Serializable {
    public String picUrl;
    public int resolution;
    public String mediaUrl;
    public String fileType;
    public String mediaType;
    public long beginDate;
    public long endDate;

    /**
     * Gson fills private fields by reflection as well as public ones, so these are also set from
     * the reply.
     */
    private int size;
    private int width;
    private int height;
    private int time;
}
