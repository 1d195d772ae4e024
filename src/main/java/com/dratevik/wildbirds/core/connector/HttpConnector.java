/*
 * Fetches HTTP(S) resources with HttpURLConnection and returns either the whole body as bytes
 * (doRequest) or an open stream (openInputStream). Both paths take the same steps. For plain http
 * URLs, the host is swapped for an IP from the static hostCache. On a network described as "wap",
 * the host is rewritten to the proxy host:port. configureConnection then sets up the connection. A
 * WML answer triggers one reconnect, a response code of -1 up to three retries, and a 3xx other
 * than 304 one followed redirect. Every reconnect goes through connectTo, which stores the new
 * connection in the shared instance field. execute and postWithHelper pair doRequest with an
 * IApiHelper that supplies the URL and body and parses the bytes.
 */
package com.dratevik.wildbirds.core.connector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * HTTP client on top of HttpURLConnection with gzip support, WAP proxy
 * handling and a cache of resolved host addresses.
 */
public class HttpConnector implements IHttpConnector {

    /**
     * Keys that configureConnection writes into a caller's header map on non-POST requests,
     * carrying response metadata back to the caller.
     */
    public static final String KEY_RESPONSE_CODE = "response_code";
    public static final String KEY_LAST_MODIFIED = "lastmodified_time";
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_LOCATION = "location";

    /**
     * Milliseconds, applied to every connection in configureConnection.
     */
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 120000;
    public static final String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)";

    /**
     * Static and shared by all instances: maps a host name to its IP text. Access is guarded by
     * synchronizing on the map itself, and entries only go away through clearHostCache.
     */
    private static HashMap<String, String> hostCache = new HashMap<String, String>();
    /**
     * Current connection for doRequest. connectTo replaces it, and openInputStream reads it back
     * after each reconnect.
     */
    private HttpURLConnection connection = null;

    // context
    private Context context = null;

    private IApiHelper apiHelper = null;
    private String userAgent;

    /**
     * Passed to setInstanceFollowRedirects; it also gates the manual one-step redirect in
     * doRequest and openInputStream.
     */
    private boolean followRedirects = true;
    private boolean keepAlive = false;

    /**
     * Builds a connector without a helper; setApiHelper must be called before execute or
     * postWithHelper, which otherwise return null.
     */
    public HttpConnector(Context context) {
        this(context, USER_AGENT);
    }

    /**
     * Identifies as NetValues.CLIENT_NAME instead of the browser-like USER_AGENT string.
     */
    public HttpConnector(Context context, IApiHelper apiHelper) {
        this(context, NetValues.CLIENT_NAME, apiHelper);
    }

    public HttpConnector(Context context, String userAgent) {
        this(context, userAgent, null);
    }

    public HttpConnector(Context context, String userAgent,
                         IApiHelper apiHelper) {
        this.context = context;
        this.userAgent = userAgent;
        this.apiHelper = apiHelper;

        // http.keepAlive is a JVM-wide system property, so this affects every HttpURLConnection in
        // the process, not only this instance.
        if (keepAlive) {
            System.setProperty("http.keepAlive", "true");
        } else {
            System.setProperty("http.keepAlive", "false");
        }
    }

    @Override
    public void setApiHelper(IApiHelper helper) {
        this.apiHelper = helper;
    }

    @Override
    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    @Override
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Override
    public Object execute() {
        Object parseResult = null;
        if (apiHelper != null) {
            String url = apiHelper.getUrl();
            if (TextUtils.isEmpty(url)) {
                parseResult = apiHelper
                        .parseResponse("error:url".getBytes());
            } else {
                // bondResponse is null on any failure or non-200 answer, so parseResponse has to
                // accept null.
                byte[] bondResponse = request(url, apiHelper.getBody());
                parseResult = apiHelper.parseResponse(bondResponse);
            }
            apiHelper = null;
        }
        return parseResult;
    }


    @Override
    public byte[] request(String url, byte[] postData) {
        return doRequest(url, postData, null);
    }

    @Override
    public Object postWithHelper(byte[] body, Map headers) {
        if (apiHelper == null)
            return null;

        byte[] ret = doRequest(apiHelper.getUrl(), body, headers);
        return apiHelper.parseResponse(ret);
    }

    @Override
    public InputStream openPostStream(String url, byte[] postData) {
        return openInputStream(url, true, postData);
    }

    @Override
    public byte[] requestWithHeaders(String url, byte[] body, Map<String, String> headers) {
        return doRequest(url, body, headers);
    }


    @Override
    public InputStream openStream(String url) {
        return openStreamResolved(url, true);
    }

    @Override
    public InputStream openStreamResolved(String url, boolean resolvRedirect) {
        return openInputStream(url, resolvRedirect, null);
    }

    @Override
    public byte[] getWithHeaders(String url, Map<String, String> headers) {
        return doRequest(url, null, headers);
    }

    /**
     * Caller headers are applied first, so the fixed ones set afterwards (Accept-Encoding, Host,
     * Connection) override caller values of the same name. Host keeps the original domain because
     * the URL may now point at a cached IP or a proxy.
     */
    private void configureConnection(HttpURLConnection con,
                                     String domain, int port, Map<String, String> headers,
                                     boolean useOnlineHeader, boolean needPost) throws IOException {
        if (null != headers) {

            Iterator iter = headers.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();

                con.setRequestProperty((String) (entry.getKey()),
                        (String) (entry.getValue()));
            }

        }

        con.setInstanceFollowRedirects(followRedirects);
        //使用gzip压缩的好处显而易见，但是要考虑到服务器是否支持的问题。
        con.setRequestProperty("Accept-Encoding", "gzip");
        con.setRequestProperty("Host", domain);

        // On the redirect path, port comes from URL.getPort() and may be -1, which gives the bare
        // domain here.
        if (useOnlineHeader) {
            if (port > 0) {
                con.setRequestProperty("X-Online-Host", domain + ":" + port);
            } else {
                con.setRequestProperty("X-Online-Host", domain);
            }
        }
        con.setRequestProperty("Connection", "Keep-Alive");
        //注意 这里设置超时时间
        con.setConnectTimeout(CONNECT_TIMEOUT);
        con.setReadTimeout(READ_TIMEOUT);

        // POST needs output enabled and caching off before connect(); the caller writes the body
        // after this method returns.
        if (needPost) {
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
        } else if (headers != null) {
            headers.put(KEY_RESPONSE_CODE, "" + con.getResponseCode());
            headers.put(KEY_LAST_MODIFIED, "" + con.getLastModified());
            headers.put(KEY_CONTENT_TYPE, con.getContentType());
            headers.put(KEY_LOCATION, con.getHeaderField(KEY_LOCATION));
        }
        con.connect();
    }

    /**
     * Opens a fresh connection to url, stores it in the connection field, configures it and, when
     * postData is given, writes the body. Both branches configure the connection the same way;
     * only the body write differs.
     */
    private void connectTo(String domain, int port, URL url, Map<String, String> headers,
                           boolean useOnlineHeader, boolean needPost, byte[] postData) throws IOException {
        connection = (HttpURLConnection) (url.openConnection());

        if (postData == null) {
            configureConnection(connection, domain, port, headers,
                    useOnlineHeader, needPost);
        } else {
            configureConnection(connection, domain, port, headers,
                    useOnlineHeader, needPost);
            DataOutputStream output = new DataOutputStream(connection
                    .getOutputStream());
            output.write(postData);
            output.flush();
            output.close();
        }
    }

    /**
     * True as soon as any network reports CONNECTED or CONNECTING; false when the service or the
     * list is unavailable.
     */
    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] netinfo = cm.getAllNetworkInfo();
            if (netinfo == null) {
                return false;
            }
            for (int i = 0; i < netinfo.length; i++) {
                if (netinfo[i].getState() == NetworkInfo.State.CONNECTED
                        || netinfo[i].getState() == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns the body of a successful HTTP response, or null otherwise.
     */
    private byte[] doRequest(String url, byte[] postData, Map<String, String> headers) {
        int retry = 0, responseCode = 0;
        InputStream is = null;
        DataInputStream dis = null;
        ByteArrayOutputStream bos = null;
        boolean needPost = false;
        // A copy of the caller's headers, taken before configureConnection adds response keys to
        // them. restoreHeaders resets the map from this copy before each reconnect, so those keys
        // are never sent as request headers.
        Map<String, String> sentHeaders = headers == null ? null : new HashMap<String, String>(headers);
        boolean isHttps = false;

        if (url != null && url.length() > 5) {
            String temp = url.substring(0, 5);
            if (0 == "https".compareToIgnoreCase(temp)) {
                isHttps = true;
            }
        } else {
            return null;
        }

        // The system default proxy, used only on the WAP path below; when it has no host, the
        // proxy string comes from NetWorkUtils instead.
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();
        GZIPInputStream gzip = null;

        try {
            URL u = new URL(url);
            String domainName = u.getHost();
            int port = u.getPort();

            if (port < 0) {
                port = u.getDefaultPort();
            }

            if (!isHttps) {
                //cache host ip to reduce DNS lookups
                String cachedIp = getCachedHost(domainName);
                if (cachedIp != null) {
                    u = new URL(u.getProtocol(), cachedIp, port, u
                            .getFile());
                } else {
                    resolveHost(domainName, port);
                    cachedIp = getCachedHost(domainName);
                    if (cachedIp != null) {
                        u = new URL(u.getProtocol(), cachedIp, port, u
                                .getFile());
                    }
                }
            }
            boolean useOnlineHeader = false;
            if (matchesPattern(NetWorkUtils.getActiveNetworkDescription(context), "wap")) {
                useOnlineHeader = true;
                String proxStr = "";
                if (proxyHost != null) {
                    StringBuilder sbProxyUrl = new StringBuilder();
                    sbProxyUrl.append(proxyHost);
                    sbProxyUrl.append(":");
                    sbProxyUrl.append(proxyPort);
                    proxStr = sbProxyUrl.toString();
                } else {
                    proxStr = NetWorkUtils.getProxyHostPort();
                }
                String fixedUrl = url;
                if (url.contains(domainName + ":" + port)) {
                    fixedUrl = replaceHost(url, domainName + ":" + port,
                            proxStr);
                } else {
                    fixedUrl = replaceHost(url, domainName, proxStr);
                }
                // u is rebuilt from the original url, so on WAP networks the cached-IP
                // substitution above is discarded, and later reconnects also use this proxy URL.
                u = new URL(fixedUrl);
                connection = (HttpURLConnection) u.openConnection();
            } else {
                connection = (HttpURLConnection) u.openConnection();

            }

            if (postData == null) {
                this.configureConnection(connection, domainName, port, headers,
                        useOnlineHeader, false);
            } else {
                needPost = true;
                this.configureConnection(connection, domainName, port, headers,
                        useOnlineHeader, true);
                DataOutputStream output = new DataOutputStream(connection
                        .getOutputStream());
                output.write(postData);
                output.flush();
                output.close();
            }

            // reconnect once when the response is a WAP (WML) page
            String temp = (String) connection.getHeaderField("Content-Type");

            if (temp != null && temp.indexOf("text/vnd.wap.wml") != -1) {
                connection.disconnect();
                connection = null;
                // Resets the caller map so the response keys written by the first attempt are not
                // sent again.
                restoreHeaders(headers, sentHeaders);
                this.connectTo(domainName, port, u, headers, useOnlineHeader,
                        needPost, postData);
            }
            // A code of -1 means no valid HTTP status could be read. Up to three more attempts are
            // made, so at most four connections in total for this step.
            responseCode = connection.getResponseCode();

            while (-1 == responseCode && retry < 3) {
                retry++;
                connection.disconnect();
                connection = null;
                restoreHeaders(headers, sentHeaders);
                this.connectTo(domainName, port, u, headers, useOnlineHeader,
                        needPost, postData);
                responseCode = connection.getResponseCode();
            }

            // A redirect is followed once; the answer it leads to is read below like any other.
            if ((responseCode >= 300) && (responseCode < 400) && (responseCode != 304)) {
                URL baseUrl = null;

                if (followRedirects) {

                    String newUrl = connection
                            .getHeaderField(KEY_LOCATION);

                    if (newUrl != null) {
                        if (!newUrl.toLowerCase().startsWith("http")) {
                            baseUrl = new URL(new URL(url), newUrl);
                        } else {
                            baseUrl = new URL(newUrl);
                        }
                        connection.disconnect();
                        restoreHeaders(headers, sentHeaders);
                        this.connectTo(baseUrl.getHost(), baseUrl.getPort(), baseUrl, headers, useOnlineHeader,
                                needPost, postData);
                        responseCode = connection.getResponseCode();
                    }
                }
            }
            // Only a final 200 yields a body; any other code falls through to return null. The
            // body is gunzipped when Content-Encoding is exactly "gzip" (case-sensitive), and it
            // is copied in 1 KB chunks.
            if (responseCode == HttpURLConnection.HTTP_OK && connection != null) {
                is = connection.getInputStream();
                if (connection.getContentEncoding() != null && "gzip".compareTo(connection.getContentEncoding()) == 0) {
                    gzip = new GZIPInputStream(is);
                    dis = new DataInputStream(gzip);
                } else {
                    dis = new DataInputStream(is);
                }

                int ch;
                bos = new ByteArrayOutputStream();

                byte[] b = new byte[1024];
                while ((ch = dis.read(b, 0, b.length)) != -1) {
                    bos.write(b, 0, ch);
                }

                b = bos.toByteArray();
                return b;
            }
        } catch (Exception e) {
            // On failure the caller's header map is emptied, so an empty map after a call signals
            // an error rather than partial metadata.
            if (headers != null) {
                headers.clear();
            }
        } finally {
            // This also runs after the return in the 200 branch, so the streams are closed and the
            // connection dropped before the caller gets the bytes. An exception while closing
            // turns even a successful result into null.
            try {
                if (is != null) {
                    is.close();
                }

                if (gzip != null) {
                    gzip.close();
                }

                if (dis != null) {
                    dis.close();
                }

                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                WBLog.logException(e);
                return null;
            }

        }

        return null;
    }


    /**
     * Follows the same sequence as doRequest but returns the open stream instead of reading it,
     * and sends no caller headers. It keeps its connection in the local con, which is re-read from
     * the connection field after each connectTo.
     */
    private InputStream openInputStream(String url0, boolean resolvRedirect,
                                        byte[] postData) {
        int retry = 0, responseCode = 0;
        InputStream is = null;
        HttpURLConnection con = null;
        boolean needPost = false;
        String url = url0;
        boolean isHttps = false;

        if (url != null && url.length() > 5) {
            String temp = url.substring(0, 5);
            if (0 == "https".compareToIgnoreCase(temp)) {
                isHttps = true;
            }
        } else {
            return null;
        }

        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();

        try {
            URL u = new URL(url);
            String host = u.getHost();
            int port = u.getPort();

            if (port < 0) {
                port = u.getDefaultPort();
            }
            // Here the cached-IP substitution also depends on resolvRedirect, so
            // openStreamResolved(url, false) keeps the host name.
            if (resolvRedirect && !isHttps) {
                //cache host ip to reduce DNS lookups
                String cachedIp = getCachedHost(host);
                if (cachedIp != null) {
                    u = new URL(u.getProtocol(), cachedIp, port, u
                            .getFile());
                } else {
                    resolveHost(host, port);

                    cachedIp = getCachedHost(host);
                    if (cachedIp != null) {
                        u = new URL(u.getProtocol(), cachedIp, port, u
                                .getFile());
                    }

                }
            }
            boolean useOnlineHeader = false;
            if (matchesPattern(NetWorkUtils.getActiveNetworkDescription(context), "wap")) {
                useOnlineHeader = true;

                String proxStr = "";
                if (proxyHost != null) {
                    StringBuilder sbProxyUrl = new StringBuilder();
                    sbProxyUrl.append(proxyHost);
                    sbProxyUrl.append(":");
                    sbProxyUrl.append(proxyPort);
                    proxStr = sbProxyUrl.toString();
                } else {
                    proxStr = NetWorkUtils.getProxyHostPort();
                }
                String fixedUrl = url;
                if (url.contains(host + ":" + port)) {
                    fixedUrl = replaceHost(url, host + ":" + port, proxStr);
                } else {
                    fixedUrl = replaceHost(url, host, proxStr);
                }
                u = new URL(fixedUrl);
                con = (HttpURLConnection) u.openConnection();
            } else {
                con = (HttpURLConnection) u.openConnection();
            }

            if (postData == null) {
                this.configureConnection(con, host, port, null,
                        useOnlineHeader, false);
            } else {
                needPost = true;
                this.configureConnection(con, host, port, null,
                        useOnlineHeader, true);
                DataOutputStream output = new DataOutputStream(con
                        .getOutputStream());
                output.write(postData);
                output.flush();
                output.close();
            }

            // reconnect once when the response is a WAP (WML) page
            String temp = (String) con.getHeaderField("Content-Type");

            if (temp != null && temp.indexOf("text/vnd.wap.wml") != -1) {
                con.disconnect();
                this.connectTo(host, port, u, null, useOnlineHeader, needPost,
                        postData);
                // connectTo stores its new connection in the field, so con has to be re-read from
                // it.
                con = connection;
            }
            responseCode = con.getResponseCode();

            while (-1 == responseCode && retry < 3) {
                retry++;
                con.disconnect();
                this.connectTo(host, port, u, null, useOnlineHeader, needPost,
                        postData);
                con = connection;
                responseCode = con.getResponseCode();
            }

            // A redirect is followed once; the answer it leads to is read below like any other.
            if ((responseCode >= 300) && (responseCode < 400) && (responseCode != 304)) {
                URL baseUrl = null;

                if (followRedirects) {

                    String newUrl = con
                            .getHeaderField(KEY_LOCATION);

                    if (newUrl != null) {
                        if (!newUrl.toLowerCase().startsWith("http")) {
                            baseUrl = new URL(new URL(url), newUrl);
                        } else {
                            baseUrl = new URL(newUrl);
                        }
                        con.disconnect();
                        this.connectTo(baseUrl.getHost(), baseUrl.getPort(), baseUrl, null, useOnlineHeader,
                                needPost, postData);
                        con = connection;
                        responseCode = con.getResponseCode();
                    }
                }
            }
            // Returning here skips the disconnect below, so the connection stays open while the
            // caller reads the stream.
            if (responseCode == HttpURLConnection.HTTP_OK && con != null) {
                is = con.getInputStream();
                if (con.getContentEncoding() != null && "gzip".compareTo(con.getContentEncoding()) == 0) {
                    return new GZIPInputStream(is);
                }
                return is;
            }
        } catch (Exception e) {
            WBLog.logException(e);
        }
        if (con != null) {
            con.disconnect();
        }
        return null;
    }

    /**
     * InetSocketAddress resolves the name when it is constructed. If resolution fails,
     * getAddress() is null and nothing is cached, so the next request tries again.
     */
    private void resolveHost(String url, int port) {
        // resolve the host and cache its IP address
        InetSocketAddress imsa = new InetSocketAddress(url, port);
        InetAddress ia = imsa.getAddress();

        if (null != ia) {
            String hostIp = ia.getHostAddress();
            synchronized (hostCache) {
                hostCache.put(url, hostIp);
            }
        }
    }

    /**
     * Returns null on a miss; callers then resolve the host and look it up again.
     */
    private static String getCachedHost(String host) {
        synchronized (hostCache) {
            return hostCache.get(host);
        }
    }

    /**
     * Puts the map back to the copy taken before the first attempt; sent is non-null whenever
     * headers is, because both come from the same caller map.
     */
    private static void restoreHeaders(Map<String, String> headers, Map<String, String> sent) {
        if (headers != null) {
            headers.clear();
            headers.putAll(sent);
        }
    }

    private static String replaceHost(String str, String pattern,
                                      String replace) {
        int s = 0;
        int e;
        int pLen = pattern.length();
        while (s + pLen <= str.length()) {
            e = str.indexOf(pattern, s);
            if (e == -1) {
                break;
            }
            String head = str.substring(0, e);
            s = e + pLen;
            str = head + replace + str.substring(s, str.length());
        }

        return str;
    }

    /*
     * clear out saved host DNS resolutions 
     */
    public static void clearHostCache() {
        synchronized (hostCache) {
            hostCache.clear();
        }
    }

    /**
     * pattern is compiled as a case-insensitive regular expression that may match anywhere in
     * input, so "wap" also matches "xWAPy"; a null on either side gives false.
     */
    public boolean matchesPattern(String input, String pattern) {
        return input != null && pattern != null
                && Pattern.compile("(?i)" + pattern).matcher(input).find();
    }

    @Override
    public void disconnect() {
        // Drops the connection last stored by doRequest or connectTo and clears the field, so a
        // second call does nothing.
        if (null != connection) {
            connection.disconnect();
            connection = null;
        }
    }

}
