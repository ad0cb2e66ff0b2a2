package com.xm.ark.bingomobicore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xm.ark.bingomobicore";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 23102;
  // Field from default config.
  public static final String VERSION_NAME = "2.31.0.2";
}
