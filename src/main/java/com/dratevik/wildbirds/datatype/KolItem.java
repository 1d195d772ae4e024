/*
 * A BaseItem that adds nothing; the no-argument constructor passes null and leaves every field at
 * its default.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;

public class KolItem extends BaseItem {

    public KolItem() {
        super(null);
    }

    public KolItem(WbMsgCommonItemDO source) {
        super(source);
    }
}
