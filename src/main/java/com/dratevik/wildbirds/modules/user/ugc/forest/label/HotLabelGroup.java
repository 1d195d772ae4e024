/*
 * Buckets label items under integer group keys and returns the buckets as a list of lists.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.label;

import com.dratevik.wildbirds.modules.common.api.forest.WbMsgLabelItemDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotLabelGroup {

	public Map<Integer, List<WbMsgLabelItemDO>> groupedLabels = new HashMap<Integer, List<WbMsgLabelItemDO>>();
	
	/**
	 * Null labels are skipped; the first label for a key creates its list and later ones append,
	 * so addLabel(2,a), addLabel(5,b), addLabel(2,c) leaves {2:[a,c], 5:[b]}.
	 */
	public void addLabel(int group, WbMsgLabelItemDO label) {
		if (label != null) {
			if (groupedLabels.containsKey(group)) {
				groupedLabels.get(group).add(label);
			} else {
				List<WbMsgLabelItemDO> labels = new ArrayList<WbMsgLabelItemDO>();
				labels.add(label);
				groupedLabels.put(group, labels);
			}
		}
	}
	
	/**
	 * 把map转换成list返回，没有数据时返回null
	 */
	public List<List<WbMsgLabelItemDO>> getLabelGroups() {
		if (groupedLabels != null && !groupedLabels.isEmpty()) {
			List<List<WbMsgLabelItemDO>> list = new ArrayList<List<WbMsgLabelItemDO>>();
			// Order follows HashMap iteration, not group number, and each inner list is the map's
			// own list.
			for (List<WbMsgLabelItemDO> item : groupedLabels.values()) {
				list.add(item);
			}
			
			return list;
		}
		
		return null;
	}
}
