package com.ixtetix.flashloan.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 页面基类。onCreate 依次调用:
 * 1. 读取参数/准备 (parseIntent、initBase、readIntentExtras … 各页面所用的名字);
 * 2. setContentView(getLayoutId() 或 getLayoutResId());
 * 3. 查找控件 (initViews、initView、findViews);
 * 4. 设置监听 (initListeners、initListener、bindListeners …);
 * 5. 加载数据 (initData, 然后 populateForm、initContent、loadPage …)。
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
        initData();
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

    public void showMessage(String msg) {
        showToast(msg);
    }
}
