package com.dralatro.linstenspeakteacher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dralatro.linstenspeakteacher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dralatro";
  public static final int VERSION_CODE = 250228001;
  public static final String VERSION_NAME = "1.2.1";
}
