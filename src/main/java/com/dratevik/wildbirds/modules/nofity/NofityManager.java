/*
 * Keeps the notification and private-letter counts in memory and a few notification settings in
 * the private "config" preferences. requestNotifyCount sends the count request asynchronously, and
 * loadNotifyCount sends it and blocks for the reply; both use the same listener. When that
 * listener gets a successful result, it overwrites both counts and sends the local broadcast
 * action_notify_count_changed, so screens can reread the counts through the getters. The reset
 * methods only zero the in-memory values and leave the preferences alone.
 */
package com.dratevik.wildbirds.modules.nofity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.app.sp.SharedPreferencesBridge;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.notify.GetNotifyMessageCountHelper;
import com.dratevik.wildbirds.modules.common.api.notify.WbMsgNotifyMsgCountDO;

public class NofityManager {

    /**
     * Written by the data listener and zeroed by resetNotifyCount; it starts at 0 until a
     * successful reply.
     */
    long notifyCount;
    long privateLetterCount;

    private Context context = WBApplication.getAppContext();
    private SharedPreferences prefs;

    public NofityManager() {
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void onLogout() {

    }

    /**
     * Reads from a fresh handle to the same "config" file instead of the field; an unset switch
     * counts as enabled.
     */
    public boolean isMsgNotifyEnabled() {
        final SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean pushEnabled = prefs.getBoolean("key_msg_notify_switch", true);
        return pushEnabled;
    }


    public void saveLastPushNotifyId(int notifyId) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("key_last_push_notify_id", notifyId);
        // Writes through SharedPreferencesBridge.commit instead of calling commit or apply on the
        // editor directly.
        SharedPreferencesBridge.commit(editor);
    }

    public int getLastPushNotifyId() {
        // Returns -1 when no id has been saved yet.
        return prefs.getInt("key_last_push_notify_id", -1);
    }

    public long getNotifyCount() {
        return notifyCount;
    }

    public long getPrivateLetterCount() {
        return privateLetterCount;
    }

    public void requestNotifyCount() {
        GetNotifyMessageCountHelper businessHelper = new GetNotifyMessageCountHelper();
        businessHelper.setListener(dataListener);
        new ApiHandler().sendAsync("requestGetNotifyMessageCount", businessHelper);
    }

    /**
     * Blocks the calling thread for the reply and casts it to the count object. The listener is
     * set as well, so any callback it receives also updates the counts.
     */
    public WbMsgNotifyMsgCountDO loadNotifyCount() {
        GetNotifyMessageCountHelper businessHelper = new GetNotifyMessageCountHelper();
        businessHelper.setListener(dataListener);
        WbMsgNotifyMsgCountDO result = (WbMsgNotifyMsgCountDO)new ApiHandler().syncRequest("requestGetNotifyMessageCount", businessHelper);
        return result;
    }

    public void resetNotifyCount() {
        notifyCount = 0;
    }

    public void resetPrivateLetterCount() {
        privateLetterCount = 0;
    }

    private OnDataReceivedListener dataListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int retCode, int netCode, Object... objs) {
            // Non-zero return codes and empty results leave the previous counts in place; objs[0]
            // is cast straight to the count object.
            if (retCode == 0 && objs != null && objs.length > 0) {
                WbMsgNotifyMsgCountDO result = (WbMsgNotifyMsgCountDO)objs[0];
                notifyCount = result.nCount;
                privateLetterCount = result.nPrivateLetterCount;

                // Sent only after both counts are assigned, so receivers read the new values
                // through the getters.
                WBBroadcastManager.sendLocalBroadcast(new Intent("action_notify_count_changed"));
            }
        }
    };

}
