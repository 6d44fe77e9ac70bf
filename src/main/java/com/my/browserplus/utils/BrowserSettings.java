/*
 * Reads browser toggles from the private "browser_settings" preferences. Each one is false when it
 * was never stored.
 */
package com.my.browserplus.utils;

import android.content.Context;

/**
 * 浏览器设置，默认关闭
 */
public class BrowserSettings {
    /**
     * The test writes "force_zoom" into this same preferences file to turn the zoom script on.
     */
    static final String PREFS = "browser_settings";

    public static boolean isForceZoom(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("force_zoom", false);
    }

    public static boolean isLocationDisabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("location_disabled", false);
    }
}
