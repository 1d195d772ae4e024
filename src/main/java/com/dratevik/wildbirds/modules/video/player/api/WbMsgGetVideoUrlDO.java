/*
 * Response data parsed from JSON, holding the video media URL.
 */
package com.dratevik.wildbirds.modules.video.player.api;

import java.io.Serializable;

public class WbMsgGetVideoUrlDO implements Serializable {

    /**
     * 视频Url
     */
    public String videoMediaUrl;
}
