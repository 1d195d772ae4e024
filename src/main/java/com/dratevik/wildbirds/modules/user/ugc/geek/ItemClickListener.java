/*
 * Turns a tap on any row view into a controller message. The view's R.id.oa tag names the role and
 * its R.id.ob tag gives the row position, and the matching GeekItem and position are sent with
 * that role's event id.
 */
package com.dratevik.wildbirds.modules.user.ugc.geek;

import android.view.View;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.datatype.GeekItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;

class ItemClickListener implements View.OnClickListener {
	final GeekAllItemAdapter adapter;

	ItemClickListener(GeekAllItemAdapter adapter) {
		this.adapter = adapter;
	}
			
	@Override
	public void onClick(View v) {
		// With no controller, or with a missing tag, row item or data, the tap is ignored; a role
		// string matching none of the five also sends nothing.
		if (adapter.mController != null) {
			String key = (String) v.getTag(R.id.oa);
			if (key != null) {
				Object posObj = v.getTag(R.id.ob);
				if (posObj != null) {
					// The position comes from the last bind, so it names the row the view shows
					// now.
					int pos = (Integer) posObj;
					WBItem item = adapter.getItem(pos);
					if (item != null) {
						GeekItem data = (GeekItem) item.getData();
						if (data != null) {
							if ("avatar".equals(key)) {
								adapter.mController.processMessage(
										GeekAllItemAdapter.EVENT_AVATAR_CICKED,
										data, pos);
							} else if ("attention".equals(key)) {
								adapter.mController.processMessage(
										GeekAllItemAdapter.EVENT_ATTENTION_CICKED,
										data, pos);
							} else if ("img1".equals(key)) {
								adapter.mController.processMessage(
										GeekAllItemAdapter.EVENT_IMG1_CICKED,
										data, pos);
							} else if ("img2".equals(key)) {
								adapter.mController.processMessage(
										GeekAllItemAdapter.EVENT_IMG2_CICKED,
										data, pos);
							} else if ("img3".equals(key)) {
								adapter.mController.processMessage(
										GeekAllItemAdapter.EVENT_IMG3_CICKED,
										data, pos);
							}
						}
					}
				}
			}
		}
	}
}
