package com.zalviren.goods;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zalviren.goods";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final int TENCENT_IM_ACCOUNT_TYPE = 0;
  public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
  public static final int TENCENT_IM_APP_ID = 0;
  public static final boolean IS_DEBUG = true;
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
  public static final String BUILD_VERSION = "Beta_1.0 20190909_103544";
  public static final String SERVERHEAD = "https://server.example/api/";
  public static final int SERVER_MODE = 4;
}
