package com.my.browserplus;

import android.app.Application;

/**
 * 应用入口，保存全局开关
 */
public class BrowserApplication extends Application {
    /** 标题变化时通知 listener 刷新标题 */
    public static boolean titleRefresh;
    /** 夜间模式 */
    public static boolean nightMode;
}
