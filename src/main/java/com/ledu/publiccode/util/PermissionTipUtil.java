/*
 * Holds the location permission pair and builds the explanation dialog that is shown before a
 * permission request.
 */
package com.ledu.publiccode.util;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class PermissionTipUtil {
    public static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * 申请权限前说明为什么需要它
     */
    public static Dialog createTipDialog(Context context, int requestCode) {
        // Request code 5004 is the one the browser uses for a page's location request, and it gets
        // the location text. Every other code gets the generic text. The only button just closes
        // the dialog.
        return new AlertDialog.Builder(context)
                .setTitle("权限说明")
                .setMessage(requestCode == 5004 ? "网页请求获取您的位置，需要定位权限" : "该功能需要相应的权限")
                .setPositiveButton("知道了", null)
                .create();
    }
}
