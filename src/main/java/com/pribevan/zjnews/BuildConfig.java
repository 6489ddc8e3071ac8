package com.pribevan.zjnews;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
