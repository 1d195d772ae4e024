/*
 * Contract for resolving an alias against a start point and locating a resource by URI.
 */
package com.dratevik.android.resourcelocator;

import com.dratevik.android.resourcelocator.datatype.LocateResult;

public interface IResourceLocator {

    public String resolveAlias(String alias, String startPoint);
    public LocateResult locate(final String uri, final boolean needResult, final Object addition);
}
