package com.telvitix.weasyconfig.utils;

import android.util.Log;

import com.telvitix.weasyconfig.BuildConfig;

/**
 * Debug logging that stays silent in release builds (BuildConfig.DEBUG false).
 */
public class LogUtil {

    private static final String TAG = "WeasyConfig";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // The message is still built by the caller in release builds; only the output is skipped.
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
