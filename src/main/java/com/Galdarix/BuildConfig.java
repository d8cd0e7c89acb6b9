package com.Galdarix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
