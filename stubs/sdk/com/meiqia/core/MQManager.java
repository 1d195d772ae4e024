/*
 * Stand-in for the MeiQia SDK's com.meiqia.core.MQManager (customer chat service, not served by any
 * registry), with the member names the app calls: init initialises and answers success with a
 * client id made on this device; setDebugMode sets debug logging; getInstance gives the manager;
 * setClientInfo stores the client's info and answers success; closeMeiqiaService closes the
 * service. Nothing is sent anywhere.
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

    public static void init(Context context, String appKey, OnInitCallback callback) {
        MQManager manager = getInstance(context);
        manager.appKey = appKey;
        if (manager.clientId == null) {
            manager.clientId = UUID.randomUUID().toString();
        }
        if (debug) {
            Log.d("MQManager", "init " + appKey + ", client " + manager.clientId);
        }
        if (callback != null) {
            callback.onSuccess(manager.clientId);
        }
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQManager();
        }
        return instance;
    }

    public void setClientInfo(Map<String, String> info, OnClientInfoCallback callback) {
        clientInfo.putAll(info);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Forgets the client. */
    public void closeMeiqiaService() {
        clientId = null;
        clientInfo.clear();
    }
}
