/*
 * Creates a bare Window for a Context by reflectively calling the static makeNewWindow method of
 * the platform's hidden internal policy class. The class is looked up once, when this holder is
 * initialized.
 */
package com.dratevik.wildbirds.modules.video.player.internal;

import android.content.Context;
import android.view.Window;

public class PolicyManager {
    private static final String policyClassName = "com.android.internal.policy.PolicyManager";
    private static final Class policyClass;
    private PolicyManager() { }

    static {
        try {
            policyClass = Class.forName(policyClassName);
        } catch (ClassNotFoundException e) {
            // If the class is missing, this holder fails to initialize, so the first makeWindow
            // call fails.
            throw new RuntimeException(policyClassName + " could not be loaded", e);
        }
    }

    public static Window makeWindow(Context context) {
        try {
            return (Window) policyClass.getMethod("makeNewWindow", Context.class).invoke(null, context);
        } catch (Exception e) {
            throw new RuntimeException(policyClassName + ".makeNewWindow could not be invoked", e);
        }
    }

}
