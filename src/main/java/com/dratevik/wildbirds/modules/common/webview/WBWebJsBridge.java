/*
 * Decodes a JSON command sent from a page and hands it to the matching native plugin. The message
 * must be an object with the keys name, method and data. name selects a plugin through
 * WBWebPluginManager, which also receives the context and view, and method and data go to the
 * plugin's handleCommand.
 */
package com.dratevik.wildbirds.modules.common.webview;

import android.content.Context;
import android.text.TextUtils;

import com.dratevik.wildbirds.modules.common.webview.plugin.WBWebBasePlugin;
import com.dratevik.wildbirds.modules.common.webview.plugin.WBWebPluginManager;
import com.dratevik.wildbirds.utils.WBLog;

import org.json.JSONObject;

/**
 * WebView插件桥接类，用于H5和app间数据交换。
 */
public class WBWebJsBridge {
    private static final String TAG = "WBWebJsBridge";

    private static WBWebJsBridge instance;
    private WBWebJsBridge() {}

    /**
     * Creates the single shared instance on first use.
     */
    public static WBWebJsBridge getInstance() {
        if (instance == null) {
            instance = new WBWebJsBridge();
        }

        return instance;
    }

    public void dispatchJs(Context ctx, WBWebview webview, String jsonString) {
        // 包含参数名name, method, data
        
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(jsonString);

            // 获取插件名
            String name = object.getString("name");
            // 获取方法名
            String method = object.getString("method");
            // 获取参数
            String data = object.getString("data");

            WBWebBasePlugin plugin = WBWebPluginManager.getInstance().getPlugin(name, ctx, webview);
            // An unknown plugin name yields null, and the command is dropped without notice.
            if (plugin != null) {
                plugin.handleCommand(method, data);
            }

        } catch (Throwable t) {
            // Malformed JSON or a missing key throws here and is only logged, so the page gets no
            // error back.
            WBLog.logException(t);
        }
    }

}
