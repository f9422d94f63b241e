package com.zenvenor.quanminsifu.wdj;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
