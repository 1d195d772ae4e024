/*
 * Holds the views of one private message row and fills them from a WbMsgPrivateMsgItemDO. The
 * constructor looks up the row's views and attaches the shared avatar listener to the click area.
 * bindData sets every view on each call, which recycled rows need, and stores the position that
 * PrivateMsgAdapter.clickedView later reads.
 */
package com.dratevik.wildbirds.modules.user.privatemsg;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.modules.common.api.user.privatemsg.WbMsgPrivateMsgItemDO;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UrlUtils;

public class PrivateMsgViewHolder extends BaseViewHolder {

    // 点击区域
    private View clickArea;

    // 头像
    private ImageView avatar;

    // 勋章
    private ImageView medalIcon;

    // 昵称
    private TextView nickName;

    private View badge;

    private TextView hiddenLabel;

    // 内容
    private TextView content;

    // 日期
    private TextView date;

    // NEW标示
    private View newMarker;

    /**
     * The listener passed in is the adapter's shared one, which identifies the row through the
     * position tag rather than through this holder.
     */
    public PrivateMsgViewHolder(Context context, View view, View.OnClickListener avatarClickListener) {
        super(context, view);

        // 初始化view
        clickArea = view.findViewById(R.id.ja);
        avatar = (ImageView) view.findViewById(R.id.iZ);
        medalIcon = (ImageView) view.findViewById(R.id.jb);
        nickName = (TextView) view.findViewById(R.id.je);
        badge = view.findViewById(R.id.jf);
        hiddenLabel = (TextView) view.findViewById(R.id.jh);
        content = (TextView) view.findViewById(R.id.jc);
        date = (TextView) view.findViewById(R.id.jg);
        newMarker = (View) view.findViewById(R.id.jd);

        // 设置点击事件监听器
        clickArea.setOnClickListener(avatarClickListener);
    }

    /**
     * The position tag under R.id.ob must be refreshed here because a recycled row may now show a
     * different position.
     */
    public void bindData(WbMsgPrivateMsgItemDO notify, int position) {
        // 保存Position到clickArea
        clickArea.setTag(R.id.ob, position);

        // 头像
        loadImage(UrlUtils.getCdnUrl(notify.notifyFacePicUrl, UrlUtils.IMG_SIZE.SIZE_100x100))
                .placeholder(R.drawable.bk).into(avatar);

        // 勋章
        if ((notify.medalRespList != null) && !notify.medalRespList.isEmpty()) {
            // Any non-empty medal list shows the same single icon, whatever it contains.
            medalIcon.setVisibility(View.VISIBLE);
            medalIcon.setImageResource(R.drawable.cL);
        } else {
            medalIcon.setVisibility(View.GONE);
        }
        // 昵称
        String nickNameString = StringUtil.truncateWithEllipsis(notify.notifyNickName);
        // The nickname is shortened with an ellipsis by StringUtil before it is shown.
        nickName.setText(nickNameString);
        // 内容
        content.setText(notify.content);
        // The hidden label stays gone for every message.
        hiddenLabel.setVisibility(View.GONE);
        // 日期
        date.setText(StringUtil.formatRelativeDate(notify.modifiedDate));

        // Only isNotified == 1 counts as read; any other value shows the new marker.
        if (notify.isNotified == 1) {
            newMarker.setVisibility(View.GONE);
        } else {
            newMarker.setVisibility(View.VISIBLE);
        }
    }
}
