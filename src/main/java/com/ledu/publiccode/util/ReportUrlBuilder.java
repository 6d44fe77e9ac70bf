/*
 * Builds a report URL from a base that can be overridden in the ad preferences, adding the report
 * type and this app's package name.
 */
package com.ledu.publiccode.util;

import android.content.Context;

import com.ledu.publiccode.R;

public class ReportUrlBuilder {

    /**
     * 上报地址；地址的开头是设置 report_base_url，没有设置时用 R.string.report_base_url
     */
    public static String build(Context context, String type) {
        String base = AdPreferences.prefs(context).getString("report_base_url",
                context.getString(R.string.report_base_url));
        return base + "?type=" + type + "&pkg=" + context.getPackageName();
    }
}
