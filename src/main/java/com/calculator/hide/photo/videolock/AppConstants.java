/*
 * Build constants for the release build: the application id, version code 3 with name 3.0, an
 * empty flavor and DEBUG false.
 */
package com.calculator.hide.photo.videolock;

public final class AppConstants {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calculator.hide.photo.videolock";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "3.0";
}
