/*
 * Parses one deep-link URI into fields that the getters then read, so matches must succeed before
 * getScheme, getHost or resolvePath is called. For example, a matching URI with path /page/detail
 * and query id=5 gives the page processor service name, the resource name "detail", and "5" from
 * resolvePath("id").
 */
package com.dratevik.wildbirds.core.resourcelocator;

import android.net.Uri;

import com.dratevik.android.resourcelocator.IUriProcessor;

import java.util.List;

/**
 * 资源的uri地址必须使用 RlConstants.SCHEME 和 RlConstants.HOST，第一个路径段确定分发到的资源处理器，第二个路径段为资源名称
 */
public class UriProcessor implements IUriProcessor {

	Uri uri;
	List<String> pathSegments;

	@Override
	public boolean matches(String uriStr) {
		try {
			// A URI with no scheme or host makes the comparisons below throw, and the catch turns
			// that into false.
			uri = Uri.parse(uriStr);

			if (!uri.getScheme().equals(RlConstants.SCHEME)) {
				return false;
			}

			if (!uri.getHost().equals(RlConstants.HOST)) {
				return false;
			}

			pathSegments = uri.getPathSegments();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public String getScheme() {
		if (pathSegments.get(0).equals("page")) {
			return "service_rl_page_resource_processor";
		}
		return null;
	}

	@Override
	public String getHost() {
		// Needs at least two path segments; the second one names the resource.
		String name = pathSegments.get(1);
		return name;
	}

	@Override
	public String resolvePath(String name) {
        return uri.getQueryParameter(name);
	}

	@Override
	public String[] getPathSegments() {
		return null;
	}
}
