package com.belnotra;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
