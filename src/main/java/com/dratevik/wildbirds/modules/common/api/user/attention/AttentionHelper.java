/*
 * Follows the user named in a WbMsgAttentionReq. parseResponse reads only the envelope's success
 * flag and ret, since nothing is taken from the reply's data.
 */
package com.dratevik.wildbirds.modules.common.api.user.attention;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.WBApiResponse;
import com.dratevik.wildbirds.modules.common.api.WbApiBaseHelper;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 关注用户
 */
public class AttentionHelper extends WbApiBaseHelper{

    private static final String apiName = "wb_api_attention";
    private static final String version = "1.0.0";
    public AttentionHelper(WbMsgAttentionReq serializable) {
        super(serializable);
    }

    @Override
    protected String getApiName() {
        return apiName;
    }

    @Override
    protected String getApiVersion() {
        return version;
    }

    @Override
    public Object parseResponse(byte[] responseBody) {
        OnDataReceivedListener l = getListener();
        try {
            WBApiResponse res = new WBApiResponse(responseBody);
            if(!res.isSuccess()) {
                if(l != null){
                    l.onDataReceived(-1, res.getRet());
                }
            } else {
                if(l != null){
                    // Success reports code 0 with ret and no payload; a rejected call reports -1
                    // with ret.
                    l.onDataReceived(0, res.getRet());
                }
            }

        } catch (Throwable e) {
            WBLog.logException(e);
            if(l != null){
                l.onDataReceived(-2, -1);
            }
        }
        // Always null, so callers learn the outcome only through the listener; a -2 call means the
        // body could not be read.
        return null;
    }
}
