/*
 * Wraps android.util.Log so debug and info lines depend on the build's DEBUG flag, while e always
 * logs.
 */
package com.telronex.dalink.common.util;

import android.util.Log;

/**
 * 日志工具，发布版本（BuildConfig.DEBUG 为 false）只输出错误日志
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        if (com.velsanex.driver.BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (com.velsanex.driver.BuildConfig.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
