package com.dratevik.wildbirds.core.update;

import android.content.Context;

/**
 *更新结果的回调接口
 */
public interface IUpdateCallback {
	/**
	 * 处理匿名或者官网更新消息
	 * @param context
	 * @param result 匿名或者官网更新结果
	 */
	public void onResult(Context context, Object result);
}
