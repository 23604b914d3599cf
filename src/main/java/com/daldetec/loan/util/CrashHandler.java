/*
 * Installs itself as the process's default uncaught exception handler, writes each crash with app
 * and device details to a timestamped file under the app's external files directory, then hands
 * the crash to the handler that was installed before it, or kills the process if there was none.
 * init must run before a crash is handled, since it sets both the log path and the context used
 * for package info.
 */
package com.daldetec.loan.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements UncaughtExceptionHandler {

    /**
     * Static, so all instances share it and the last init call decides the directory.
     */
    private static String logDirectory;
    private UncaughtExceptionHandler defaultHandler;
    private Context appContext;

    public void init(Context context) {
        // The previous handler is captured before the replacement so the crash can still be passed
        // on to it afterwards.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        appContext = context.getApplicationContext();
        File dir = appContext.getExternalFilesDir(null);
        // The path ends with a slash, so file names are appended directly when the log file is
        // built.
        logDirectory = dir + "/crash_log/";
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Failures while writing are printed and ignored so the crash still reaches the
            // previous handler.
            writeCrashLog(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.printStackTrace();
        if (defaultHandler != null) {
            // Delegating lets the previous handler finish the crash; without one the process is
            // killed directly.
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * 写入错误日志
     */
    private void writeCrashLog(Throwable ex) throws Exception {
        File dir = new File(logDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetimeStr = sdf.format(new Date());

        // The timestamp has one-second resolution, so two crashes in the same second produce the
        // same file name.
        File file = new File(logDirectory + "ppd_sdk_crash_log_" + datetimeStr + ".log");
        // FileWriter without append replaces any existing file of that name.
        PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        pw.println(datetimeStr);
        pw.println();
        writeDeviceInfo(pw);
        pw.println();
        pw.println();
        ex.printStackTrace(pw);
        // Closing flushes the buffered writer; without it the buffered text may never reach the
        // file.
        pw.close();
    }

    private void writeDeviceInfo(PrintWriter pw) throws Exception {
        PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                PackageManager.GET_ACTIVITIES);
        pw.print("App Version Name: ");
        pw.println(pi.versionName);
        pw.print("App Version Code");
        pw.println(pi.versionCode);

        pw.print("System Version: ");
        pw.println(Build.VERSION.RELEASE);
        pw.print("SDK Version: ");
        pw.println(Build.VERSION.SDK_INT);
        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);
        pw.print("Model: ");
        pw.println(Build.MODEL);
        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }
}
