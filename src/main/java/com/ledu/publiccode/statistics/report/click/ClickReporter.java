/*
 * Sends a report URL as a GET on a new background thread for each call. Only the response code is
 * read, and an IOException is just logged.
 */
package com.ledu.publiccode.statistics.report.click;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ClickReporter {

    /**
     * 在后台线程用 GET 发送上报地址
     */
    public static void report(Context context, String url) {
        new Thread(() -> {
            try {
                // Uri.encode leaves the characters ":/?&=%" intact, so the URL's structure and any
                // existing percent-escapes survive while spaces and other characters are encoded.
                HttpURLConnection connection = (HttpURLConnection) new URL(Uri.encode(url, ":/?&=%")).openConnection();
                // Asking for the response code is what actually sends the request. The body is
                // never read.
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
