/*
 * Uploads image files to the image server and turns the response into result objects.
 * postImageFiles is the shared transport: it synchronously fetches a user token, builds a signed
 * url from the image base url, session id and token, and posts the files with the transfer type.
 * Callers then check the "ret" response header, where 0 means success. On success they either take
 * the avatar or cover url from a header, or read the body, decrypt it when API encryption is on,
 * and parse JSON. uploadImageAsync runs the upload on the app's thread service and reports through
 * a Handler with STATE_* codes; the other upload methods block the calling thread.
 */
package com.dratevik.wildbirds.modules.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dratevik.android.WBSecurity;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.core.fileupload.HttpUpload;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.modules.common.api.WBApiUtils;
import com.dratevik.wildbirds.modules.common.api.user.token.GetUserTokenHelper;
import com.dratevik.wildbirds.modules.common.api.user.token.WbMsgUserTokenDO;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadImage {

    /**
     * Result of a general picture upload. resultCode holds the server's ret header value, and
     * pictureUrls holds one url per JSON array entry, filled only when resultCode is 0.
     */
    public static class UploadImgRet {
        public int resultCode; // 0成功
        public List<String> pictureUrls;
    }

    /**
     * Result of an avatar or cover upload. url, awardCoin and experience are filled only when
     * resultCode is 0, and the two counters stay 0 when the body lacks them or fails to parse.
     */
    public static class UploadAvatarCoverImgRet {
        public int resultCode; // 0成功
        public String url;
        public long awardCoin;
        public long experience;
    }


    public static final String TAG_UPLOAD_AVATAR = "tag_upload_avatar";

    /**
     * 上传头像
     */
    public static final int TYPE_FACE = 0;
    /**
     * 上传封面
     */
    public static final int TYPE_COVER = 1;

    /**
     * Only TYPE_FACE and TYPE_COVER have a url header read. For this flag and the later ones,
     * uploadImageAsync therefore reports STATE_THREE, and uploadAvatarCoverImage returns a null
     * url.
     */
    public static final int TYPE_THIRD = 2;

    public static final int TYPE_FOURTH = 3;

    public static final int TYPE_FIFTH = 4;


    /**
     * Handler message codes sent by uploadImageAsync: STATE_ONE for ret -1, -2 or -3, STATE_TWO
     * for success with the url in msg.obj, and STATE_THREE for every other failure.
     */
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;

    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 1;

    public static final int AVATAR_SIZE = 500;
    public static final int COVER_SIZE = 500;

    public static final int LIMIT_62 = 62;
    public static final int LIMIT_35 = 35;
    public static final int PREVIEW_WIDTH = 1080;
    public static final int PREVIEW_HEIGHT = 610;


    /**
     * Looked up once under "user_info" from the service proxy; postImageFiles reads the session id
     * from it for every request.
     */
    private UserInfoManager userInfoManager;

    public UploadImage() {
        userInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");

    }

    /**
     * Returns at once. With no network it only shows a failure toast and sends no handler message
     * at all. Otherwise the blocking upload runs on the "thread" service, and exactly one STATE_*
     * message is later sent to the handler from that worker.
     */
    public void uploadImageAsync(final Context context,
                                 final Handler handler, final int transferFlag, final File imageFile) {

        boolean networkAvailable = NetWorkUtils.isNetworkConnected(WBApplication.getAppContext());
        WBLog.debug(TAG_UPLOAD_AVATAR, "upload file, network available: " + networkAvailable);

        if (!networkAvailable) {
            UiUtils.showToast(context, R.string.dG, UiUtils.TOAST_FAIL);
            return;
        }

        ((IThread) ServiceProxyFactory.getBaseProxy().getService("thread")).execute(new Runnable() {

            @Override
            public void run() {
                // This call blocks on both the token request and the HTTP post, which is why it
                // runs on the worker and not the caller's thread.
                HttpResponse response = postImageFile(transferFlag, imageFile);
                if (response != null && response.getStatusLine() != null) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    WBLog.debug(TAG_UPLOAD_AVATAR, "upload http status code: " + statusCode);
                    if (200 == statusCode) {
                        Header[] headers = response.getHeaders("ret");
                        if (headers != null && headers.length > 0) {
                            String ret = headers[0].getValue();
                            WBLog.debug(TAG_UPLOAD_AVATAR, "upload result: " + ret);
                            // ret 0 counts as success only if the flag's url header is non-blank.
                            // For example, TYPE_COVER with a coverUrl header sends STATE_TWO
                            // carrying that url, while the same ret with TYPE_THIRD sends
                            // STATE_THREE.
                            if ("0".equals(ret)) {
                                String url = null;
                                if (transferFlag == TYPE_FACE) {
                                    Header[] uploadHeaders = response.getHeaders("faceUrl");
                                    url = uploadHeaders[0].getValue();
                                } else if (transferFlag == TYPE_COVER) {
                                    Header[] uploadHeaders = response.getHeaders("coverUrl");
                                    url = uploadHeaders[0].getValue();
                                }

                                if (!StringUtil.isBlank(url)) {
                                    WBLog.debug(TAG_UPLOAD_AVATAR, "upload success. return url: " + url);
                                    Message msg = handler.obtainMessage();
                                    msg.what = STATE_TWO;
                                    msg.obj = url;
                                    handler.sendMessage(msg);
                                } else {
                                    WBLog.debug(TAG_UPLOAD_AVATAR, "upload failed. return url is null.");
                                    handler.sendEmptyMessage(STATE_THREE);
                                }
                            } else if ("-1".equals(ret) || "-2".equals(ret) || "-3".equals(ret)) {
                                handler.sendEmptyMessage(STATE_ONE);
                            } else {
                                handler.sendEmptyMessage(STATE_THREE);
                            }
                        } else {
                            WBLog.debug(TAG_UPLOAD_AVATAR, "upload failed. headers is null.");
                            handler.sendEmptyMessage(STATE_THREE);
                        }
                    } else {
                        handler.sendEmptyMessage(STATE_THREE);
                    }
                } else {
                    WBLog.debug(TAG_UPLOAD_AVATAR, "upload failed. response is null.");
                    handler.sendEmptyMessage(STATE_THREE);
                }

            }
        }, "uploadImage");
    }

    /**
     * Blocking avatar or cover upload. Returns null when the status is not 200 or when any
     * exception occurs, such as a null response, a non-numeric ret header or a read or decrypt
     * error. When ret is nonzero, it returns a result holding only resultCode.
     */
    public UploadAvatarCoverImgRet uploadAvatarCoverImage(int transferFlag, File imageFile) {
        InputStream is = null;
        DataInputStream dataStream = null;
        ByteArrayOutputStream outputStream = null;
        UploadAvatarCoverImgRet uploadAvatarCoverImgRet = null;
        try {
            HttpResponse response = postImageFile(transferFlag, imageFile);
            if (200 == response.getStatusLine().getStatusCode()) {
                Header[] headers = response.getHeaders("ret");
                // A missing ret header leaves ret at -5, so the method returns a result with
                // resultCode -5 instead of parsing the body.
                int ret = -5;
                if (headers != null && headers.length > 0) {
                    ret = Integer.valueOf(headers[0].getValue()).intValue();
                }
                if (ret != 0) {
                    uploadAvatarCoverImgRet = new UploadAvatarCoverImgRet();
                    uploadAvatarCoverImgRet.resultCode = ret;
                    return uploadAvatarCoverImgRet;
                }

                String url = null;
                if (transferFlag == TYPE_FACE) {
                    Header[] uploadHeaders = response.getHeaders("faceUrl");
                    url = uploadHeaders[0].getValue();
                } else if (transferFlag == TYPE_COVER) {
                    Header[] uploadHeaders = response.getHeaders("coverUrl");
                    url = uploadHeaders[0].getValue();
                }

                //解析响应内容
                is = response.getEntity().getContent();
                dataStream = new DataInputStream(is);
                outputStream = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int length = 0;
                while ((length = dataStream.read(data, 0, 1024)) != -1) {
                    outputStream.write(data, 0, length);
                }
                data = outputStream.toByteArray();
                String json = null;
                // With API encryption on, the whole body is decrypted first and then decoded as
                // UTF-8; otherwise the raw bytes are decoded as UTF-8 JSON directly.
                if (AppConfig.isApiEncrypt()) {
                    byte[] decryptData = WBSecurity.decrypt(data);
                    json = new String(decryptData, "utf-8");
                } else {
                    json = new String(data, "utf-8");
                }

                String dataJson;
                long awardCoin = 0;
                long experience = 0;
                // The "data" field is a string that holds JSON and is parsed a second time. Any
                // failure here is swallowed, so the upload still counts as successful, with both
                // counters 0.
                try {
                    dataJson = new JSONObject(json).getString("data");
                    JSONObject jObj = new JSONObject(dataJson);
                    awardCoin = jObj.getLong("awardCoin");
                    experience = jObj.getLong("experience");
                } catch (Throwable t) {

                }

                uploadAvatarCoverImgRet = new UploadAvatarCoverImgRet();
                uploadAvatarCoverImgRet.resultCode = ret;
                uploadAvatarCoverImgRet.url = url;
                uploadAvatarCoverImgRet.awardCoin = awardCoin;
                uploadAvatarCoverImgRet.experience = experience;
            }
        } catch (Throwable t) {
            WBLog.logException(t);

        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the others
            // close. Any of them may be null when the method returned early or failed before
            // opening it.
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable e2) {
                    WBLog.logException(e2);
                }
            }

            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (Throwable e2) {
                    WBLog.logException(e2);
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e2) {
                    WBLog.logException(e2);
                }
            }
        }

        return uploadAvatarCoverImgRet;
    }

    /**
     * Wraps the single file in a list so single and multi-file uploads share one request path.
     */
    public HttpResponse postImageFile(int transferFlag, File imageFile) {
        List<File> files = new ArrayList<File>();
        files.add(imageFile);

        return postImageFiles(transferFlag, files);
    }

    /**
     * Blocks on the token request and returns null when it yields nothing or an object of another
     * type, so callers have to handle a null response.
     */
    public HttpResponse postImageFiles(int transferFlag, List<File> imageFiles) {
        Object ret = new ApiHandler().syncRequest(
                "requestGetUserToken", new GetUserTokenHelper());
        if (ret == null) {
            return null;
        }
        WbMsgUserTokenDO tokenDO = null;
        if (ret instanceof WbMsgUserTokenDO) {
            tokenDO = (WbMsgUserTokenDO) ret;
        }
        if (tokenDO == null) {
            return null;
        }

        String sessionId = userInfoManager.getSessionId();
        // Session id and token go into the query string before signUrl signs the whole url with
        // the session id; anything appended after signing would sit outside the signature.
        StringBuilder builder = new StringBuilder();
        builder.append(AppConfig.getImageBaseUrl())
                .append("?")
                .append("sessionId").append("=").append(sessionId).append("&")
                .append("token").append("=").append(tokenDO.token);
        String url = WBApiUtils.signUrl(builder.toString(), sessionId);

        WBLog.debug(TAG_UPLOAD_AVATAR, "upload url: " + url);

        Map<String, String> params = new HashMap<String, String>();
        // transferFlag travels as a request header (HttpUpload sends this map as headers). Every
        // file is sent as image/jpg.
        params.put("transferFlag", String.valueOf(transferFlag));

        ContentType contentType = ContentType.create("image/jpg");
        return new HttpUpload().upload(url, imageFiles, contentType, params);
    }

    /**
     * A null file returns null without contacting the server.
     */
    public UploadImgRet uploadImage(int transferFlag, File imageFile) {
        if (imageFile == null) {
            return null;
        }
        List<File> imageFiles = new ArrayList<File>();
        imageFiles.add(imageFile);
        return uploadImages(transferFlag, imageFiles);
    }

    /**
     * Works like uploadAvatarCoverImage, but the success body's data is a JSON array string and
     * each element's pictureFileUrl is collected in order. Here a missing field or a parse error
     * is not swallowed, so the whole method returns null.
     */
    public UploadImgRet uploadImages(int transferFlag, List<File> imageFiles) {
        InputStream is = null;
        DataInputStream dataStream = null;
        ByteArrayOutputStream outputStream = null;
        UploadImgRet uploadImgRet = null;
        try {
            HttpResponse response = postImageFiles(transferFlag, imageFiles);
            if (200 == response.getStatusLine().getStatusCode()) {
                Header[] headers = response.getHeaders("ret");
                int ret = -5;
                if (headers != null && headers.length > 0) {
                    ret = Integer.valueOf(headers[0].getValue()).intValue();
                }
                if (ret != 0) {
                    uploadImgRet = new UploadImgRet();
                    uploadImgRet.resultCode = ret;
                    return uploadImgRet;
                }

                //解析响应内容
                is = response.getEntity().getContent();
                dataStream = new DataInputStream(is);
                outputStream = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int length = 0;
                while ((length = dataStream.read(data, 0, 1024)) != -1) {
                    outputStream.write(data, 0, length);
                }
                data = outputStream.toByteArray();
                String json = null;
                if (AppConfig.isApiEncrypt()) {
                    byte[] decryptData = WBSecurity.decrypt(data);
                    json = new String(decryptData, "utf-8");
                } else {
                    json = new String(data, "utf-8");
                }

                // For example, data [{"pictureFileUrl":"a"},{"pictureFileUrl":"b"}] gives
                // pictureUrls [a, b], and an empty array gives an empty list with resultCode 0.
                String dataJson = new JSONObject(json).getString("data");
                JSONArray jArray = new JSONArray(dataJson);
                int len = jArray.length();
                List<String> pictureUrls = new ArrayList<String>();
                JSONObject jObj;
                for (int i = 0; i < len; i++) {
                    jObj = jArray.getJSONObject(i);
                    pictureUrls.add(jObj.getString("pictureFileUrl"));
                }

                uploadImgRet = new UploadImgRet();
                uploadImgRet.resultCode = ret;
                uploadImgRet.pictureUrls = pictureUrls;
            }
        } catch (Throwable t) {
            WBLog.logException(t);

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable e2) {
                    WBLog.logException(e2);
                }
            }

            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (Throwable e2) {
                    WBLog.logException(e2);
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e2) {
                    WBLog.logException(e2);
                }
            }
        }

        return uploadImgRet;
    }

    /**
     * Uploads one post picture (TYPE_THIRD) from a local path on the calling thread. Returns null
     * unless the server answered with its url.
     */
    public UploadImageResultDO uploadImage(String imagePath) {
        UploadImgRet ret = uploadImage(TYPE_THIRD, new File(imagePath));
        // An empty url list is treated like a failure. When the server returned several urls, only
        // the first is kept.
        if (ret == null || ret.resultCode != 0 || ret.pictureUrls == null || ret.pictureUrls.isEmpty()) {
            return null;
        }
        UploadImageResultDO result = new UploadImageResultDO();
        result.url = ret.pictureUrls.get(0);
        return result;
    }
}
