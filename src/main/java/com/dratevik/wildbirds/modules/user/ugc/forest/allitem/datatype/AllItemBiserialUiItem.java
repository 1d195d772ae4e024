/*
 * Holds a pair of AllItem entries, left and right, that are shown together as one row.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.allitem.datatype;

import com.dratevik.wildbirds.datatype.AllItem;

public class AllItemBiserialUiItem {
	public AllItem leftItem;
	public AllItem rightItem;
}
