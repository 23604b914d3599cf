/*
 * Builds and launches intents toward system settings, preferring this app's own details page and
 * falling back to the general settings screen when nothing resolves the details intent. It also
 * wraps service starts so that any exception thrown by startService is swallowed.
 */
package com.daldetec.loan.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsUtil {

    public static void startServiceSafely(Context context, Intent intent) {
        try {
            // Any exception is dropped silently, so the caller gets no signal whether the service
            // started.
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static void openAppSettings(Context context) {
        // The application context is not an Activity, which is why the built intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        context.getApplicationContext().startActivity(createAppSettingsIntent(context));
    }

    public static Intent createAppSettingsIntent(Context context) {
        context = context.getApplicationContext();
        Intent appSettingsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null result means no activity handles the details action with the default category, so
        // a plain settings intent replaces it and gets NEW_TASK again.
        if (appSettingsIntent.resolveActivityInfo(context.getPackageManager(),
                        PackageManager.MATCH_DEFAULT_ONLY)
                == null) {
            appSettingsIntent = new Intent(Settings.ACTION_SETTINGS);
            appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return appSettingsIntent;
    }
}
