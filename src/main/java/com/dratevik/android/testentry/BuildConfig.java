package com.dratevik.android.testentry;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
