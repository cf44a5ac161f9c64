package com.zalvadex.vpn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "v2rayvpn.zalvadex.freevpn.proxy";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "ZalvaDex 5";
  public static final int VERSION_CODE = 5;
}
