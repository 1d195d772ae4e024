/*
 * Holds the views of one geek row: avatar, badge, name, follow counts, a follow button and up to
 * three media thumbnails. The constructor sizes the thumbnails and tags each clickable view with
 * its role once. bindItem runs on every bind to stamp the row position and fill the views, and the
 * shared click listener reads both tags back.
 */
package com.dratevik.wildbirds.modules.user.ugc.geek;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.GeekItem;
import com.dratevik.wildbirds.utils.UiUtils;

public class GeekAllItemViewHolder extends BaseViewHolder {
	
	/**
	 * Three square thumbnails share the screen width minus two 3dp gaps; on a 1080px screen where
	 * 3dp is 9px, (1080 - 18) / 3 = 354px. Being static, it is computed once when the class
	 * initializes.
	 */
	private static final int imageSize = (UiUtils.getScreenWidth() - UiUtils.dpToPx(3.0F) * 2) / 3;
	
	private View avatarContainer;
	private ImageView avatarImage;
	private ImageView badgeImage;
	private TextView nameText;
	private TextView statsText;  
	private View attentionView;
	private ImageView image1View;
	private ImageView image2View;
	private ImageView image3View;
	
	
	public GeekAllItemViewHolder(Context context, View view, View.OnClickListener listener) {
		super(context, view);
		avatarContainer = view.findViewById(R.id.eE);
		avatarImage = (ImageView)view.findViewById(R.id.eD);
		
		badgeImage = (ImageView)view.findViewById(R.id.eF);
		nameText = (TextView)view.findViewById(R.id.eW);
		statsText = (TextView)view.findViewById(R.id.eG);
		attentionView = view.findViewById(R.id.eC);
		image1View = (ImageView)view.findViewById(R.id.eH);
		image2View = (ImageView)view.findViewById(R.id.eI);
		image3View = (ImageView)view.findViewById(R.id.eJ);
		
		// Width and height both take imageSize, so each thumbnail is square.
		ViewGroup.LayoutParams lp1 = image1View.getLayoutParams();
		lp1.width = imageSize;
		lp1.height = imageSize;
		image1View.setLayoutParams(lp1);
		
		ViewGroup.LayoutParams lp2 = image2View.getLayoutParams();
		lp2.width = imageSize;
		lp2.height = imageSize;
		image2View.setLayoutParams(lp2);
		
		ViewGroup.LayoutParams lp3 = image3View.getLayoutParams();
		lp3.width = imageSize;
		lp3.height = imageSize;
		image3View.setLayoutParams(lp3);
		
		// The R.id.oa tag holds the role string that ItemClickListener matches to an event id.
		avatarContainer.setOnClickListener(listener);
		avatarContainer.setTag(R.id.oa, "avatar");
		attentionView.setOnClickListener(listener);
		attentionView.setTag(R.id.oa, "attention");
		image1View.setOnClickListener(listener);
		image1View.setTag(R.id.oa, "img1");
		image2View.setOnClickListener(listener);
		image2View.setTag(R.id.oa, "img2");
		image3View.setOnClickListener(listener);
		image3View.setTag(R.id.oa, "img3");
	}
	
	public void bindItem(GeekItem item, int pos, String listTag) {
		// The position tag is rewritten on every bind because recycled views move between rows; a
		// stale tag would send clicks to the wrong item.
		avatarContainer.setTag(R.id.ob, pos);
		attentionView.setTag(R.id.ob, pos);
		image1View.setTag(R.id.ob, pos);
		image2View.setTag(R.id.ob, pos);
		image3View.setTag(R.id.ob, pos);
		
		// listTag is attached to each image request as its tag.
		loadImage(item.facePicThumbUrl).placeholder(R.drawable.bk).tag((Object) listTag).into(avatarImage);
		// The badge only shows whether any medal exists; every medal list shows the same drawable.
		if (item.medalList == null || item.medalList.isEmpty()) {
			badgeImage.setVisibility(View.GONE);
		} else {
			badgeImage.setVisibility(View.VISIBLE);
			badgeImage.setImageResource(R.drawable.cL);
		}
		nameText.setText(item.shortNickName);
		statsText.setText("关注" + item.attentionNumber + "  " + "粉丝" + item.fansNumber);
		// Visibility is set in both branches because a recycled row may carry the other state.
		if (item.isAttended()) {
			attentionView.setVisibility(View.GONE);
		} else {
			attentionView.setVisibility(View.VISIBLE);
		}
		
		// Shows one image view per entry, up to three, and hides the rest. If ugcItems is null,
		// all three image views are hidden.
		if (item.ugcItems != null) {
			// With two entries, image1 and image2 load their thumbnails and image3 is hidden;
			// every branch sets all three visibilities, so a recycled row shows no leftover slot.
			if (item.ugcItems.size() > 0) {
				image1View.setVisibility(View.VISIBLE);
				loadImage(item.ugcItems.get(0).mediaThumbUrl).placeholder(R.drawable.bm).tag((Object) listTag).into(image1View);
				if (item.ugcItems.size() > 1) {
					image2View.setVisibility(View.VISIBLE);
					loadImage(item.ugcItems.get(1).mediaThumbUrl).placeholder(R.drawable.bm).tag((Object) listTag).into(image2View);
					if (item.ugcItems.size() > 2) {
						image3View.setVisibility(View.VISIBLE);
						loadImage(item.ugcItems.get(2).mediaThumbUrl).placeholder(R.drawable.bm).tag((Object) listTag).into(image3View);
					} else {
						image3View.setVisibility(View.GONE);
					}
				} else {
					image2View.setVisibility(View.GONE);
					image3View.setVisibility(View.GONE);
				}
			} else {
				image1View.setVisibility(View.GONE);
				image2View.setVisibility(View.GONE);
				image3View.setVisibility(View.GONE);
			}
		} else {
			image1View.setVisibility(View.GONE);
			image2View.setVisibility(View.GONE);
			image3View.setVisibility(View.GONE);
		}
	}
}
