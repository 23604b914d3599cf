/*
 * Static front over AppConfigReader for reading and writing stored device values, together with
 * the key names and SDK version string that callers share. Reads pass straight through, but
 * saveParams writes only when the current process holds READ_EXTERNAL_STORAGE and otherwise
 * silently does nothing.
 */
package com.priderex.caesar.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceParams {

    /**
     * DeviceIdRequest uses these names both to look up stored values and as the keys it writes
     * back.
     */
    public static String uuidKey = "uuid";
    public static String deviceIdKey = "deviceId";
    public static String timeSaveDidKey = "time_save_did";
    public static String parameterVersionKey = "parameter_version";
    private static String deviceTokenKey = "deviceToken";

    public static String sdkVersion = "2.2";

    public static String getStringParam(Context context, String deviceKey ,int sdk_type) {
        return AppConfigReader.readValue(context, deviceKey, sdk_type);
    }

    public static Map<String, String> getDeviceInfo(Context context) {
        return AppConfigReader.readAll(context);
    }

    public static Map<String, String> getDeviceParams(Context context,
                                                      List<String> keys , int sdk_type) {
        return AppConfigReader.readValues(context,
                keys , sdk_type);
    }

    public static void saveParams(Context context,
                                  Map<String, String> params ,int sdk_type) {
        // The permission is checked against this process's own pid and uid. Without it, the values
        // are not saved and the caller is not told.
        if(PackageManager.PERMISSION_GRANTED==context.checkPermission("android.permission.READ_EXTERNAL_STORAGE", Process.myPid(),Process.myUid())){
            AppConfigReader.writeValues(context,
                    params ,sdk_type);
        }

    }

    public static JSONObject buildJsonParams(Context context, Map<String, String> params,int sdk_type) {
        return AppConfigReader.toJson(context, params,sdk_type);
    }

}
