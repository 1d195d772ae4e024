/*
 * Shows a list dialog of four share channels. A click stores the extra data in a static field and
 * logs share_<row> through StaUtils under the page name. It then passes the ShareInfo to
 * WXEntryActivity for the two WeChat rows, or to ShareQQEntryActivity for QQ and Qzone.
 */
package com.dratevik.wildbirds.modules.common.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dratevik.wildbirds.modules.common.share.qq.ShareQQ;
import com.dratevik.wildbirds.modules.common.share.qq.ShareQQEntryActivity;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.wxapi.WXEntryActivity;

/**
 * Lets the user pick a channel for a share and hands it to the WeChat or QQ sender. The data given
 * to sendShare ("shareFlag_type_typeId") stays readable through getData() until the next share,
 * so the senders can attach it to their "action_share" result broadcast.
 */
public class Share {
    private static final String[] CHANNELS = {"微信好友", "微信朋友圈", "QQ", "QQ空间"};

    /**
     * This field is static, so all Share instances share it, and the last clicked share wins. It
     * holds null after a click that came from sendShare(info).
     */
    private static String sData;

    private Context mContext;
    private String mPageName;
    private AlertDialog mDialog;

    public Share(Context context) {
        mContext = context;
    }

    public static String getData() {
        return sData;
    }

    public void setPageName(String pageName) {
        mPageName = pageName;
    }

    public void sendShare(ShareInfo info) {
        sendShare(info, null);
    }

    public void sendShare(final ShareInfo info, final String data) {
        if (info == null) {
            return;
        }
        // Dismisses the dialog of any earlier call, so one Share shows at most one dialog.
        destory();
        mDialog = new AlertDialog.Builder(mContext)
                .setItems(CHANNELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The data is set only on a click, so cancelling the dialog leaves the
                        // previous share's data in place.
                        sData = data;
                        // Example: choosing QQ, the third row, logs "share_2".
                        StaUtils.trackPageEvent(mPageName, "share_" + which);
                        switch (which) {
                            case 0:
                                // Row 0 passes 0 and row 1 passes 1 to the same WeChat sender.
                                WXEntryActivity.sendShare(mContext, info, 0);
                                break;
                            case 1:
                                WXEntryActivity.sendShare(mContext, info, 1);
                                break;
                            case 2:
                                ShareQQEntryActivity.sendShare(mContext, info, ShareQQ.CHANNEL_QQ);
                                break;
                            case 3:
                                ShareQQEntryActivity.sendShare(mContext, info, ShareQQ.CHANNEL_QZONE);
                                break;
                        }
                    }
                })
                .create();
        mDialog.show();
    }

    /**
     * Dismisses the dialog only while it is showing, but always drops the reference, so the next
     * sendShare builds a new one.
     */
    public void destory() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
