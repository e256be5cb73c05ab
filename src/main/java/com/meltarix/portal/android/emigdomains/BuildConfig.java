package com.meltarix.portal.android.emigdomains;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.meltarix.portal.android.emigdomains";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "webde";
  public static final String MAIL_VERSION_NAME = "7.32.3";
  public static final boolean EMIG_ENABLED = true;
}
