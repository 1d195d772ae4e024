/*
 * Contract that loads the raw config bytes using a context, reporting through the given logger.
 */
package com.dratevik.android.resourcelocator;

import android.content.Context;

import com.dratevik.android.common.utils.ILogger;

public interface IConfigFileProvider {

    public byte[] loadConfigFile(Context ctx, ILogger logger);

}
