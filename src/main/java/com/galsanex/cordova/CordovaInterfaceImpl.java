package com.galsanex.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件与宿主 Activity 之间: 取 Activity, 申请权限并把结果交回申请的插件, 转交 Activity 的结果
 */
public class CordovaInterfaceImpl {

    protected final Activity activity;
    protected PluginManager pluginManager;
    protected int activityResultRequestCode;
    protected CordovaPlugin activityResultCallback;
    private final Map<Integer, CordovaPlugin> permissionResultCallbacks = new HashMap<>();

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void onCordovaInit(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    /**
     * 页面/引擎的消息, 子类可接管 (如 onReceivedError 时显示出错页)
     */
    public Object onMessage(String id, Object data) {
        if ("exit".equals(id)) {
            activity.finish();
        }
        return null;
    }

    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        activity.startActivityForResult(intent, requestCode);
    }

    public void setActivityResultRequestCode(int requestCode) {
        activityResultRequestCode = requestCode;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        if (callback == null || requestCode != activityResultRequestCode) {
            return false;
        }
        activityResultCallback = null;
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }

    public boolean hasPermission(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        permissionResultCallbacks.put(requestCode, plugin);
        activity.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        CordovaPlugin plugin = permissionResultCallbacks.remove(requestCode);
        if (plugin != null) {
            plugin.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
