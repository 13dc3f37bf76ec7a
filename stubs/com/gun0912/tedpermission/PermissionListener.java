package com.gun0912.tedpermission;

import java.util.List;

/**
 * Replacement for the permission library's listener: told once whether every permission asked for
 * was granted, or which were denied.
 */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
