package com.obdera.analysis.util;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
