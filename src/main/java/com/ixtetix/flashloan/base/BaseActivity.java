package com.ixtetix.flashloan.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 页面基类。onCreate 依次调用:
 * 1. 读取参数/准备 (parseIntent、initBase、readIntentExtras … 各页面所用的名字);
 * 2. setContentView(getLayoutId() 或 getLayoutResId());
 * 3. 查找控件 (initViews、initView、findViews);
 * 4. 设置监听 (initListeners、initListener、bindListeners …);
 * 5. 加载数据 (initData, 然后 populateForm、initContent、loadPage …)。
 * 在 initData 里读 intent、找控件时就要用到这些数据的页面, 让 initDataFirst() 返回 true: initData 提到第 1 步。
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeInit();
        parseIntent();
        initBase();
        init();
        initVariables();
        initParams();
        readIntent();
        readIntentExtras();
        loadIntentExtras();
        initIntentData();
        getIntentData();
        if (initDataFirst()) {
            initData();
        }
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initViews();
        initView();
        findViews();
        initListeners();
        initListener();
        bindListeners();
        bindListener();
        setListeners();
        setListener();
        if (!initDataFirst()) {
            initData();
        }
        populateForm();
        initContent();
        setupViews();
        loadSavedInfo();
        loadSavedPhone();
        initPhoneNumber();
        initAppState();
        startWaiting();
        loadPage();
        loadData();
    }

    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected boolean initDataFirst() {
        return false;
    }

    public void beforeInit() {
    }

    public void parseIntent() {
    }

    public void initBase() {
    }

    public void init() {
    }

    public void initVariables() {
    }

    public void initParams() {
    }

    public void readIntent() {
    }

    public void readIntentExtras() {
    }

    public void loadIntentExtras() {
    }

    public void initIntentData() {
    }

    public void getIntentData() {
    }

    public void initViews() {
    }

    public void initView() {
    }

    public void findViews() {
    }

    public void initListeners() {
    }

    public void initListener() {
    }

    public void bindListeners() {
    }

    public void bindListener() {
    }

    public void setListeners() {
    }

    public void setListener() {
    }

    public void initData() {
    }

    public void populateForm() {
    }

    public void initContent() {
    }

    public void setupViews() {
    }

    public void loadSavedInfo() {
    }

    public void loadSavedPhone() {
    }

    public void initPhoneNumber() {
    }

    public void initAppState() {
    }

    public void startWaiting() {
    }

    public void loadPage() {
    }

    public void loadData() {
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** 标题栏 (layout/title_bar): 标题文字, 返回键关闭本页 */
    protected void initTitleBar(CharSequence title) {
        ((TextView) findViewById(R.id.title_tv)).setText(title);
        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

    /** 签名请求成功 (1000) 时解密后的 details */
    protected interface Answer {
        void onDetails(String details) throws Exception;
    }

    /** 签名并加密的 POST: 成功时把解密的 details 交给 answer, 否则提示 rs_msg */
    protected void post(String url, Map<String, Object> params, final Answer answer) {
        final String key = NetConstantParams.getSignKey(this);
        PostRequest<String> request = new PostRequest<>(url + NetConstantParams.buildAuthQuery(this), String.class,
                new OnVolleyResponseListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        LoadingDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("rs_code") == 1000) {
                                String details = json.optString("details");
                                answer.onDetails(details.isEmpty() ? "{}" : AESUtil.getInstance().decrypt(key, details));
                            } else {
                                showToast(json.optString("rs_msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        LoadingDialog.dismiss();
                        showToast("很抱歉，没有找到网络！");
                    }
                });
        request.setParseJson(false);
        request.addEncryptedData(key, params);
        LoadingDialog.show(this, false);
        VolleyManager.addRequest(request, null);
    }
}
