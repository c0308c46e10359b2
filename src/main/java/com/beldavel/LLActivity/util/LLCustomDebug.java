package com.beldavel.LLActivity.util;

import android.util.Log;

/**
 * Debug log that the game's scripts switch on and off. It is off until enabled.
 */
public class LLCustomDebug {
    /**
     * Static, so one switch covers every caller in the process.
     */
    private static boolean enable = false;

    public static void setEnable(boolean isEnable) {
        enable = isEnable;
    }

    public static void logDebug(String tag, String message) {
        if (enable) {
            Log.d(tag, message);
        }
    }
}
