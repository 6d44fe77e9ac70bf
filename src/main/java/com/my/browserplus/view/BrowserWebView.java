/*
 * WebView subclass that adds one helper for running script in the current page.
 */
package com.my.browserplus.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * 标签页的 WebView，可向网页注入脚本
 */
public class BrowserWebView extends WebView {

    public BrowserWebView(Context context) {
        super(context);
    }

    public void injectScript(String script) {
        // The null callback throws away the script's result. The call returns before the script
        // runs.
        evaluateJavascript(script, null);
    }
}
