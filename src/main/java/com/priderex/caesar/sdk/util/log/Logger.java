package com.priderex.caesar.sdk.util.log;

import java.text.SimpleDateFormat;

public class Logger {

    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String logDirectory = "/system/did/logs";

    public static void logMessage(String message) {
    }

    public static void logInfo(String where, String message) {
    }

    public static void logError(String where, String message, Throwable tr) {
    }

    public static void logVerbose(String message) {
    }

    public static void logWarning(String where, String message) {
    }

    public static void logDebug(String where, String message) {
    }
}
