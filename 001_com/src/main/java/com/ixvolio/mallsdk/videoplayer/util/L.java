/*
 * Static logging wrapper that forwards messages to Android's Log under one fixed tag, but only
 * while the shared debug flag is on.
 */
package com.ixvolio.mallsdk.videoplayer.util;

import android.util.Log;

public class L {
    /**
     * Starts false, so every logging call is silent until setDebug(true) runs.
     */
    private static boolean isDebug = false;
    private static final String TAG = "DKPlayer";

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }
}
