package com.velrevel.ffk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velrevel.scantv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "skrd";
  public static final int VERSION_CODE = 290;
  public static final String VERSION_NAME = "3.4.5.5";
}
