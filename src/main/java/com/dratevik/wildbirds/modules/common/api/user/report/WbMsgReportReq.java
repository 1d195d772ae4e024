/*
 * Report request fields: two user names, userName and claimUserName, and the reason text.
 */
package com.dratevik.wildbirds.modules.common.api.user.report;

import com.dratevik.wildbirds.modules.common.api.WbMsgBaseReq;

public class WbMsgReportReq extends WbMsgBaseReq {
    public String userName;
    public String claimUserName;
    public String reason;
}
