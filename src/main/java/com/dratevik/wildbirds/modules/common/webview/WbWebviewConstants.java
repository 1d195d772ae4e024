/*
 * Message codes that the WebView clients post, numbered in order from MSG_PAGE_STARTED = 1011
 * through 1019.
 */
package com.dratevik.wildbirds.modules.common.webview;

/**
 * webview的常量接口。
 */
public interface WbWebviewConstants {

    /** 开始加载网页 */
    int MSG_PAGE_STARTED = 1001 + 10;
    /**
     * Reserved slots keep the sequence unbroken, so MSG_PROGRESS_CHANGED is 1011 + 7 = 1018.
     */
    int MSG_RESERVED_1012 = MSG_PAGE_STARTED + 1;
    /** 网页加载错误 */
    int MSG_RECEIVED_ERROR = MSG_PAGE_STARTED + 2;
    /** 网页加载完成 */
    int MSG_PAGE_FINISHED = MSG_PAGE_STARTED + 3;
    /** 接收网页标题 */
    int MSG_RECEIVED_TITLE = MSG_PAGE_STARTED + 4;
    int MSG_RESERVED_1016 = MSG_PAGE_STARTED + 5;
    /** 图片资源加载 */
    int MSG_RESOURCE_LOADED = MSG_PAGE_STARTED + 6;
    /** 进度变化 */
    int MSG_PROGRESS_CHANGED = MSG_PAGE_STARTED + 7;
    int MSG_RESERVED_1019 = MSG_PROGRESS_CHANGED + 1;

}
