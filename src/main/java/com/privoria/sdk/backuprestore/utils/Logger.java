/*
 * Writes the SDK's messages to the Android log under one tag at info, debug, error or verbose
 * priority. Each instance records its creation time, so end() reports the elapsed milliseconds.
 */
package com.privoria.sdk.backuprestore.utils;

import android.util.Log;

/**
 * Logs of the SDK.
 */
public class Logger {
    private static final String TAG = "BackupRestoreSDK";
    private final long start = System.currentTimeMillis();

    public static void trace(int priority, String message) {
        // String.valueOf lets a null message be logged as the text null.
        Log.println(priority, TAG, String.valueOf(message));
    }

    public void i(String message) {
        trace(Log.INFO, message);
    }

    public void d(String message) {
        trace(Log.DEBUG, message);
    }

    public void e(String message) {
        trace(Log.ERROR, message);
    }

    /**
     * Logs how long the work since this logger's creation took.
     */
    public void end() {
        trace(Log.VERBOSE, "done in " + (System.currentTimeMillis() - start) + " ms");
    }
}
