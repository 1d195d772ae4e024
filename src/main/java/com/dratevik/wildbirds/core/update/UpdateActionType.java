package com.dratevik.wildbirds.core.update;

/**
 *下载更新方式
 *
 */
public enum UpdateActionType {
	/**
	 * The constant name becomes the Intent action sent to UpdateService.
	 */
	ACTION_DOWNLOAD_INSTALL,//下载安装
	ACTION_DOWNLOAD_SILENT, //下载
	ACTION_INSTALL,	//安装
}
