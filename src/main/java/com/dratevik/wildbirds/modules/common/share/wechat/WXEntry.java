/*
 * Wraps a single WeChat IWXAPI client for sharing, payment and login requests. Callers get the
 * shared instance and call register with an app id before anything else. They then route incoming
 * intents through handleIntent so WeChat responses reach their handler. Until register runs, every
 * request method returns false or does nothing because api is null. Share requests build a text,
 * image or web-page message, attach an 80-by-80 thumbnail where an image is available, and tag
 * each request with a transaction string.
 */
package com.dratevik.wildbirds.modules.common.share.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.common.share.ShareUtil;
import com.dratevik.wildbirds.utils.StringUtil;

import java.io.File;

public class WXEntry {
    private static final int THUMB_SIZE = 80;

    public static final int SCENE_SESSION = 0; // 分享到好友
    public static final int SCENE_TIMELINE = 1; // 分享到朋友圈
    public static final int SCENE_FAVORITE = 2; // 分享到微信收藏

    private IWXAPI api;
    private boolean registered = false; // 表示是否注册过一个app
    /**
     * Created lazily by getInstance and cleared by unregister, so the next getInstance after
     * unregister yields a fresh, unregistered object.
     */
    private static WXEntry instance;

    private WXEntry() {
    }

    public static WXEntry getInstance() {
        if (instance == null) {
            instance = new WXEntry();
        }
        return instance;
    }

    /**
     * True only after register has run and api is set. unregister makes it false.
     */
    public boolean isRegistered() {
        return registered && api != null;
    }

    public void register(Context context, String wxAppId) {
        // Uses the application context so the client does not hold on to the caller's context.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), wxAppId, true);
        // 将app注册到微信
        api.registerApp(wxAppId);
        registered = true;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        if (api == null) {
            return false;
        }
        return api.handleIntent(intent, eventHandler);
    }

    /**
     * Does nothing if register was never called. Otherwise it unregisters and detaches the client
     * and drops the shared instance.
     */
    public void unregister() {
        if (api != null) {
            api.unregisterApp();
            api.detach();
            instance = null;
            registered = false;
        }
    }

    public void openWXApp() {
        if (api != null) {
            api.openWXApp();
        }
    }

    public boolean isSupportApi() {
        if (api == null) {
            return false;
        }
        return api.isWXAppSupportAPI();
    }

    public boolean isInstalled() {
        if (api == null) {
            return false;
        }
        return api.isWXAppInstalled();
    }

    /**
     * 分享文本、图片、连接
     */
    public void share(ShareInfo shareInfo, int scene) {
        // Chooses the form in this order: a web page when url is not blank, else an image when imageUrl is
        // not blank, else text from description.
        if (api == null || shareInfo == null) return;
        if (!StringUtil.isBlank(shareInfo.url)) {
            shareWebpage(shareInfo, scene);
        } else if (!StringUtil.isBlank(shareInfo.imageUrl)) {
            shareImage(shareInfo.title, shareInfo.description, shareInfo.imageUrl, scene);
        } else {
            shareText(shareInfo.description, scene);
        }
    }

    /**
     * Returns the result of sendReq, or false if register has not run. The text serves as both the
     * object body and the message description.
     */
    public boolean shareText(String text, int scene) {
        if (api == null) {
           return false;
        }

        // 初始化一个WXTextObject对象
        WXTextObject object = new WXTextObject();
        object.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = object;
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = scene;

        // 调用api接口发送数据到微信
        return api.sendReq(req);
    }

    /**
     * imgPath is read as a local file path. A missing file, or one that does not decode, returns
     * false before anything is sent.
     */
    public boolean shareImage(String title, String desc, String imgPath, int scene) {
        if (api == null) return false;

        File file = new File(imgPath);
        if (!file.exists()) return false;

        // 初始化一个WXImageObject对象
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imgPath);

        // 用WXImageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = title;
        msg.description = desc;
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        if (bmp == null) return false;
        // The thumbnail is stretched to exactly 80 by 80 pixels whatever the source's aspect
        // ratio, so a 400 by 200 image also becomes 80 by 80.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        // The full-size bitmap is recycled once its thumbnail has been made, unless scaling returned it as is.
        if (thumbBmp != bmp) bmp.recycle();
        msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = scene;

        // 调用api接口发送数据到微信
        return api.sendReq(req);
    }

    /**
     * Returns false only if register has not run. A missing or undecodable image does not stop the
     * page from being sent.
     */
    public boolean shareWebpage(ShareInfo shareInfo, int scene) {
        if (api == null) return false;

        // 初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo.url;

        // 用 WXWebpageObject 对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareInfo.title;
        msg.description = shareInfo.description;
        // A bitmap in thumb takes precedence over the path in imageUrl. It is recycled here, so the caller
        // cannot reuse it after this call. With neither one, the page is sent without a thumbnail.
        if (shareInfo.thumb != null && !shareInfo.thumb.isRecycled()) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(shareInfo.thumb, THUMB_SIZE, THUMB_SIZE, true);
            if (thumbBmp != shareInfo.thumb) shareInfo.thumb.recycle();
            msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
        } else {
            // imageUrl is used here as a local file path. A blank path, a missing file or a bitmap
            // that fails to decode simply leaves thumbData unset.
            String imgPath = shareInfo.imageUrl;
            if (!StringUtil.isBlank(imgPath)) {
                File imgFile = new File(imgPath);
                if (imgFile.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(imgPath);
                    if (bmp != null) {
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                        if (thumbBmp != bmp) bmp.recycle();
                        msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
                    }
                }
            }
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = scene;

        // 调用api接口发送数据到微信
        return api.sendReq(req);
    }

    /**
     * Sends the prepared PayReq as given, or returns false if register has not run.
     */
    public boolean sendPayRequest(PayReq payReq) {
        if (api == null) return false;

        return api.sendReq(payReq);
    }

    /**
     * Shorthand for sendAuthRequest with the snsapi_userinfo scope.
     */
    public boolean sendAuth(String state) {
        return sendAuthRequest("snsapi_userinfo", state);
    }

    public boolean sendAuthRequest(String scope, String state) {
        if (api == null) return false;

        // 用 SendAuth.Req 实现请求微信登录
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope; // 应用授权作用域
        req.state = state; // 用于保持请求和回调的状态
        return api.sendReq(req);
    }

    /**
     * Appends the current time in milliseconds to type, so "img" gives "img" followed by those
     * digits, and a null type gives the digits alone. Two requests of the same type within one
     * millisecond get the same string.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
