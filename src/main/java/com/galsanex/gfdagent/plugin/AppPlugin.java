/*
 * Lets the web layer open other apps, copy text to the clipboard and show a PDF in a native
 * activity. execute stores the latest callback in a field and dispatches: 'open' parses an intent
 * URI, 'openApp' launches an installed app by package name, 'clipboard' copies text, and 'openPDF'
 * saves the URL and title, then either starts PDFActivity at once or first asks for storage
 * permissions. When permissions are requested, onRequestPermissionResult later reads the same
 * saved fields and callback, so those fields carry state between the two calls.
 */
package com.galsanex.gfdagent.plugin;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galsanex.cordova.CallbackContext;
import com.galsanex.cordova.CordovaPlugin;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.sdk.activity.PDFActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AppPlugin extends CordovaPlugin {

    // 打开app
    private static final String PLUGIN_OPEN_APP = "openApp";

    // 打开URL
    private static final String PLUGIN_OPEN = "open";

    // 打开PDF
    private static final String PLUGIN_OPEN_PDF = "openPDF";

    // 复制到粘贴板
    private static final String PLUGIN_CLIPBOARD = "clipboard";

    /**
     * Overwritten on every execute; the asynchronous paths, such as the permission result and
     * launch failures, reply through whichever call came last.
     */
    CallbackContext callbackContext;

    /**
     * Request code that onRequestPermissionResult matches to recognize the storage request.
     */
    final int PERMISSIONS_REQUEST_STORAGE = 134;

    /**
     * Set by 'openPDF' before any permission request, so the values survive until the permission
     * result arrives.
     */
    String pdfUrl = "", pdfTitle = "";

    /**
     * 获取action的参数(处理异常)
     */
    private String getParamAtIndex(JSONArray actions, int param) {
        // Null when the index is past the end or the read throws JSONException, which is only
        // printed.
        String returnValue = null;
        if (param < actions.length()) {
            try {
                returnValue = actions.getString(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    /**
     * Executes the request and returns boolean.
     *
     * @param action the action to execute.
     * @param args the exec() arguments.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean returnResult = false;

        this.callbackContext = callbackContext;

        if (PLUGIN_OPEN.equals(action)) {
            openApp(getParamAtIndex(args, 0));
            returnResult = true;
        } else if (PLUGIN_OPEN_APP.equals(action)) {
            doStartApplicationWithPackageName(getParamAtIndex(args, 0));
            returnResult = true;
        } else if (PLUGIN_CLIPBOARD.equals(action)) {
            // Unlike the other branches, this reads with args.getString, so a missing argument
            // throws JSONException out of execute instead of passing null.
            copyToClipboard(args.getString(0));
            returnResult = true;
        } else if (PLUGIN_OPEN_PDF.equals(action)) {
            ArrayList<String> permissions = new ArrayList<String>();
            pdfTitle = getParamAtIndex(args, 1);
            pdfUrl = getParamAtIndex(args, 0);
            // Only permissions not yet held are collected; if both are held, the list stays empty
            // and the PDF opens immediately.
            if (!cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!cordova.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissions.size() > 0) {
                // Asynchronous: the outcome arrives through onRequestPermissionResult with this
                // request code.
                cordova.requestPermissions(this, PERMISSIONS_REQUEST_STORAGE, permissions.toArray(new String[permissions.size()]));
            } else {
                startPDFActivity();
            }
            returnResult = true;
        }
        // False only for action names that match no branch.
        return returnResult;
    }

    public void startPDFActivity() {
        // Passes the saved URL and title as extras and reports success once the activity has been
        // started.
        Intent intent = new Intent(cordova.getActivity(), PDFActivity.class);
        intent.putExtra("pdfUrl", pdfUrl);
        intent.putExtra("pdfTitle", pdfTitle);
        cordova.getActivity().startActivity(intent);
        callbackContext.success();
    }

    /**
     * 复制到粘贴板
     */
    public void copyToClipboard(String value) {
        ClipboardManager clipboardManager = (ClipboardManager) cordova.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", value));
    }

    /**
     * 打开app
     */
    private void openApp(String url) {
        try {
            Intent intent;
            // Parses an intent URI. Adding the BROWSABLE category and clearing the component and
            // selector leaves resolution to the intent's action and data, among activities that
            // declare BROWSABLE.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            cordova.getActivity().startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as an unparsable URI or no matching activity, is reported as error
            // code -1.
            callbackContext.error(-1);
        }
    }

    /**
     * 打开指定的app
     */
    private void doStartApplicationWithPackageName(String packageName) {
        try {
            Intent intent;
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry, and that case is also reported as -1.
            intent = cordova.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                cordova.getActivity().startActivity(intent);
            } else {
                callbackContext.error(-1);
            }
        } catch (Exception e) {
            callbackContext.error(-1);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_STORAGE: {
                String message = "请前往系统设置对" + GFDAgent.getAppName() + "进行授权";
                boolean isDenied = false;
                // An empty result array, which Android delivers when the request is interrupted,
                // counts as a denial and gets the generic message.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        // Stops at the first permission not granted; if that one is a storage
                        // permission, the message switches from the generic settings prompt to the
                        // storage-specific one.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            isDenied = true;
                            if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions[i].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                message = "请前往系统设置，开启" + GFDAgent.getAppName() + "获取手机存储权限";
                            }
                            break;
                        }
                    }
                    if (isDenied) {
                        callbackContext.error(message);
                    } else {
                        // Every requested permission was granted, so the PDF opens with the URL
                        // and title that execute saved.
                        startPDFActivity();
                    }
                } else {
                    callbackContext.error(message);
                }
                break;
            }
            default:
                break;
        }
    }
}
