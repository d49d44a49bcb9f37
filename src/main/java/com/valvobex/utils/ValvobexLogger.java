/*
 * Static wrappers that send messages to android.util.Log at error, warning, info and debug level,
 * all under the single tag ValvobexConstants.LOG_TAG.
 */
package com.valvobex.utils;

import android.util.Log;

import com.valvobex.general.ValvobexConstants;

/**
 * Writes the SDK's messages to the Android log under the Valvobex tag.
 */
public class ValvobexLogger {

    public static void e(String message) {
        Log.e(ValvobexConstants.LOG_TAG, message);
    }

    /**
     * The Throwable's stack trace is appended to the error entry by android.util.Log; the debug
     * overload below does the same.
     */
    public static void e(String message, Throwable t) {
        Log.e(ValvobexConstants.LOG_TAG, message, t);
    }

    public static void w(String message) {
        Log.w(ValvobexConstants.LOG_TAG, message);
    }

    public static void i(String message) {
        Log.i(ValvobexConstants.LOG_TAG, message);
    }

    public static void d(String message) {
        Log.d(ValvobexConstants.LOG_TAG, message);
    }

    public static void d(String message, Throwable t) {
        Log.d(ValvobexConstants.LOG_TAG, message, t);
    }
}
