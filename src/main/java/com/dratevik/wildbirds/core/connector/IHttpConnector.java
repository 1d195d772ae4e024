/*
 * Contract for an HTTP client offering byte-array requests, open response streams and
 * helper-driven execution. In HttpConnector, the byte-array calls return null on any failure or
 * non-200 answer, and a null body means GET while a non-null body means POST.
 */
package com.dratevik.wildbirds.core.connector;

import java.io.InputStream;
import java.util.Map;

public interface IHttpConnector {

	static final String TAG = "IHttpConnector";

	InputStream openStream(String url);

	InputStream openStreamResolved(String url, boolean resolvRedirect);

	byte[] request(String url, byte[] postData);

	byte[] requestWithHeaders(String url, byte[] postData, Map<String, String> headers);

	byte[] getWithHeaders(String url, Map<String, String> headers);

	Object postWithHelper(byte[] body, Map headers);

	InputStream openPostStream(String url, byte[] postData);

	Object execute();

	void setApiHelper(IApiHelper helper);

	void setFollowRedirects(boolean followRedirects);

	void setKeepAlive(boolean keepAlive);

	boolean isNetworkAvailable();

	void disconnect();

}
