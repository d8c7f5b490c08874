package com.ralteto.android.popupmenu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
