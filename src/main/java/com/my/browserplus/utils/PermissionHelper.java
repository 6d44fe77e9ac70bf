/*
 * Thin wrapper around EasyPermissions.hasPermissions. It is true only when every given permission
 * is granted.
 */
package com.my.browserplus.utils;

import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionHelper {

    public static boolean hasPermissions(Context context, String... permissions) {
        return EasyPermissions.hasPermissions(context, permissions);
    }
}
