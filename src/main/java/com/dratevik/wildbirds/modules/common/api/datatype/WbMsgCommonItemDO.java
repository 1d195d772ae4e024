package com.dratevik.wildbirds.modules.common.api.datatype;

import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;

import java.io.Serializable;
import java.util.List;

/**
 * Parsed by Gson from the push-detail response. Fields noted as possibly empty are primitives, so
 * a missing value reads as 0 and cannot be told apart from a real 0. type uses the 1–9 codes, not
 * the power-of-two codes of WbMsgDetailReq. price is a String here but a long in
 * WbMsgPushItemOrderDetailDO. Java serialization of this object needs the medal list items to be
 * Serializable too.
 */
public class WbMsgCommonItemDO implements Serializable {
	// 类型
	// （1:做客信息；2:商品;3:视频;4:直播;5:线下店铺;6:动态;7:配种信息;8:养宠信息;9:点评;)
	public int type;

	// 对象id
	public long typeId;

	// 用户自定义id
	public String uuid;

	// 创建时间
	public String createDate;

	// 修改时间
	public String modifiedDate;
	
	// 当前时间
	public String currentDate;

	// 封面
	public String coverPicUrl;

	// 视频封面
	public String videoCoverPicUrl;

	// 视频时间长度
	public long videoTime;
	
	// 视频媒体id
	public long videoMediaId;
	
	// 视频文件大小
	public long videoSize;
	
	// 视频格式
	public String videoFormat;

	// 标题
	public String title;

	// 作者
	public String author;

	// 来源Type名称
	// (type = 4时：可能为空)
	public String typeFromName;

	// 来源url
	// (来源于微信文章时：文章链接地址)
	public String fromUrl;

	// 标题图片列表
	public String titlePicUrl;

	// 点评数
	// (type = 9时：可能为空)
	public int commentNumber;
	
	// 介绍
	public String introduction;

	// 已收藏笔记本数量（type = 2时，或type = 3时，可能为空）
	public long attentionNumber;

	// name
	public String name;

	// 人气(type = 6时，可能为空）
	public int supportNumber;
	
	// 是否已点赞
	// (type = 6时：可能为空)
	public int isSupport;
	
	// 是否已关注
	// (type = 6时：可能为空)
	public int isAttention;
	
	// 是否自己发表
	// (type = 6时：可能为空)
	public int isOfficial;
	
	// 是否已收藏
	// （type = 2时，或type = 3时，可能为空）
	public int isCollected;
	
	// 脸型图片
	public String facePicUrl;
	
	// 商品原价
	public String price;
	
	// 商品现价
	public String discountPrice;
	
	// ugc标记
	public int isUgc;
	
	// ugc原币种
	public String ugcCurrency;
	
	// ugc原国别
	public String ugcCountry;
	
	// ugc原品牌
	public String ugcBrandName;
	
	// ugc购买站点
	public String ugcBuySite;

	// 粉丝数量
	public long fansNumber;

	// 用户名
	public String userName;
	
	// 用户等级达到的序号
	public int needUserLevelSequence;

	// 用户头像
	public String userCoverPicUrl;
	
	// 用户勋章列表
	public List<WbMsgMedalItemDO> medalRespList;

	// 中文品牌名
	public String brandNameCn;

	// 英文品牌名
	public String brandNameEn;

	// 标签
	public String itemLabel;

	// 图片标签
	public String picLabel;

	// 现币兑换活动id
	public long activityId;

	// 现币兑换所需现币数
	public long needCoin;

	// 开始时间
	public String startDate;

	// 截止时间
	public String endDate;

	// 商品来源页面url
	public String htmlUrl;
	
	// 展示标记
	public int showFlag;

	// 原创活动审核标志
	public int auditFlag;
	
	// 库存量
	public int stock;
	
	// 交易方式
    // 1:自营 2:直购 3:第三方 4:海关担保
	public int shoppingMode;
	
	// 购买方式
    // 1:付款 2:预约下单
	public int saleMode;

	// 视频标志
	// （type = 2时：可能为空）
	public int videoFlag;
	
}
