package com.ralteto.android.dropdownmenu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
