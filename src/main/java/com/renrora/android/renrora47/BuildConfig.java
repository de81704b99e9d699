package com.renrora.android.renrora47;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
