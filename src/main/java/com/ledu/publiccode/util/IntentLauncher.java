/*
 * Small helpers that start an activity from any Context, check whether a URL's host is on the
 * bundled video whitelist, and report whether both location permissions are granted.
 */
package com.ledu.publiccode.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ledu.publiccode.R;

import pub.devrel.easypermissions.EasyPermissions;

public class IntentLauncher {

    /**
     * 启动 Activity；没有能处理的应用时异常交给调用方
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task. The flag is added
            // to the caller's own Intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 网址的域名是否在自带的白名单里（含子域名）
     */
    public static boolean isWhitelisted(Context context, String url) {
        // A null URL, or one with no host such as "about:blank", is never whitelisted.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String entry : context.getResources().getStringArray(R.array.video_whitelist)) {
            // The dot before the entry makes "m.example.com" match "example.com" while
            // "notexample.com" does not.
            if (host.equals(entry) || host.endsWith("." + entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否已有定位权限
     */
    public static boolean hasPermission(Context context) {
        // EasyPermissions reports true only when every permission in the array is granted, so both
        // fine and coarse location are needed.
        return EasyPermissions.hasPermissions(context, PermissionTipUtil.LOCATION);
    }
}
