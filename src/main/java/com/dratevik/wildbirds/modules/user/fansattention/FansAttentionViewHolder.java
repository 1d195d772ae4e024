/*
 * Keeps the views of one user row and fills them from a WbMsgUserItemDO: an avatar image, a badge,
 * a shortened nickname, and the attention and fan counts.
 */
package com.dratevik.wildbirds.modules.user.fansattention;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UrlUtils;

public class FansAttentionViewHolder extends BaseViewHolder {
    private ImageView avatarView;
    private ImageView badgeView;
    private TextView nicknameView;
    private TextView attentionView;
    private TextView fansView;

    public FansAttentionViewHolder(Context context, View view) {
        super(context, view);
        avatarView = (ImageView) view.findViewById(R.id.dP);
        badgeView = (ImageView) view.findViewById(R.id.dQ);
        nicknameView = (TextView) view.findViewById(R.id.dS);
        attentionView = (TextView) view.findViewById(R.id.dO);
        fansView = (TextView) view.findViewById(R.id.dR);

    }

    /**
     * Every view is set on each call, because the holder is reused for different users as rows
     * scroll.
     */
    public void bind(WbMsgUserItemDO wbMsgUserItemDO, int position) {

        // The avatar is requested at the 100x100 CDN size, and a placeholder shows until it loads.
        loadImage(UrlUtils.getCdnUrl(wbMsgUserItemDO.facePicUrl, UrlUtils.IMG_SIZE.SIZE_100x100))
                .placeholder(R.drawable.bk)
                .into(avatarView);

        // An official account gets drawable cK even when it also has medals. A user with at least
        // one medal gets drawable cL, and anyone else has the badge hidden.
        if (wbMsgUserItemDO.isOfficial()) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setImageResource(R.drawable.cK);
        } else if (wbMsgUserItemDO.medalRespList != null && !wbMsgUserItemDO.medalRespList.isEmpty()) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setImageResource(R.drawable.cL);
        } else {
            badgeView.setVisibility(View.GONE);
        }
        nicknameView.setText(StringUtil.truncateWithEllipsis(wbMsgUserItemDO.nickName));
        // Each count is followed by its label for following or fans, so 12 and 关注 give 12关注.
        attentionView.setText(wbMsgUserItemDO.attentionNumber + "关注");
        fansView.setText(wbMsgUserItemDO.fansNumber + "粉丝");
    }


}
