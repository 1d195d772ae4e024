/*
 * Adds nothing to BaseItem; the constructor only passes the message up.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;

public class TopicItem extends BaseItem {
	public TopicItem(WbMsgCommonItemDO wmcido) {
		super(wmcido);
	}
}
