/*
 * Stand-in for MD360Player4Android's com.asha.vrlib.configs.BarrelDistortionConfig (360° video
 * renderer, not served by any registry), with the member name the app calls: setDefaultEnabled
 * turns the barrel distortion of the glasses mode on or off by default.
 */
package com.asha.vrlib.configs;

public class BarrelDistortionConfig {

    private boolean defaultEnabled;

    public BarrelDistortionConfig setDefaultEnabled(boolean enabled) {
        this.defaultEnabled = enabled;
        return this;
    }

    public boolean isDefaultEnabled() {
        return defaultEnabled;
    }
}
