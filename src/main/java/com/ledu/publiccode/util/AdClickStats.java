/*
 * Counts ad clicks per local day in the shared ad preferences. It also writes a capped flag that
 * AdPreferences.canCountClick reads to stop counting once the day's cap is reached.
 */
package com.ledu.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 广告点击的每日计数
 */
public class AdClickStats {
    /**
     * These keys are package-private because AdPreferences reads the same entries directly.
     */
    static final String CLICK_DAY = "click_day";
    static final String CLICK_COUNT = "click_count";
    static final String CLICK_CAPPED = "click_capped";

    /**
     * 记一次点击；当天的点击数达到 dailyCap 后 AdPreferences.canCountClick 不再放行
     */
    public static void addClick(Context context, int dailyCap) {
        SharedPreferences prefs = AdPreferences.prefs(context);
        String today = today();
        // The count restarts at 1 whenever the stored day is not today. With dailyCap 3, the first
        // two clicks of a day store capped=false and the third stores capped=true. A cap of 0 or 1
        // marks the day capped on the first click.
        int clicks = today.equals(prefs.getString(CLICK_DAY, "")) ? prefs.getInt(CLICK_COUNT, 0) + 1 : 1;
        prefs.edit().putString(CLICK_DAY, today).putInt(CLICK_COUNT, clicks)
                .putBoolean(CLICK_CAPPED, clicks >= dailyCap).apply();
    }

    static String today() {
        // The date string is built in local time. Locale.US keeps the digits ASCII, so stored and
        // current strings compare equal on any device language.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
