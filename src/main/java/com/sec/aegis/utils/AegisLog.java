package com.sec.aegis.utils;

public class AegisLog {
    private static String prefix           = "AEGIS-SDK-";

	public static void logVerbose(String TAG, String format) {
	}

	public static void logInfo(String TAG, String format) {
	}

	public static void logWarning(String TAG, String format) {
	}

	public static void logError(String TAG, String format) {
	}

    public static void logException(Exception exception) {
    }
}
