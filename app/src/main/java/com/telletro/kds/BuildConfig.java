package com.telletro.kds;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telletro.kds";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "stable";
  public static final int VERSION_CODE = 10011;
  public static final String VERSION_NAME = "1.0.11";
  // Field from product flavor: stable
  public static final String API_HOST = "prod.api.kitchen.example";
  public static final String FRONT_HOST = "https://www.kitchen.example/";
  public static final Boolean SKIP_PAY = false;
  // Field from build type: release
  public static final String REVISION = "2026050718-/";
}
