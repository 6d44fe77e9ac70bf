/*
 * Mutable per-tab page state. The tab and its chrome client write it and the listener reads it;
 * fields stay null, 0 or false until set.
 */
package com.my.browserplus.core.controller;

import android.graphics.Bitmap;

/**
 * 标签页状态
 */
public class TabState {
    public String title;
    public String pageUrl;
    public Bitmap favicon;
    public int progress;
    public boolean loading;
}
