package com.dratevik.wildbirds.modules.common.api.login;

import java.io.Serializable;

/**
 * 用户等级
 *
 */
public class WbMsgUserLevelDO implements Serializable {
	
	public long id;
	public String createDate;      //创建时间
	public String modifiedDate;    //修改时间
	
	public String name;           //等级名称
	public String description;    //等级描述
	public String badgeMediaUrl;  //徽章地址
	/**
	 * getUserLevel(int) matches on sequence, and getUserLevel(String) matches on name.
	 */
	public int sequence;          //等级顺序
	public long needExperience;   //所需经验值
	public int isDelete;          //是否删除

}
