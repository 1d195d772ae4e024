/*
 * Reply body holding the user's numeric invite code.
 */
package com.dratevik.wildbirds.modules.common.api.user.invitecode;

import java.io.Serializable;

public class WbMsgInviteCodeDO implements Serializable {

	public long 		inviteCode;
}
