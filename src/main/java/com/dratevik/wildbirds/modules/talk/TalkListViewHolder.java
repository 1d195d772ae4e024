/*
 * Holds one talk row: the constructor sizes the cover image to the configured content width and
 * height, and bindItem loads the item's banner URL into that image.
 */
package com.dratevik.wildbirds.modules.talk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.CommonDefine;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.TalkItem;

/**
 * 话题列表item栏目的ViewHolder
 */
public class TalkListViewHolder extends BaseViewHolder {

	private ImageView coverImage;

	public TalkListViewHolder(Context ctx, View rootView) {
		super(ctx, rootView);

		coverImage = (ImageView) view.findViewById(R.id.od);

		// 调整封面尺寸为配置尺寸
		ViewGroup.LayoutParams localLayoutParams = coverImage.getLayoutParams();
		localLayoutParams.width = CommonDefine.contentWidth;
		localLayoutParams.height = CommonDefine.contentHeight;
		coverImage.setLayoutParams(localLayoutParams);
	}

	public void bindItem(TalkItem item, int position, String tag) {
		// 图片加载
		loadImage(item.coverPicBannerUrl).placeholder(R.drawable.bm).tag((Object) tag).into(coverImage);
	}

}
