/*
 * Stand-in for the MeiQia SDK's com.meiqia.core.MQManager (customer chat service, not served by any
 * registry), with the member names the app calls: static a(context, appKey, callback) initialises
 * and answers success with a client id made on this device; static a(boolean) sets debug logging;
 * static a(context) gives the manager; a(map, callback) stores the client's info and answers
 * success; a() closes the service. Nothing is sent anywhere.
 */
package com.meiqia.core;

import android.content.Context;
import android.util.Log;

import com.meiqia.core.callback.OnClientInfoCallback;
import com.meiqia.core.callback.OnInitCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MQManager {

    private static MQManager instance;
    private static boolean debug;

    private String appKey;
    private String clientId;
    private final Map<String, String> clientInfo = new HashMap<String, String>();

    private MQManager() {
    }

    /** init */
    public static void a(Context context, String appKey, OnInitCallback callback) {
        MQManager manager = a(context);
        manager.appKey = appKey;
        if (manager.clientId == null) {
            manager.clientId = UUID.randomUUID().toString();
        }
        if (debug) {
            Log.d("MQManager", "init " + appKey + ", client " + manager.clientId);
        }
        if (callback != null) {
            callback.a(manager.clientId);
        }
    }

    /** setDebugMode */
    public static void a(boolean debugMode) {
        debug = debugMode;
    }

    /** getInstance */
    public static synchronized MQManager a(Context context) {
        if (instance == null) {
            instance = new MQManager();
        }
        return instance;
    }

    /** setClientInfo */
    public void a(Map<String, String> info, OnClientInfoCallback callback) {
        clientInfo.putAll(info);
        if (callback != null) {
            callback.a();
        }
    }

    /** closeMeiqiaService: forgets the client. */
    public void a() {
        clientId = null;
        clientInfo.clear();
    }
}
