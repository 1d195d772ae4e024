/*
 * Splits an item's title into a label and a detail after turning full-width colons into ASCII
 * ones.
 */
package com.dratevik.wildbirds.datatype;

import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;
import com.dratevik.wildbirds.utils.StringUtil;

public class SelfPictureItem extends BaseItem {
	
	public long activityId;
	
	public boolean hasLabel = false;
	
	public String label;
	
	public String detail;
	
	public SelfPictureItem(WbMsgCommonItemDO wmcido) {
		super(wmcido);
		this.activityId = wmcido.activityId;
		if (!StringUtil.isBlank(this.title)) {
			if (this.title.contains("：")) {
				this.title = this.title.replace("：", ":"); 
			}
			// A title of "Park: Heron" gives label "Park" and detail "Heron". Text after a second
			// colon is dropped, and a title with no colon becomes the whole label.
			String[] splits = this.title.split(":");
			if (splits.length > 0) {
				this.label = splits[0];
			}
			if (splits.length > 1) {
				this.detail = splits[1].trim();
			}
		}
	}
}
