/*
 * Contract that parses raw config bytes, such as those from IConfigFileProvider, into an
 * IAppConfig.
 */
package com.dratevik.android.resourcelocator;

import com.dratevik.android.common.utils.ILogger;
import com.dratevik.android.resourcelocator.datatype.IAppConfig;

public interface IConfigInfoProcessor {
    public IAppConfig parseConfig(byte[] rawData, ILogger logger);
}
