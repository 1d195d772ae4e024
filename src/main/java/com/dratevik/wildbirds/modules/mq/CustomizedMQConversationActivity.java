/*
 * Opens the Meiqia conversation screen and, once that screen is destroyed, closes the Meiqia
 * service through MqEntry.release.
 */
package com.dratevik.wildbirds.modules.mq;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

public class CustomizedMQConversationActivity
        extends MQConversationActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MqEntry.release();
    }

}
