/*
 * Result of a locate call: whether the resource was found, plus an optional Intent. The shared
 * SUCCESS and FAILURE instances carry no intent.
 */
package com.dratevik.android.resourcelocator.datatype;

import android.content.Intent;

public class LocateResult {
    public static final LocateResult SUCCESS = new LocateResult(true);
    public static final LocateResult FAILURE = new LocateResult(false);

    public boolean found; // whether resource is found or NOT 

    public Intent intent;

    public LocateResult(boolean found) {
        this(found, null);
    }

    public LocateResult(boolean found, Intent intent) {
        this.found = found;
        this.intent = intent;
    }
}
