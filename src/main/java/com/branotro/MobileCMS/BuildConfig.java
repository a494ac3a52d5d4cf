package com.branotro.MobileCMS;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.TouchCMS";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite";
  public static final int VERSION_CODE = 141;
  public static final String VERSION_NAME = "6.4.4";
  public static final String FCM_SENDER_ID = "YOUR_FCM_SENDER_ID";
}
