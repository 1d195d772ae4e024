/*
 * Appends a signature, computed from the request data, to an API URL as a sign query parameter.
 */
package com.dratevik.wildbirds.modules.common.api;

import com.dratevik.android.WBSecurity;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 小鸟API请求的相关工具类
 * 
 * 
 */
public class WBApiUtils {

	private static final String TAG = "WBApiUtils";

	/**
	 * 对url进行签名
	 * 
	 * @param url 待签名的url
	 * @param sign 参与签名计算的请求数据
	 * @return 签名后的url，url为空时返回null
	 */
	public static String signUrl(String url, String sign) {
		// A blank URL returns null without computing a signature.
		if (StringUtil.isBlank(url)) {
			return null;
		}

		String finalUrl = null;

		try {
			String signature = WBSecurity.getSign(sign);
			// Example: a URL with no query string gets "?sign=" plus the signature, while one that
			// already contains "?" gets "&sign=" instead.
			if (url.contains("?")) {
				finalUrl = url + "&";
			} else {
				finalUrl = url + "?";
			}

			finalUrl += "sign=" + signature;
		} catch (Throwable t) {
			// If signing throws, the unsigned URL is returned instead of null.
			return url;
		}

		try {
			WBLog.debug(TAG, "signed url: " + finalUrl);
		} catch (Throwable t) {
		}

		return finalUrl;
	}
}
