package com.pelvatix.ams.tesla;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
