/*
 * Writes one boolean under "config_flag" in the private "txt_read_config" preferences. apply()
 * saves it asynchronously.
 */
package com.ledu.publiccode.txtredbook.main;

import android.content.Context;

public class TxtReadConfig {

    public static void setConfigFlag(Context context, boolean flag) {
        context.getSharedPreferences("txt_read_config", Context.MODE_PRIVATE).edit()
                .putBoolean("config_flag", flag).apply();
    }
}
