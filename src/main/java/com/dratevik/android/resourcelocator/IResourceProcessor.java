/*
 * Contract for the single step that combines a URI processor, the parsed config, an intent builder
 * and a logger into a LocateResult.
 */
package com.dratevik.android.resourcelocator;

import com.dratevik.android.common.utils.ILogger;
import com.dratevik.android.resourcelocator.datatype.IAppConfig;
import com.dratevik.android.resourcelocator.datatype.LocateResult;

public interface IResourceProcessor {

    public LocateResult process(final IUriProcessor uriProcessor, final IAppConfig config,
                                final IIntentBuilder intentBuilder, final boolean needResult,
                                final ILogger logger, final Object addition);
}
