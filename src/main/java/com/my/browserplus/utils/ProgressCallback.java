/*
 * Callback for a long-running operation, called once with its result.
 */
package com.my.browserplus.utils;

/**
 * 耗时操作完成回调
 */
public interface ProgressCallback {
    void onComplete(Object result);
}
