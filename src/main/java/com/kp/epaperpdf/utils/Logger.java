/*
 * Writes error messages and their stack traces to Logcat under the tag EPaper.
 */
package com.kp.epaperpdf.utils;

import android.util.Log;

public class Logger {
    public static void logError(String message, Throwable throwable) {
        Log.e("EPaper", message, throwable);
    }
}
