package com.sec.android.app.esd.utils;

// Logging hooks; all of them are no-ops.
public class ErrorLogger {

    public static void logMessage(String msg) {
    }

    public static void logMessage(String tag, String msg) {
    }

    /**
     * Callers rely on this returning normally, so their catch blocks can fall through to a default
     * result.
     */
    public static void logException(Exception exception) {
    }
}
