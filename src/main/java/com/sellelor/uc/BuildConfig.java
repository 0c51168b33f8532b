package com.sellelor.uc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sellelor.uc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "uc";
  public static final int VERSION_CODE = 57;
  public static final String VERSION_NAME = "";
  // Fields from product flavor: uc
  public static final String UC_CURRENT_ENV_SERVER = "oncloud.server.example";
}
