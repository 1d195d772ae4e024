/*
 * Reads the whole "appconfig.dat" asset from the app's assets into a byte array for the resource
 * locator, returning null if opening or reading fails.
 */
package com.dratevik.android.resourcelocator.impl;

import android.content.Context;

import com.dratevik.android.common.utils.ILogger;
import com.dratevik.android.resourcelocator.IConfigFileProvider;

import java.io.InputStream;

public class ConfigFileProvider implements IConfigFileProvider {

    private static final String CONFIG_FILE_NAME = "appconfig.dat";

    @Override
    public byte[] loadConfigFile(Context context, ILogger logger) {
        byte[] buffer = null;
        InputStream chooseIns = null;

        try {
            chooseIns = context.getAssets().open(CONFIG_FILE_NAME);
            // The buffer is sized from available() and filled by one read call.
            buffer = new byte[chooseIns.available()];
            chooseIns.read(buffer);
        } catch (Exception e) {
            logger.warn("ResourceLocator", "Error occured when reading config file: " + e.toString());
            // Reset to null so a buffer allocated before a failed read is not returned;
            // ResourceLocator treats null as a reason to stay not ready.
            buffer = null;
        } finally {
            // Closing runs whether or not reading failed, and errors from close are swallowed so
            // they cannot replace the returned buffer.
            if (chooseIns != null) {
                try {
                    chooseIns.close();
                } catch (Exception ignored) {
                }
            }
        }

        return buffer;
    }
}
