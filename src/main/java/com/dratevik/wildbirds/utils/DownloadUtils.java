/*
 * Downloads a URL into memory through HttpConnector and writes the bytes to a local path,
 * replacing any existing file. It returns true only after the bytes are written and flushed. An
 * invalid URL, an empty path, a null or empty response, or a write error gives false.
 */
package com.dratevik.wildbirds.utils;

import android.text.TextUtils;

import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.core.connector.HttpConnector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class DownloadUtils {

	private static final String TAG = "DownloadUtils";
	
	/**
	 * 下载url.
	 * @param url 地址
	 * @param path 本地存储路径
	 * @return 下载是否成功
	 */
	public static boolean downloadFile(String url, String path) {
		FileOutputStream output= null;
		BufferedOutputStream stream = null;
		
		boolean result = false;
		if (!UrlUtils.isHttpUrl(url) || TextUtils.isEmpty(path)) {
			return result;
		}
		
		WBLog.debug(TAG, "download file, url: " + url + "; path: " + path);
		// The null body is passed cast to byte[], and the whole response is held in memory before
		// anything is written.
		byte[] data = new HttpConnector(WBApplication.getAppContext()).request(url, (byte[]) null);
		WBLog.debug(TAG, "download file finish. data is null: " + (data == null) +  ", url: " + url + "; path: " + path);
		if (data == null || data.length <= 0) {
			return result;
		}
		
		try {
			File file = new File(path);
			output = new FileOutputStream(file);
			stream = new BufferedOutputStream(output);
			stream.write(data);
			stream.flush();
			// The finally block still runs after this return, and a close failure there is only
			// logged, so the result stays true.
			return true;
		} catch (Throwable t) {
			WBLog.warn(TAG, "download file execption", t);
			WBLog.logException(t);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Throwable t3) {
					WBLog.logException(t3);
				}
			}
			
			if (output != null) {
				try {
					output.close();
				} catch (Throwable t4) {
					WBLog.logException(t4);
				}
			}
		}
		
		return result;
	}
}
