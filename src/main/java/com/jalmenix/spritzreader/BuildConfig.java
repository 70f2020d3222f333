package com.jalmenix.spritzreader;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
