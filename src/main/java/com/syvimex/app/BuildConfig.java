package com.syvimex.app;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
