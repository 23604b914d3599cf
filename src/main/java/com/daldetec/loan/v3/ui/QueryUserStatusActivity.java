package com.daldetec.loan.v3.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录或注册后查询用户状态: 新用户进入欢迎页, 老用户进入借款首页
 */
public class QueryUserStatusActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, QueryUserStatusActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_loading);
        apiClient.request(this, ApiEndpoints.getInstance().isFirstUserForAppUrl, new HashMap<String, String>(0), new ProcessCallback() {
            @Override
            public void onResponse(int code, String result) {
                boolean isNew = true;
                try {
                    isNew = new JSONObject(result).optBoolean("IsNewUser", true);
                } catch (Exception ignored) {
                }
                open(isNew);
            }
        }, new ErrorCallback() {
            @Override
            public void error(VolleyError error) {
                finish();
            }
        });
    }

    private void open(boolean isNew) {
        Intent intent = new Intent(this, isNew ? NewsMainActivity.class : MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
