/*
 * Fixed build constants for a release build with debugging off, plus the application id and
 * version.
 */
package com.xm.ark;

public final class AppBuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.xm.ark";

    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 23512;

    public static final String VERSION_NAME = "2.35.1.2";
}
