/*
 * Builds a splash request whose resolution is picked from the screen width when the request is
 * created.
 */
package com.dratevik.wildbirds.modules.common.api.splash;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;
import com.dratevik.wildbirds.utils.UiUtils;

public class WbMsgSplashReq extends WbMsgBaseReq {
    public int osType = 2;

    /**
     * 分辨率<br>
     * 1：标清，2：高清
     * */
    public int resolution;

    public WbMsgSplashReq(){

        // A screen 720 wide or narrower asks for 1 (standard), and a wider one, such as 1080, asks
        // for 2 (high).
        if(UiUtils.getScreenWidth() <= 720){
            this.resolution=1;
        }else{
            this.resolution =2;
        }
    }
}
