/*
 * Reads the "video_ad_on" flag from the shared ad preferences. It is off when the flag was never
 * stored.
 */
package com.ledu.publiccode.util;

import android.content.Context;

public class AdSwitch {

    /**
     * 全屏视频广告开关（存储的开关，默认关）
     */
    public static boolean isVideoAdOn(Context context) {
        return AdPreferences.prefs(context).getBoolean("video_ad_on", false);
    }
}
