/*
 * Stand-in for the MeiQia SDK's com.meiqia.meiqiasdk.activity.MQConversationActivity (customer chat
 * screen, not served by any registry): a plain Activity the app's conversation screen extends.
 */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;

public class MQConversationActivity extends Activity {
}
