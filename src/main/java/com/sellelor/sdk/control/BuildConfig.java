package com.sellelor.sdk.control;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sellelor.sdk.control";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 121;
  public static final String VERSION_NAME = "1.2.13.E";
  public static final String RELEASE_TIME = "2017-08-30 15:16:40";
  public static final boolean LOG_SERVICE_MODE = Boolean.parseBoolean("false");
}
