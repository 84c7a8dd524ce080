package com.g6677.android.icecreammaker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
