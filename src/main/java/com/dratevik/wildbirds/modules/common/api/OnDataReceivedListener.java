package com.dratevik.wildbirds.modules.common.api;

/**
 * 数据请求完毕回调接口
 */
public interface OnDataReceivedListener {
	
	/**
	 * Interface fields, so these are implicit static final constants; success is zero and failures
	 * are negative.
	 */
	public int CODE_SUCCESS = 0;
	public int CODE_FAILED = -1;
	public int CODE_CANCELLED = -2;

	/**
	 * 数据请求完毕的回调接口方法
	 *
	 * @param callBackId 请求时生成的回调id
	 * @param resultCode {@link #CODE_SUCCESS}
	 *                           {@link #CODE_FAILED} 
	 *                           {@link #CODE_CANCELLED}
	 * @param params 自定义处理结果的参数 
	 */
	public void onDataReceived(int callBackId, int resultCode, Object... params);
}
