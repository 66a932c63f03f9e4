package com.mimero.guotai;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mimero.trace";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prdTrace";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.10";
  public static final String HOSTNAME = "https://app-portal.example/";
  public static final String DOWNLOAD_TRACE = "https://app-portal.example/image/trace/prd/guotai_prdTrace_";
  public static final String INDEX = "https://app-portal.example/index.html#/pages/trace/scan";
  public static final String ENV = "PRD";
  public static final String BUGLY = "YOUR_BUGLY_APP_ID";
}
