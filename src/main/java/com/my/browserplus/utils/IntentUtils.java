/*
 * Points an intent at a local file with a URI form other apps can open, which depends on the API
 * level.
 */
package com.my.browserplus.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class IntentUtils {

    /**
     * Puts the file's URI and type on the intent: a FileProvider content URI with a read grant
     * (and a write grant when writable) from API 24, a file URI below.
     */
    public static Intent buildFileIntent(Context context, Intent intent, String type, File file, boolean writable) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority has to match a FileProvider declared as package name plus
            // ".fileprovider". getUriForFile throws IllegalArgumentException for a file outside
            // that provider's configured paths.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writable) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            uri = Uri.fromFile(file);
        }
        // setDataAndType is used because setData alone would clear the type, and setType alone
        // would clear the data.
        intent.setDataAndType(uri, type);
        return intent;
    }
}
