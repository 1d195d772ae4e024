/*
 * Keeps a static registry of image URLs grouped by a caller's tag, so that a screen can cancel its
 * own Picasso loads later. addTaggedRequest records the URLs. cancelTag and cancelAll fetch the
 * shared Picasso from ServiceProxyFactory under the key "picasso", cancel each URL as a Picasso
 * tag and drop the entries. A cancel therefore reaches only requests whose Picasso tag is the URL
 * string itself. The map is a plain HashMap shared by every caller.
 */
package com.dratevik.wildbirds.utils.picasso;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WbPicassoManager {
	// <tag,List<imgurl>>
	private static Map<String, List<String>> requestsByTag = new HashMap<String, List<String>>();

	/**
	 * Adds entry in the list of tagged requests.
	 */
	public static void addTaggedRequest(String imgUrl, String tag) {
		// A blank URL or tag is ignored, so nothing is stored for it.
		if (StringUtil.isBlank(imgUrl) || StringUtil.isBlank(tag)) {
			return;
		}
		List<String> requests = requestsByTag.get(tag);
		if (requests == null) {
			requests = new ArrayList<String>();
			requestsByTag.put(tag, requests);
		}
		// Duplicates under one tag are skipped, so a URL registered twice is cancelled once.
		if (!requests.contains(imgUrl)) {
			requests.add(imgUrl);
		}
	}

	/**
	 * Cancels the requests stored under the tag and removes them from the list.
	 *
	 * @param tag
	 *            The tag associated to the request.
	 */
	public static void cancelTag(String tag) {
		if (StringUtil.isBlank(tag)) {
			return;
		}
		Picasso picasso = (Picasso) ServiceProxyFactory.getBaseProxy().getProxy("picasso");
		Iterator<Map.Entry<String, List<String>>> iter = requestsByTag.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<String>> entry = iter.next();
			if (tag.equals(entry.getKey())) {
				List<String> requests = entry.getValue();
				Iterator<String> iterator = requests.iterator();
				while (iterator.hasNext()) {
					String imgUrl = iterator.next();
					picasso.cancelTag(imgUrl);
					iterator.remove();
				}
				// Dropping the emptied entry means a later addTaggedRequest for this tag starts a
				// fresh list.
				iter.remove();
				break;
			}
		}
	}

	/**
	 * Cancels all stored requests and removes them all from the list.
	 */
	public static void cancelAll() {
		if (requestsByTag.isEmpty()) {
			return;
		}
		Picasso picasso = (Picasso) ServiceProxyFactory.getBaseProxy().getProxy("picasso");
		Iterator<Map.Entry<String, List<String>>> iter = requestsByTag.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<String>> entry = iter.next();
			List<String> requests = entry.getValue();

			Iterator<String> iterator = requests.iterator();
			while (iterator.hasNext()) {
				String imgUrl = iterator.next();
				picasso.cancelTag(imgUrl);
				iterator.remove();
			}

			iter.remove();
		}
	}

}
