package com.daldetec.loan.v3.ui.helper;

import android.content.Context;

import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.common.LoadingManager;
import com.daldetec.loan.common.PersonalInfoNavigator;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提额: 按用户的认证状态 (NewUserSetup) 进入下一步资料或借款进度
 */
public class AccountStatusHelper {

    public static void start(final Context context) {
        LoadingManager.getInstance().show(context);
        ApiClient.getInstance().request(context, ApiEndpoints.getInstance().newUserSetupUrl, new HashMap<String, String>(0), new ProcessCallback() {
            @Override
            public void onResponse(int code, String result) {
                LoadingManager.getInstance().hide(context);
                try {
                    JSONObject json = new JSONObject(result);
                    new PersonalInfoNavigator().navigateNext(context, json.getInt("IdNumberAuth"), json.getInt("CompleteData"),
                            json.getInt("ExistsPhoto"));
                } catch (Exception ignored) {
                }
            }
        });
    }
}
