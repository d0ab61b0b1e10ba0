package com.brarivik.s_ecg_module;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.brarivik.s_ecg_module";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String JS_CALLBACK_URL = "http://callback.example/";
  public static final String LOG_TAG = "SECGModule";
  public static final String LIBRARY_PACKAGE_NAME = "com.brarivik.s_ecg_module";
}
