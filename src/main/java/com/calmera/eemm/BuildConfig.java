package com.calmera.eemm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
