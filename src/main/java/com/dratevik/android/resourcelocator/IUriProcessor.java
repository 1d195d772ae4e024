/*
 * Contract for reading a URI's scheme, host and path segments, and for matching strings and
 * resolving aliases.
 */
package com.dratevik.android.resourcelocator;

public interface IUriProcessor {
    public String getScheme();
    public String getHost();

    public boolean matches(final String str);
    public String resolvePath(final String alias);

    public String[] getPathSegments();
}
