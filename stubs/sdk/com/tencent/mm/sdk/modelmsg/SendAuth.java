/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth (old libammsdk, not served by
 * any registry): the sign-in request (scope, state) and its answer (code, state).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        /** The code to trade at WeChat's server for a token; null unless the user agreed. */
        public String code;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }
}
