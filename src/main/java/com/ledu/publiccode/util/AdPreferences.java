/*
 * Wraps the private "ad_config" preferences, which AdClickStats, AdSwitch and ReportUrlBuilder
 * also use through prefs(). It reads the ad id list, with the bundled array as a fallback, and the
 * on/off switch. It records the start time of the two-hour period once, and answers whether a
 * click may still be counted today.
 */
package com.ledu.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ledu.publiccode.R;

/**
 * 广告配置和广告状态的存储
 */
public class AdPreferences {
    private static final String LAST_AD_TIME = "last_ad_time";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    /**
     * 存储的广告配置（逗号分隔），没有时用应用自带的配置
     */
    public static String[] getAdIds(Context context) {
        String stored = prefs(context).getString("ad_ids", null);
        // The limit -1 keeps trailing empty entries, so "a,b," gives three ids, the last one
        // empty. The bundled array is used only when no value is stored at all.
        return stored != null ? stored.split(",", -1) : context.getResources().getStringArray(R.array.default_ad_ids);
    }

    /**
     * @return true 表示广告关闭
     */
    public static boolean getAdSwitch(Context context) {
        // The default is false, so ads count as on until a true value is stored.
        return prefs(context).getBoolean("ad_switch", false);
    }

    /**
     * 两小时合规期的起点，没有时为 0
     */
    public static long getLastAdTime(Context context) {
        return prefs(context).getLong(LAST_AD_TIME, 0);
    }

    /**
     * 第一次有广告机会时记下合规期的起点，之后不变
     */
    public static void updateAdState(Context context) {
        // The contains check means only the first call ever writes. Later calls leave the stored
        // start time unchanged, so the period is measured from the first ad opportunity.
        if (!prefs(context).contains(LAST_AD_TIME)) {
            prefs(context).edit().putLong(LAST_AD_TIME, System.currentTimeMillis()).apply();
        }
    }

    /**
     * 今天的点击还没有达到 AdClickStats 记下的上限时可以计数
     */
    public static boolean canCountClick(Context context) {
        SharedPreferences prefs = prefs(context);
        // Returns false only when the stored day is today and that day was marked capped. At the
        // start of a new day this returns true again without any write.
        return !(AdClickStats.today().equals(prefs.getString(AdClickStats.CLICK_DAY, ""))
                && prefs.getBoolean(AdClickStats.CLICK_CAPPED, false));
    }
}
