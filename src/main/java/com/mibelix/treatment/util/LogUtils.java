/*
 * Writes messages to Logcat under the one tag "treatment": e at error level and log at info level.
 */
package com.mibelix.treatment.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {
    private static final String TAG = "treatment";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
