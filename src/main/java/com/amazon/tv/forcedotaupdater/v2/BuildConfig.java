package com.amazon.tv.forcedotaupdater.v2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.amazon.tv.forcedotaupdater.v2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "caltrain";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final boolean IS_PROFILES_FEATURE_SUPPORTED = false;
}
