package com.dratevik.wildbirds.modules.common.api.update;

import java.io.Serializable;

/**
 * 升级DataObject
 */
public class WbMsgUpdateDO implements Serializable{
	/**
	 * Filled by Gson in UpdateHelper; fields absent from the response keep 0 or null.
	 */
	public String introduction; //升级描述
	public int upgradeFlag; //升级标识
	public int osType; //操作系统类型
	public long version; //版本
	public String packageUrl; //软件包地址
	public String createDate; //创建日期
	public String modifiedDate; //修改日期
	
}
