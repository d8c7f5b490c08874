package com.ralteto.android.smsdeliverynotifier;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
