/*
 * Process-wide singleton around the WeChat SDK API object. register must run first, because until
 * then every share, auth and query method returns false or does nothing, since api is null. share
 * picks a webpage, image or text message from the ShareInfo. Each message is wrapped in a
 * SendMessageToWX.Req with the scene and a transaction id built from a type prefix and the current
 * time in milliseconds. unregister detaches the API and drops the singleton, so the next
 * getInstance yields a fresh, unregistered object.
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
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dratevik.wildbirds.modules.common.share.ShareInfo;
import com.dratevik.wildbirds.modules.common.share.ShareUtil;
import com.dratevik.wildbirds.utils.StringUtil;

import java.io.File;

/**
 * C2C方式, 分享给好友或者朋友圈
 */
public class ShareWechat {

	/**
	 * Created on the first getInstance call and set back to null by unregister.
	 */
	private static ShareWechat instance;
	
	private IWXAPI api;
	/**
	 * Set true by register whatever registerApp returns; isRegistered also requires api to be
	 * non-null.
	 */
	private boolean registered = false;
	/**
	 * Edge length in pixels of the square thumbnails attached to image and webpage shares.
	 */
	private static final int THUMB_SIZE = 80;
	
	public static final int SCENE_SESSION = 0;
	public static final int SCENE_TIMELINE = 1;
	public static final int SCENE_FAVORITE = 2;
	
	private ShareWechat() {}
	
	public static ShareWechat getInstance() {
		if (instance == null) {
			instance = new ShareWechat();
		}
		return instance;
	}
	
	public boolean isRegistered() {
		return registered && api != null;
	}
	
	public void register(Context context, String appId) {
		// The application context is used so the API object does not hold on to the calling
		// component.
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
		api.registerApp(appId);
		
		registered = true;
	}
	
	/**
	 * Passes SDK callback intents on to the handler; returns false when register has not run.
	 */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (api != null) {
			return api.handleIntent(intent, handler);
		} else {
			return false;
		}
	}
	
	/**
	 * No-op before register. Afterwards the old object keeps its api reference, but getInstance
	 * will build a new one that must be registered again.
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
	
	public boolean isWXAppSupportAPI() {
		if (api != null) {
			return api.isWXAppSupportAPI();
		} else {
			return false;
		}
	}
	
	public boolean isWXAppInstalled() {
		if (api != null) {
			return api.isWXAppInstalled();
		} else {
			return false;
		}
	}
	
	/**
	 * 根据<code>ShareInfo</code>，选择适当的分享方式分享
	 */
	public void share(ShareInfo info, int scene) {
		// Silently returns when not registered or when info is null.
		if (api == null || info == null) {
			return;
		}
		
		// The choice is a priority order. With url set, a webpage is shared and imageUrl only
		// feeds its thumbnail. With only imageUrl set, an image is shared from that local file
		// path. With neither, just description is sent as text and title is dropped.
		if(!StringUtil.isEmpty(info.url)) {
			shareWebpage(info, scene);
		}else if(!StringUtil.isEmpty(info.imageUrl)) {
			shareImage(info.title, info.description, info.imageUrl, scene);
		}else {
			shareText(info.description, scene);
		}
	}
	
	/**
	 * 分享文字
	 * @param text 分享文字
	 * @param scene 0：分享给好友  1： 分享到朋友圈  2：添加到微信收藏
	 * @return true 分享成功
	 */
	public boolean shareText(String text, int scene) {
		if (api == null) {
			return false;
		}
		
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The same text is used as the message description.
		msg.description = text;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Transaction is "text" followed by the current milliseconds. Two calls of the same type
		// in the same millisecond produce equal ids.
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = scene;
		
		return api.sendReq(req);
	}
	
	/**
	 * 分享图片
	 * @param imagePath 要分享图片的路径
	 * @return 分享成功
	 */
	public boolean shareImage(String title, String description, String imagePath, int scene){
		// imagePath is treated as a local file path and must be non-null here; a missing file
		// returns false before anything is built.
		if(api == null || !new File(imagePath).exists()) {
			return false;
		}
		
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(imagePath);
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.title = title;
		msg.description = description;
		
		// An undecodable file also returns false, so no image message is sent without a thumbnail.
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		if (bmp == null) {
			return false;
		}
		// The thumbnail is forced to 80x80 px, so non-square images are stretched. The decoded
		// original is recycled right after scaling, unless scaling returned it as is.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		if (thumbBmp != bmp) {
			bmp.recycle();
		}
		msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = scene;
		
		return api.sendReq(req);
	}
	
	/**
	 * 分享网页链接
	 * 
	 * @param url 链接信息，包括title,description,urlString,imagePath等
	 * @return 分享成功
	 */
	public boolean shareWebpage(ShareInfo url, int scene) {
		if (api == null) {
			return false;
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url.url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = url.title;
		msg.description = url.description;
		
		// The caller's thumb bitmap is recycled after scaling unless scaling returned the same
		// object, so info.thumb must not be reused after this call.
		if (url.thumb != null && !url.thumb.isRecycled()) {//优先取thumb数据
			Bitmap thumbBmp = Bitmap.createScaledBitmap(url.thumb, THUMB_SIZE, THUMB_SIZE, true);
			if (thumbBmp != url.thumb) {
				url.thumb.recycle();
			}
			msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
		} else {
			// Fallback thumbnail source. If imageUrl is empty, missing or undecodable, the webpage
			// is sent without thumbData.
			String imagePath = url.imageUrl;
			if (!StringUtil.isEmpty(imagePath) && new File(imagePath).exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(imagePath);
				if (bmp != null) {
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
							THUMB_SIZE, true);
					if (thumbBmp != bmp) {
						bmp.recycle();
					}
					msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
				}
			}
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		
		return api.sendReq(req);
	}
	
	/**
     * 发送认证请求，授权第三方登录微信
     *
     */
    public boolean authUserInfo(String key) {
    	// Requests the "snsapi_userinfo" scope; key is sent as the state value, which comes back
    	// with the auth response.
    	return sendAuthRequest("snsapi_userinfo", key);
    }
	
	public boolean sendAuthRequest(String scope, String state) {
		if (api == null) {
			return false;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = scope;
		req.state = state;
		return api.sendReq(req);
	}
	
	private String buildTransaction(String type) {
		// A null type gives just the millisecond count; otherwise the type is prefixed, for
		// example "img" followed by the milliseconds.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
