/*
 * Holds the name of the app's own C2D_MESSAGE permission for cloud-to-device messaging.
 */
package com.calculator.hide.photo.videolock;

public final class Permissions {

  public static final class C2dmPermissions {
    public static final String C2D_MESSAGE = "com.calculator.hide.photo.videolock.permission.C2D_MESSAGE";
  }
}
