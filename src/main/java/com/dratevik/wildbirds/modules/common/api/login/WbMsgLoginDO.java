/*
 * Holds the profile and session data that the login, auto-login, register and retrieve-password
 * helpers parse from a reply's data field with Gson. Beyond its plain fields it offers lookups in
 * the level list, a gender label that can fall back to wxSex, and a reduced WbMsgUserItemDO view.
 * It also provides JSON serialization and copying, where failures are logged and become null.
 */
package com.dratevik.wildbirds.modules.common.api.login;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;
import com.dratevik.wildbirds.modules.common.api.user.photo.WbMsgPhotoItemDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.Serializable;
import java.util.List;

public class WbMsgLoginDO implements Serializable {
	public String createDate;              //创建时间
	public String modifiedDate;            //修改时间

	public String userName;                //用户名
    public String nickName;                //昵称
    public String realName;                //真实姓名
    public int age;                        //年龄
    public String facePicUrl;              //头像地址
    public String coverPicUrl;             //封面地址
    public String email;                   //邮箱
    public int gender;                     //性别(1-男, 2-女)
    public String mobile;                  //手机号
    public String areaCode;                //地区编码
    public String personSignature;         //个人签名
    public String forbidSpeakDate;         //禁言时间
    public int isOfficial;                 //是否为官方账号
    public long levelId;                   //等级ID
    public int levelSequence;              //等级顺序
    public String levelName;               //等级名称
    public String levelDescription;        //等级描述
    public String badgeMediaUrl;           //徽章地址
    public long attentionNumber;           //关注数
    public long fansNumber;                //粉丝数
    public long coin;                      //W币
    public long experience;                //经验值
    public long inviteCode;                //邀请码
    public int isExchangeInviteCode;       //是否可兑换邀请码

    public String wxOpenId;                //微信openid
    public String wxNickName;              //微信昵称
    public int wxSex;                      //微信性别
    public String wxProvince;              //微信省份
    public String wxCity;                  //微信城市
    public String wxCountry;               //微信国家
    public String wxHeadImgUrl;            //微信头像
    public String wxPrivilege;             //微信特权信息
    public String wxUnionId;               //微信unionId
    public int registrySource;             //注册来源


    public String deliveryName;            //收货人
    public String deliveryMobile;          //收货手机号
    public String deliveryAddress;         //收货地址

    public String realMobile;       //真实手机号
    public String token;
    public String sessionId;

    /**
     * Searched by both getUserLevel overloads; Gson leaves it null when the reply omits it.
     */
    public List<WbMsgUserLevelDO> userLevelRespList;          //等级列表
    public List<WbMsgMedalItemDO> medalRespList;				//勋章列表
    public List<WbMsgPhotoItemDO> photoWallList;				//相册列表

    /**
     * Returns the first entry whose sequence equals the argument, or null for a null or empty list
     * or no match. For example, levels with sequences 1, 2, 3 and an argument of 2 return the
     * second entry.
     */
    public WbMsgUserLevelDO getUserLevel(int levelSequnce) {
    	if(userLevelRespList == null || userLevelRespList.isEmpty()) {
    		return null;
    	}
    	for (WbMsgUserLevelDO obj : userLevelRespList) {
			if(obj.sequence == levelSequnce) {
				return obj;
			}
		}
    	return null;
    }

    /**
     * Matches by exact, case-sensitive name with equals. A blank name, a null or empty list, or no
     * match gives null.
     */
    public WbMsgUserLevelDO getUserLevel(String nextLevelName) {
    	if(userLevelRespList == null || userLevelRespList.isEmpty()
    			|| StringUtil.isBlank(nextLevelName)) {
    		return null;
    	}
    	for (WbMsgUserLevelDO obj : userLevelRespList) {
			if(nextLevelName.equals(obj.name)) {
				return obj;
			}
		}
    	return null;
    }

	/**
	 * Uses gender when it is 1 or 2. Otherwise, and only when registrySource is 1, it reads wxSex
	 * with the same codes; anything else gives the unknown label. For example, gender 0,
	 * registrySource 1 and wxSex 2 yield the female label.
	 */
	public String getGender() {
		switch (gender) {
		case 1:
			return "男";
		case 2:
			return "女";
		}
		if(registrySource == 1) {
			switch (wxSex) {
			case 1:
				return "男";
			case 2:
				return "女";
			}
		}
		return "未知";
	}

	/**
	 * 获取UserDO
	 */
	public WbMsgUserItemDO getUserItemDO() {
		// Copies a subset of fields into a new object. medalRespList is assigned by reference, so
		// both objects share one list and changes to it show in both.
		WbMsgUserItemDO userDO = new WbMsgUserItemDO();
		userDO.userName = userName;
		userDO.nickName = nickName;
		userDO.facePicUrl = facePicUrl;
		userDO.gender = gender;
		userDO.personSignature = personSignature;
		userDO.levelName = levelName;
		userDO.badgeMediaUrl = badgeMediaUrl;
		userDO.attentionNumber = attentionNumber;
		userDO.fansNumber = fansNumber;
		userDO.coin = coin;
		userDO.experience = experience;
		userDO.medalRespList = medalRespList;
		return userDO;
	}

    /**
     * Returns null if Gson throws; the throwable is logged.
     */
    public String toJson() {
    	String result = null;
    	try {
    		Gson gson = new Gson();
    		result = gson.toJson(this);
    	} catch (Throwable e) {
    		WBLog.logException(e);
    	}
    	return result;
    }
    
	@Override
	public WbMsgLoginDO clone() {
		WbMsgLoginDO result = null;
		try {
			Gson gson = new Gson();
			result = gson.fromJson(this.toJson(), WbMsgLoginDO.class);
		} catch (Throwable e) {
			WBLog.logException(e);
		}
		return result;
	}
}
