/*
 * Holds the scheme, host and path names from which deep-link URIs are built and against which they
 * are matched.
 */
package com.dratevik.wildbirds.core.resourcelocator;

public interface RlConstants {

	public static final String SCHEME = "yeniao";
	public static final String HOST = "deeplink.app.example";
	/**
	 * Composed of the scheme, "://", the host and "/page"; the "page" segment is the first path
	 * segment that UriProcessor maps to the page resource processor.
	 */
	public static final String PAGE_URL_PREFIX =
			SCHEME + "://" + HOST + "/page";
	public static final String PATH_DETAIL = "/detail";
	public static final String PATH_WEBVIEW = "/webview";
	public static final String PATH_CHECKIN = "/checkin";
	public static final String PATH_MY = "/my";
	public static final String PATH_PERSON = "/person";
	public static final String PATH_PARTY = "/party";
	public static final String PATH_LIVE = "/live";

}
