/*
 * Turns successful share results, received as local broadcasts with action "action_share", into
 * "requestShareSns" API calls, then reports each call's outcome. The receiver parses the
 * "key_data" extra into share flag, type and id, and maps the "key_channel" name to a channel
 * number from 0 to 5 before calling requestShare. requestShare hands a DataReceivedListener to
 * ApiHandler, and that listener announces the result as an "action_share_api" broadcast. When the
 * result carries an award, the listener also shows a reminder on the main thread. Nothing arrives
 * until register is called, and unregister stops delivery.
 */
package com.dratevik.wildbirds.modules.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.WBActivityManager;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.AwardRemindManager;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.datatype.WbMsgAwardDO;
import com.dratevik.wildbirds.modules.common.api.share.ShareSnsHelper;
import com.dratevik.wildbirds.modules.common.api.share.WbMsgShareSnsReq;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

/**
 * 分享业务处理
 *
 */
public class ShareSnsManager {
    private Context appContext = WBApplication.getAppContext();

    /**
     * Only results with "key_result" equal to 1 are handled; a missing extra defaults to -1 and is
     * ignored.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("key_result", -1);
            if (result == 1) {
                String data = intent.getStringExtra("key_data");
                if (!StringUtil.isBlank(data)) {
                    int shareFlag, type, channel;    //shareFlag,type,typeId,channel
                    long typeId;
                    try {
                        // Example: "1_2_30" gives shareFlag 1, type 2 and typeId 30. Fewer than
                        // three parts, or a part that is not a number, throws; the catch logs it
                        // and drops the broadcast.
                        String[] param = data.split("_");
                        shareFlag = Integer.valueOf(param[0]);
                        type = Integer.valueOf(param[1]);
                        typeId = Long.valueOf(param[2]);
                        // Negative values drop the broadcast without a request.
                        if(shareFlag<0||type<0||typeId<0){
                            return;
                        }
                    } catch (Throwable e) {
                        WBLog.logException(e);
                        return;
                    }
                    // A blank or unknown channel name sends no request; for example "qq" maps to 3
                    // and "weibo" to 5.
                    String channelStr = intent.getStringExtra("key_channel");
                    if (!StringUtil.isBlank(channelStr)) {
                        if (channelStr.equals("wechat_session")) {
                            channel = 0;
                        } else if (channelStr.equals("wechat_timeline")) {
                            channel = 1;
                        } else if (channelStr.equals("wechat_favorite")) {
                            channel = 2;
                        } else if (channelStr.equals("qq")) {
                            channel = 3;
                        } else if (channelStr.equals("qzone")) {
                            channel = 4;
                        } else if (channelStr.equals("weibo")) {
                            channel = 5;
                        } else {
                            channel = -1;
                        }
                        if (channel >= 0) {
                            requestShare(shareFlag, type, typeId, channel);
                        }
                    }
                }
            }
        }
    };

    /**
     * Registers on the local broadcast manager with an "action_share" filter; pair each call with
     * unregister.
     */
    public void register() {
        WBBroadcastManager.registerLocalReceiver(shareReceiver, new IntentFilter("action_share"));
    }

    public void unregister() {
        WBBroadcastManager.unregisterLocalReceiver(shareReceiver);
    }

    /**
     * @param channel   0-5:微信好友 微信朋友圈 微信收藏 QQ QQ空间 微博
     */
    final void requestShare(final int shareType, int type, long typeId, int channel) {
        // The listener gets the same four values as the request, so the outcome broadcast can echo
        // exactly what was asked.
        WbMsgShareSnsReq req = new WbMsgShareSnsReq();
        req.shareFlag = shareType;
        req.type = type;
        req.typeId = typeId;
        req.channelId = channel;
        ShareSnsHelper helper = new ShareSnsHelper(req);
        helper.setListener(new DataReceivedListener(shareType, type, typeId, channel));
        // Runs asynchronously; the result comes back only through the listener set above.
        new ApiHandler().sendAsync("requestShareSns", helper);
    }

    /**
     * Static nested class, so it holds no reference to the enclosing ShareSnsManager while the
     * request is in flight.
     */
    static class DataReceivedListener implements OnDataReceivedListener {
        /**
         * Bound to the main looper, so the award dialog posted below runs on the UI thread
         * whatever thread delivers the callback.
         */
        private SafeHandler handler = new SafeHandler(Looper.getMainLooper());
        private int shareFlag;
        private int type;
        private long typeId;
        private int channelId;

        public DataReceivedListener(int shareFlag, int type, long typeId, int channelId) {
            this.shareFlag = shareFlag;
            this.type = type;
            this.typeId = typeId;
            this.channelId = channelId;
        }

        @Override
        public void onDataReceived(int statusCode, int seqId, Object... datas) {
            // Sent for every response, with "success" true only for status 0, so listeners learn
            // of failures too.
            Intent it = new Intent("action_share_api");
            it.putExtra("success", statusCode == 0);
            it.putExtra("share_flag", shareFlag);
            it.putExtra("type", type);
            it.putExtra("type_id", typeId);
            it.putExtra("channel_id", channelId);
            WBBroadcastManager.sendLocalBroadcast(it);

            // An award is shown only on success, and only when the first data element is a
            // WbMsgAwardDO; any other payload is ignored.
            if (statusCode == 0 && datas != null && datas.length > 0) {
                final Object data = datas[0];
                if (data instanceof WbMsgAwardDO) {
                    final WbMsgAwardDO wmado = (WbMsgAwardDO) data;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new AwardRemindManager().showAwardRemind(WBActivityManager.getActivityFromTop(0), wmado);
                        }
                    });
                }
            }
        }
    }
}
