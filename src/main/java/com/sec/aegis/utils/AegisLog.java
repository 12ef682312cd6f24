/*
 * Logging front used throughout the SDK. Every method has an empty body, so calls produce no
 * output.
 */
package com.sec.aegis.utils;

public class AegisLog {
    private static String prefix           = "AEGIS-SDK-";

	public static void debug(String TAG, String format) {
	}

	public static void info(String TAG, String format) {
	}

	public static void warn(String TAG, String format) {
	}

	public static void logError(String TAG, String format) {
	}

    public static void logException(Exception exception) {
    }
}
