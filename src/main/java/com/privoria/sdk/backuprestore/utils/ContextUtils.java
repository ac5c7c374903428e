/*
 * Keeps one Context in a static field for code that has none of its own; the getter returns null
 * until the setter has run.
 */
package com.privoria.sdk.backuprestore.utils;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Both decode methods return their argument unchanged.
     */
    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }
}
