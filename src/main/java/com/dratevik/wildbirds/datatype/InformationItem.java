/*
 * A BaseItem that also keeps the date part of modifiedDate.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;

public class InformationItem extends BaseItem {

    public String modifiedDate; //修改时间的日期部分

    public InformationItem() {
        super(null);
    }

    public InformationItem(WbMsgCommonItemDO source) {
        super(source);
        // Keeps the text before the first space. Source must be non-null here, and a value with no
        // space makes substring throw.
        this.modifiedDate = source.modifiedDate.substring(0, source.modifiedDate.indexOf(" "));
    }
}
