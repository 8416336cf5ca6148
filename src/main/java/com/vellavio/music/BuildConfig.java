package com.vellavio.music;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vellavio.music";
  public static final String BUILD_TYPE = "release";
  public static final String UM_APPKEY = "YOUR_UMENG_APPKEY";
  public static final String UM_CHANNEL = "umeng";
  public static final String ROOT_IP = "60b74fc2dd01c71b57d1cab3";
  public static final String ONEKEY_LOGIN_APPKEY = "YOUR_ONEKEY_LOGIN_APPKEY";
  public static final int VERSION_CODE = 49;
  public static final String VERSION_NAME = "1.4.9";
}
