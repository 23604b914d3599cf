/*
 * Gives the web layer the device's current position. execute keeps the callback and requests any
 * missing location, storage and phone-state permissions. Then, either directly or from
 * onRequestPermissionResult, it calls getCurrentPosition, which registers this plugin as
 * GFDAgent's location listener and asks the shared location client for a fix. The answer comes
 * back through onMLocation, which reads latitude, longitude and province from preferences and
 * replies with a province plus a coords object, or with an error. The pending callback is kept in
 * a field between these calls and cleared after a reply.
 */
package com.galsanex.gfdagent.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.galsanex.cordova.CallbackContext;
import com.galsanex.cordova.CordovaPlugin;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.sdk.IOnMLocation;
import com.galsanex.treefinancetools.PreferenceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocation extends CordovaPlugin implements IOnMLocation {
    // 获取当前地址
    private static final String PLUGIN_GET_CURRENT_POSITION = "getCurrentPosition";

    /**
     * Pending callback for the one outstanding request; a new call replaces it, and onMLocation
     * clears it after replying.
     */
    private CallbackContext callbackList;

    /**
     * Request code that onRequestPermissionResult matches to recognize this plugin's request.
     */
    final int PERMISSIONS_REQUEST_LOCATION = 13;

    /**
     * Executes the request and returns boolean.
     *
     * @param action the action to execute.
     * @param args the exec() arguments.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean returnResult = false;

        if (PLUGIN_GET_CURRENT_POSITION.equals(action)) {
            callbackList = callbackContext;

            ArrayList<String> permissions = new ArrayList<String>();
            // All five permissions are checked before locating; only missing ones are requested,
            // and an empty list skips straight to locating.
            if (!cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!cordova.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!cordova.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!cordova.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissions.size() > 0) {
                cordova.requestPermissions(this, PERMISSIONS_REQUEST_LOCATION, permissions.toArray(new String[permissions.size()]));
            } else {
                getCurrentPosition();
            }

            returnResult = true;
        }

        return returnResult;
    }

    private void getCurrentPosition() {
        // GFDAgent.onMLocation is a static field, so it holds one listener at a time, and a later
        // registration replaces this one.
        GFDAgent.onMLocation = this;

        // The location client is created lazily on first use and then reused across requests.
        if(GFDAgent.mLocationClient == null){
            GFDAgent.initBaidu();
        }
        GFDAgent.mLocationClient.requestLocation();
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION: {
                String message = "请前往系统设置对" + GFDAgent.getAppName() + "进行授权";
                boolean isDenied = false;
                // An empty result array, delivered when the request is interrupted, is treated as
                // a denial and gets the generic message.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        // Stops at the first denied permission and picks the message for its
                        // group, checked in the order location, storage, phone state; e.g. if only
                        // READ_PHONE_STATE is denied, the phone-state prompt is sent.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            isDenied = true;
                            if (permissions[i].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION) || permissions[i].equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                                message = "请前往系统设置，开启" + GFDAgent.getAppName() + "获取定位权限";
                            } else if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions[i].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                message = "请前往系统设置，开启" + GFDAgent.getAppName() + "获取手机存储权限";
                            } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                                message = "请前往系统设置，开启" + GFDAgent.getAppName() + "读取手机状态";
                            }
                            break;
                        }
                    }
                    if (isDenied) {
                        callbackList.error(message);
                    } else {
                        getCurrentPosition();
                    }
                } else {
                    callbackList.error(message);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onMLocation(boolean isSucc, String errMsg) {
        // Without an activity, nothing is sent and the pending callback is kept.
        if(cordova.getActivity() != null){
            // Preferences are read and the callback is answered on the UI thread.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSucc) {
                        final Activity activity = cordova.getActivity();
                        // The values come from preferences, not from the callback arguments, as
                        // strings with empty defaults.
                        final String latitude = PreferenceUtils.getPrefString(activity, "location_latitude", "");
                        final String longitude = PreferenceUtils.getPrefString(activity, "location_longitude", "");
                        final String province = PreferenceUtils.getPrefString(activity, "location_province", "");
                        if (callbackList != null) {
                            try {
                                JSONObject data = new JSONObject();
                                // Reply shape is {province, coords: {longitude, latitude}}, with
                                // the coordinates as strings.
                                data.put("province", province);
                                JSONObject coords = new JSONObject();
                                coords.put("longitude", longitude);
                                coords.put("latitude", latitude);
                                data.put("coords", coords);
                                callbackList.success(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callbackList.error("Cannot get current position");
                            }
                        }
                    } else {
                        if (callbackList != null) {
                            callbackList.error("Cannot get current position");
                        }
                    }
                    // Cleared after either outcome, so a later location event without a new
                    // request sends nothing.
                    callbackList = null;
                }
            });
        }
    }
}
