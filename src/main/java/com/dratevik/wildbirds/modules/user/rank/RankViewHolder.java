/*
 * Holds one ranking row's views and fills them from a user item: avatar, badge, top-three rank
 * icon, nickname colour, and follow, fan and coin counts. The same holder type serves the
 * adapter's list rows and the activity's footer row.
 */
package com.dratevik.wildbirds.modules.user.rank;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UrlUtils;

public class RankViewHolder extends BaseViewHolder {
    private ImageView faceImage;
    private ImageView badgeImage;
    private ImageView rankIcon;
    private TextView nickNameText;
    private TextView attentionText;
    private TextView fansText;
    private TextView coinText;

    public RankViewHolder(Context context, View view) {
        super(context, view);
        faceImage = (ImageView) view.findViewById(R.id.kK);
        badgeImage = (ImageView) view.findViewById(R.id.kL);
        rankIcon = (ImageView) view.findViewById(R.id.kN);
        nickNameText = (TextView) view.findViewById(R.id.kP);
        attentionText = (TextView) view.findViewById(R.id.kJ);
        fansText = (TextView) view.findViewById(R.id.kO);
        coinText = (TextView) view.findViewById(R.id.kM);
    }

    /**
     * @param isSelf   为true时高亮昵称
     * @param position 前三名显示排名图标
     */
    public void bindData(WbMsgUserItemDO userItem, boolean isSelf, int position) {
        // userItem must be non-null, since every field below is read from it without a check; the
        // avatar URL is sized to 100x100 through UrlUtils, and a placeholder shows while it loads.
        loadImage(UrlUtils.getCdnUrl(userItem.facePicUrl,
                UrlUtils.IMG_SIZE.SIZE_100x100))
                .placeholder(R.drawable.bk).into(faceImage);

        // An official account gets one badge and takes priority over medals, and any non-empty
        // medal list gets the other. Each branch sets visibility, so a recycled row never keeps an
        // earlier badge.
        if (userItem.isOfficial()) {
            badgeImage.setVisibility(View.VISIBLE);
            badgeImage.setImageResource(R.drawable.cK);
        } else if(userItem.medalRespList != null && !userItem.medalRespList.isEmpty()) {
            badgeImage.setVisibility(View.VISIBLE);
            badgeImage.setImageResource(R.drawable.cL);
        } else {
            badgeImage.setVisibility(View.GONE);
        }

        // Positions 0, 1 and 2 each get their own icon; any other position, such as the 4 the
        // footer passes, hides it.
        if (position == 0) {
            rankIcon.setVisibility(View.VISIBLE);
            rankIcon.setImageResource(R.drawable.fD);
        } else if (position == 1) {
            rankIcon.setVisibility(View.VISIBLE);
            rankIcon.setImageResource(R.drawable.fE);
        } else if (position == 2) {
            rankIcon.setVisibility(View.VISIBLE);
            rankIcon.setImageResource(R.drawable.fF);
        } else {
            rankIcon.setVisibility(View.GONE);
        }

        // The nickname takes the highlight colour when the row is the viewer's own and the normal
        // colour otherwise, and is set each time so recycled rows do not keep the old colour.
        if (isSelf) {
            nickNameText.setTextColor(context.getResources().getColor(
                    R.color.ah));
        } else {
            nickNameText.setTextColor(context.getResources().getColor(
                    R.color.aa));
        }
        nickNameText.setText(StringUtil.truncateWithEllipsis(userItem.nickName));

        // Counts are appended as plain numbers to fixed Chinese labels, with no formatting.
        attentionText.setText("关注" + userItem.attentionNumber);
        fansText.setText("粉丝" + userItem.fansNumber);
        coinText.setText(userItem.coin + "金币");
    }
}
