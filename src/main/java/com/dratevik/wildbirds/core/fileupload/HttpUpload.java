/*
 * Sends one or more files to a URL as a multipart POST and returns the server's response, or null
 * on any failure. The shorter upload overloads each fill in one default and pass the call down:
 * the content type defaults to binary, the header map defaults to null, and a single file is
 * wrapped in a one-element list. The list variant builds the body, attaches at most one header,
 * runs the request on a fresh client and shuts that client down before returning.
 */
package com.dratevik.wildbirds.core.fileupload;

import android.text.TextUtils;

import com.dratevik.wildbirds.utils.WBLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Http 上传实现。
 */
public class HttpUpload {

    private static final String LOG_TAG = "HttpUpload";

    /**
     * 上传文件到指定的url
     * @param url url
     * @param file 上传File
     *
     * @return 服务器响应，失败时为null
     */
    public HttpResponse upload(String url, File file) {
        return upload(url, file, ContentType.DEFAULT_BINARY);
    }

    /**
     * 上传文件到指定的url
     * @param url url
     * @param file 上传File
     * @param contentType 上传文件类型
     *
     * @return 服务器响应，失败时为null
     */
    public HttpResponse upload(String url, File file, ContentType contentType) {
        return upload(url, file, contentType, null);
    }

    /**
     * 上传文件到指定的url
     * @param url url
     * @param file 上传File
     * @param contentType 上传文件类型
     * @param header HttpPost头部
     *
     * @return 服务器响应，失败时为null
     */
    public HttpResponse upload(String url, File file, ContentType contentType, Map<String, String> header) {

        // Wrapping the single file lets the list overload do all the work; a null file still gives
        // a one-element list, fails inside that method's try block and yields null.
        List<File> fileList = new ArrayList<File>();
        fileList.add(file);
        
        return upload(url, fileList, contentType, header);
    }

    /**
     * 上传文件到指定的url
     * @param url url
     * @param files 上传File列表
     * @param contentType 上传文件类型
     * @param header HttpPost头部
     *
     * @return 服务器响应，失败时为null
     */
    public HttpResponse upload(String url, List<File> files, ContentType contentType, Map<String, String> header) {

        WBLog.debug(LOG_TAG, "upload url: " + url);

        try {
            // A blank url, or a null or empty list, skips the request and falls through to return
            // null without logging a warning.
            if (!TextUtils.isEmpty(url) && files != null && !files.isEmpty()) {

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                for (File file : files) {
                    // Each file becomes its own part, and its name is used both as the form field
                    // name and as the submitted filename; all parts share the one content type.
                    builder.addBinaryBody(file.getName(),
                        file,
                        contentType,
                        file.getName());
                }

                HttpEntity entity = builder.build();

                HttpPost httppost = new HttpPost(url);

                // 有HTTP头部的需求
                if (header != null) {
                    Set<Map.Entry<String, String>> mapSet = header.entrySet();

                    // 只添加第一个头部
                    for (Map.Entry<String, String> entry:mapSet) {
                        httppost.addHeader(entry.getKey(), entry.getValue());
                        break;
                    }
                }

                httppost.setEntity(entity);

                WBLog.debug(LOG_TAG, httppost.getRequestLine().toString());

                // A new client is created on every call, so no connection is reused between
                // uploads; the finally block releases it whether execute returns or throws.
                HttpClient httpclient = new DefaultHttpClient();
                httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

                try {
                    HttpResponse response = httpclient.execute(httppost);
                    // The answer is read in before the connection closes below; callers read it later.
                    if (response.getEntity() != null) {
                        response.setEntity(new BufferedHttpEntity(response.getEntity()));
                    }

                    return response;
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
            }
        } catch (Throwable throwable) {
            // Any failure, including network errors and runtime exceptions while building the
            // body, is logged here and becomes a null return.
            WBLog.warn(LOG_TAG, throwable.getMessage());
            WBLog.logException(throwable);
        }

        return null;
    }
}
