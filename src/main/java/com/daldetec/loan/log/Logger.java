/*
 * Provides static logging helpers that prefix each message with the caller's file, method and
 * line, taken from a stack trace. Every method first checks isDebugEnabled, and because it returns
 * a constant false, nothing is logged at present. The caller details sit in shared static fields.
 * Each call writes them in saveCallerInfo and then reads them in buildMessage.
 */
package com.daldetec.loan.log;

import android.util.Log;

/**
 * 日志辅助类
 */
public class Logger {

    static String fileName;
    static String methodName;
    static int lineNumber;

    /**
     * 是否打开debug
     */
    public static boolean isDebugEnabled() {

        // The single switch for every logging method in this class; while it returns false, no
        // stack trace is captured and nothing is written.
        return false;
    }

    /**
     * 组装日志消息
     */
    private static String buildMessage(String info) {
        StringBuffer sb = new StringBuffer();
        sb.append("[").
                append(fileName).append(":").
                append(methodName).append(":").
                append(lineNumber).append("]");
        sb.append(info);
        return sb.toString();
    }

    /**
     * Index 0 is the method that created the trace and index 1 is its caller, so the array must
     * hold at least two frames.
     */
    private static void saveCallerInfo(StackTraceElement[] es) {
        fileName = es[1].getFileName();
        methodName = es[1].getMethodName();
        lineNumber = es[1].getLineNumber();
    }

    /**
     * 记录错误日志
     */
    public static void logError(String info) {
        if (isDebugEnabled()) {
            // The Throwable exists only to capture the current stack, and the tag becomes the
            // caller's source file name.
            Throwable ex = new Throwable();
            saveCallerInfo(ex.getStackTrace());
            Log.e(fileName, buildMessage(info));
        }
    }

    /**
     * 记录错误日志
     */
    public static void logError(String tag, String msg) {
        if (isDebugEnabled()) {
            Throwable ex = new Throwable();
            saveCallerInfo(ex.getStackTrace());
            Log.e(tag, buildMessage(msg));
        }
    }

    /**
     * 记录错误日志
     */
    public static void logError(String tag, String msg, Throwable tr) {
        if (isDebugEnabled()) {
            // Uses tr's own trace, so the reported location is one frame above where tr was
            // created, not the caller of this method.
            saveCallerInfo(tr.getStackTrace());
            Log.e(tag, buildMessage(msg), tr);
        }
    }

    /**
     * 记录调试日志
     */
    public static void logDebug(String info) {
        if (isDebugEnabled()) {
            Throwable ex = new Throwable();
            saveCallerInfo(ex.getStackTrace());
            Log.d(fileName, buildMessage(info));
        }
    }

    /**
     * 记录调试日志
     */
    public static void logDebug(String tag, String msg) {
        if (isDebugEnabled()) {
            Throwable ex = new Throwable();
            saveCallerInfo(ex.getStackTrace());
            Log.d(tag, buildMessage(msg));
        }
    }
}
