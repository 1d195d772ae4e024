package com.dratevik.wildbirds;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
