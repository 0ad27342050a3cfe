package com.bramerel.map.mapxusmap;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.bramerel.map.mapxusmap";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jp";
  public static final String VERSION_NAME = "9.4.0";
}
