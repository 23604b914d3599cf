package com.galsanex.gfdagent.sdk.net;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galsanex.gfdagent.sdk.GFDAgent;

/**
 * 请求失败: 网络错误或服务端返回的错误. 登录失效时, 若调用者是 SDK 的页面 (LogOutForbidden), 提示并转去登录
 */
public class RespError implements Response.ErrorListener {

    /** 服务端: 登录已失效或在别处登录 */
    public static final int CODE_LOGIN_FORBIDDEN = 401;

    public interface ICustomError {
        void onError(int errorCode, String msg, String error);
    }

    private final ICustomError customError;

    public RespError(ICustomError customError) {
        this.customError = customError;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
        onError(code, "网络连接失败，请稍后重试", String.valueOf(error));
    }

    public void onError(int errorCode, String msg, String error) {
        if (errorCode == CODE_LOGIN_FORBIDDEN && customError instanceof GFDAgent.LogOutForbidden && customError instanceof Activity) {
            GFDAgent.loginForbiddenActivity((Activity) customError);
        }
        customError.onError(errorCode, msg, error);
    }
}
