/*
 * Holds one favorites entry: passes the API item to BaseItem and copies price, link, author,
 * picture and date fields from it.
 */
package com.dratevik.wildbirds.modules.favorites;

import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgCommonItemDO;

public class FavoritesItem  extends BaseItem{

    public String price;
    public String discountPrice;
    public String fromUrl;
    public String author2;
    public String facePic;
    public String date;
    
	/**
	 * Passes null to BaseItem and leaves every field here unset.
	 */
	public FavoritesItem() {
		super(null);
	}

	public FavoritesItem(WbMsgCommonItemDO commonItemDo) {
		super(commonItemDo);
		this.price = commonItemDo.price;
        this.discountPrice = commonItemDo.discountPrice;
        this.fromUrl = commonItemDo.fromUrl;
        this.author2 = commonItemDo.author;
        this.facePic = commonItemDo.facePicUrl;
        // keep only the date part before the first space
        this.date = commonItemDo.modifiedDate.substring(0, commonItemDo.modifiedDate.indexOf(" "));
	}


}
