/*
 * Base class for web view plugins: WBWebPluginManager creates a subclass reflectively and calls
 * init with the context and web view, and subclasses implement handleCommand for a command and its
 * params.
 */
package com.dratevik.wildbirds.modules.common.webview.plugin;

import android.content.Context;

import com.dratevik.wildbirds.modules.common.webview.WBWebview;

/**
 * 基类.
 */
public abstract class WBWebBasePlugin {

    protected Context context;
    protected WBWebview webView;

    public void init(Context ctx, WBWebview webView) {
        this.context = ctx;
        this.webView = webView;
    }

    public abstract boolean handleCommand(String command, String params);
}
