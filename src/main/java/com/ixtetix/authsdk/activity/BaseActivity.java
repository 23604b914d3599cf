package com.ixtetix.authsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetix.authsdk.R;

/**
 * 授权SDK页面基类：依次 initView、initListener、initData
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected Activity getActivity() {
        return this;
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置标题栏文字
     */
    protected void setHeaderTitle(String title) {
        ((TextView) findViewById(R.id.header_title)).setText(title);
    }
}
