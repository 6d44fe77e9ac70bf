/*
 * Decides whether the device counts as being in China. It checks the SIM country first, then the
 * network country, then the default locale's country.
 */
package com.ledu.publiccode.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class RegionUtils {

    /**
     * SIM 卡的国家，其次网络的国家，都没有时看系统语言区域
     */
    public static boolean isChina(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony.getSimCountryIso();
        // An empty string counts as missing, just like null, so each source falls through to the
        // next.
        if (TextUtils.isEmpty(country)) {
            country = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // The comparison ignores case because the telephony values are lowercase ISO codes while
        // Locale.getCountry gives uppercase, so both "cn" and "CN" match.
        return "cn".equalsIgnoreCase(country);
    }
}
