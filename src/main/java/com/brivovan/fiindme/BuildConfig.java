package com.brivovan.fiindme;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
