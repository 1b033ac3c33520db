package com.midevex.vistoria2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.midevex.vistoria2";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 186;
  public static final String VERSION_NAME = "2.66.0";
}
