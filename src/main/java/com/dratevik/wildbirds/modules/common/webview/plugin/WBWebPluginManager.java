/*
 * Keeps a registry from string keys to plugin class names and builds plugin instances from it by
 * reflection. register adds each key only once, so the first class registered for a key stays
 * until unregister or clear removes it. createPlugin loads the class by name, checks that it
 * extends WBWebBasePlugin, creates it through its no-argument constructor and initialises it with
 * the given context and web view. The single instance is created lazily on first getInstance.
 */
package com.dratevik.wildbirds.modules.common.webview.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.dratevik.wildbirds.modules.common.webview.WBWebview;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件管理.
 */
public class WBWebPluginManager {
    private static final String TAG = "WBWebPluginManager";

    private static WBWebPluginManager instance;
    private static Map<String, String> pluginClasses;

    private WBWebPluginManager() {
        pluginClasses = new HashMap<String, String>();
    }

    public static WBWebPluginManager getInstance() {
        if (instance == null) {
            instance = new WBWebPluginManager();
        }

        return instance;
    }

    /**
     * An empty key or a null class is ignored. A duplicate key keeps its first mapping:
     * registering "share" with class A and then class B leaves A.
     */
    public void register(String key, Class<? extends WBWebBasePlugin> clazz) {
        if (!TextUtils.isEmpty(key) && clazz != null) {
            if (!pluginClasses.containsKey(key)) {
                pluginClasses.put(key, clazz.getName());
            }
        }
    }

    public void unregister(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (pluginClasses.containsKey(key)) {
                pluginClasses.remove(key);
            }
        }
    }
    
    public void clear(){
        pluginClasses.clear();
    }

    /**
     * Builds a new instance on every call; nothing is cached. Returns null for an empty or
     * unregistered key, or for a class that is not a WBWebBasePlugin. It also returns null when
     * loading, construction or init throws, for example when the class has no accessible
     * no-argument constructor, and the error is logged.
     */
    public WBWebBasePlugin createPlugin(String key, Context context, WBWebview webview) {
        WBWebBasePlugin plugin = null;
        if (!TextUtils.isEmpty(key)) {
            if (pluginClasses.containsKey(key)) {
                try {
                    Class<?> clazz = Class.forName(pluginClasses.get(key));
                    if (clazz != null && WBWebBasePlugin.class.isAssignableFrom(clazz)) {
                        plugin = (WBWebBasePlugin) clazz.newInstance();
                        plugin.init(context, webview);
                    }
                } catch (Throwable ex) {
                    WBLog.warn(TAG, "create plugin instance failed. " + ex.getMessage());
                    WBLog.logException(ex);
                    plugin = null;
                }
            }
        }
        return plugin;
    }

    /** Same as {@link #createPlugin}. */
    public WBWebBasePlugin getPlugin(String key, Context context, WBWebview webview) { return createPlugin(key, context, webview); }
}
