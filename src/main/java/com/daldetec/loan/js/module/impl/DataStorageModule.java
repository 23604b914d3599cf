/*
 * Gives page JavaScript key-value storage under the "DataStorage" namespace. save writes to
 * preferences, except that the "mobile" key goes through UserSession. get reads preferences and
 * sends the value back through the JsCallback as a call to the page function whose name it is
 * given.
 */
package com.daldetec.loan.js.module.impl;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.js.JsCallback;
import com.daldetec.loan.js.JsInject;
import com.daldetec.loan.js.module.DataStorage;
import com.daldetec.maf.util.Md5Utils;
import com.daldetec.maf.util.PreferenceUtil;

import org.json.JSONObject;

public class DataStorageModule implements JsInject, DataStorage {

    private JsCallback mCallback;

    public DataStorageModule(JsCallback cb) {
        this.mCallback = cb;
    }

    @Override
    public String getNameSpace() {
        return "DataStorage";
    }

    @Override
    @JavascriptInterface
    public void save(String key, String value) {
        // get reads this key from preferences and passes it through Md5Utils.decrypt.
        if ("mobile".equals(key)) {
            UserSession.getInstance().saveMobile(SdkContext.getContext(), value);
        } else {
            PreferenceUtil.putString(SdkContext.getContext(), key, value);
        }
    }

    @Override
    @JavascriptInterface
    public void get(String key, String callback) {
        String value = "";

        if ("mobile".equals(key)) {
            // Any exception from reading or decrypting leaves value as "", and a null or empty
            // result is also set to "". Either way the callback receives an empty string literal.
            try {
                value = Md5Utils.decrypt(PreferenceUtil.getString(SdkContext.getContext(), key));
            } catch (Exception ex) {

            }

            if (TextUtils.isEmpty(value)) {
                value = "";
            }
        } else {
            value = PreferenceUtil.getString(SdkContext.getContext(), key);
        }
        // 值作 JS 字符串字面量传回; javascript: 地址加载时先做百分号解码, 故 % 以 JS 的 Unicode 转义写出
        mCallback.callback(String.format("%s%s(%s)", "javascript:", callback,
                JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025")));
    }
}
