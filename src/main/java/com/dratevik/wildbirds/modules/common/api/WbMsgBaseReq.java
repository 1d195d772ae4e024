package com.dratevik.wildbirds.modules.common.api;

import java.io.Serializable;

/**
 * API基础请求类，负责构建API请求消息<br>
 * 该类被WBApiRequest使用以构建请求json串
 */
@SuppressWarnings("serial")
public class WbMsgBaseReq implements Serializable {

}
