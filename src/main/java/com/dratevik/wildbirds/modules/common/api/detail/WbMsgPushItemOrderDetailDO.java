package com.dratevik.wildbirds.modules.common.api.detail;

import com.dratevik.wildbirds.modules.common.api.user.medal.WbMsgMedalItemDO;

import java.io.Serializable;
import java.util.List;

/**
 * 配种/养宠服务下单详情信息
 * 
 */
public class WbMsgPushItemOrderDetailDO implements Serializable {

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

	// 相关封面链接
	public String coverPicUrl;

	// 标题
	public String title;

	// 引言
	public String postRemark;

	// 作者
	public String author;

	// 来源Type名称
	// (type = 4时：可能为空)
	public String typeFromName;

	// 来源url
	// (来源于微信文章时：文章链接地址)
	public String fromUrl;

	// 图片列表
	public String titlePicUrl;

	// 在线服务费
	public long price;

	// 订金
	public long discountPrice;

	// 所需现币数
	public long needCoin;

	// 介绍
	public String introduction;

	// 服务说明
	public String serviceRemark;

	// 详细说明
	public String remark;

	// 笔记本数量（type = 2时，或type = 3时，或type = 7时）
	public long attentionNumber;

	// name
	public String name;

	// 点赞数（type = 6时）
	public int supportNumber;

	// 点评数（type = 6时）
	public int commentNumber;

	// 是否已点赞（type = 6时）
	public int isSupport;

	// 是否已关注（type = 6时）
	public int isAttention;

	// 是否已收藏
	// （type = 2时，或type = 3时，或type = 7时）
	public int isCollected;

	// 脸型图片
	public String facePicUrl;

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

	// 图片标签
	public String picLabel;

	// 商品来源页面url
	public String htmlUrl;

	// 开始时间
	public String startDate;

	// 截止时间
	public String endDate;

	// 展示标记
	public int showFlag;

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
