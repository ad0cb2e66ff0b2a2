package com.xm.ark.kuaishoucore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.xm.ark.kuaishoucore";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 23145;
  public static final String VERSION_NAME = "2.31.4.5";
}
