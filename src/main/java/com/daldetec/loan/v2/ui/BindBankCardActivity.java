/*
 * Collects a bank, card number, mobile number and SMS code, then binds the card in two server
 * steps: sendSmsCode posts MD5 hashes of the mobile and card number and receives a TradeID, and
 * bindBankCard later posts the bank ID, the typed code and that TradeID. On creation the page
 * starts two requests, one for the user's real name and one for the supported bank list, which
 * fills the spinner through BankListAdapter behind a placeholder entry. The tradeId field links
 * the two steps, because submitting is refused until a successful send has stored it. BindFrom
 * comes from the intent or saved state and only picks the page and action IDs attached to
 * analytics events.
 */
package com.daldetec.loan.v2.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.ArrayItemAdapter;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.model.Bank;
import com.daldetec.loan.model.TipsBank;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.util.CountDownButtonTimer;
import com.daldetec.loan.util.ThemeUtil;
import com.daldetec.maf.util.Md5Utils;
import com.daldetec.maf.util.ToastHelper;
import com.daldetec.maf.widget.MatchableEditText;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.EventTracker;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BindBankCardActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    TextView realNameText;
    EditText bankNumberInput;
    MatchableEditText mobileInput;
    EditText smsCodeInput;
    Spinner bankSpinner;
    BankListAdapter bankAdapter;
    TextView sendCodeButton;
    CountDownButtonTimer countDownTimer;
    /**
     * Null until handleSendCodeResult stores the server's TradeID, and validateSmsCode blocks
     * binding while it is null or empty.
     */
    String tradeId;
    /**
     * Shared sentinel that sits at spinner position 0 and is the initial selection; validateInputs
     * rejects any TipsBank, so the user must pick a real bank.
     */
    Bank tipsBankPlaceholder = new TipsBank();

    /**
     * Starting at the placeholder instead of null makes a tap before the bank list arrives show
     * "请选择银行" rather than fail.
     */
    Bank selectedBank = tipsBankPlaceholder;
    /**
     * Default used when neither the intent nor the saved state carries a BindFrom.
     */
    BindFrom bindFrom = BindFrom.normal;


    public static void start(Context context){
        start(context, BindFrom.normal);
    }

    /**
     * Stores the enum as a Serializable extra under the same key that onSaveInstanceState writes,
     * so readBindFrom can read either bundle.
     */
    public static void start(Context context, BindFrom bindFrom){
        Intent intent = new Intent(context, BindBankCardActivity.class);
        intent.putExtra("extra_bind_from", bindFrom);
        context.startActivity(intent);
    }


    @Override
    protected String getPageTitle() {
        return "银行卡绑定";
    }

    @Override
    public void onStart() {
        super.onStart();
        EventTracker.track(Event.create(bindFrom.pageId, Event.Names.pageView(), "绑卡页面进入").build());
    }

    @Override
    public void onStop() {
        EventTracker.track(Event.create(bindFrom.pageId, Event.Names.pageQuit(), "绑卡页面退出").build());
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_bind_bank_card);
        // The intent extra wins, and the saved state is read only when the intent lacks the key;
        // if both lack it, bindFrom stays normal.
        if (!hasBindFromExtra(getIntent())) {
            readBindFrom(savedInstanceState);
        }
        initTitleBar(); //标题栏

        //绑定页面上的输入框
        realNameText = (TextView) findViewById(R.id.real_name);
        bankNumberInput = (EditText) findViewById(R.id.bank_number);
        bankSpinner = (Spinner) findViewById(R.id.bank_spinner);
        mobileInput = (MatchableEditText) findViewById(R.id.mobile);
        // Accepts 11 digits: a 1, then 3, 5, 8, 4 or 7, then nine more digits; for example
        // 13812345678 matches, while 12812345678 fails on its second digit.
        mobileInput.setMatchPattern("^1([35847][0-9])\\d{8}$");  //设置手机号输入框正则验证

        smsCodeInput = (EditText) findViewById(R.id.sms_code);
        sendCodeButton = (TextView) findViewById(R.id.send_code_btn);

        //给从线上拉取到的银行数据创建一个适配器，并赋给将要展示的Spinner（选中项）
        bankAdapter = new BankListAdapter(this);
        bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setOnItemSelectedListener(this);

        //初始化一个文案占位Bank对象
        tipsBankPlaceholder.setBankName("请选择银行");

        //新建发送验证码按钮的倒计时控制器
        countDownTimer = new CountDownButtonTimer(sendCodeButton, 60*1000l); //一分钟
        countDownTimer.setFinishText("重新获取验证码");
        countDownTimer.setTickFormat("(%2ss)后可重新获取");

        ThemeUtil.tintViewBackground(findViewById(R.id.submit_btn), true);

        //加载绑卡页面所需的数据
        loadPageData();
    }

    /**
     * True only when the intent has extras holding the key; as a side effect it assigns bindFrom
     * through readBindFrom.
     */
    private boolean hasBindFromExtra(Intent intent){
        return intent != null && readBindFrom(intent.getExtras());
    }

    /**
     * Returns whether the key was present; a null bundle or a missing key leaves bindFrom
     * unchanged and returns false.
     */
    private boolean readBindFrom(Bundle savedInstanceState) {
        boolean readDone = false;
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_bind_from")){
            bindFrom = (BindFrom) savedInstanceState.getSerializable("extra_bind_from");
            readDone = true;
        }
        return readDone;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_bind_from", bindFrom);
    }


    /* Spinner选中事件 */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the placeholder, which the spinner also reports when the adapter first
        // fills, so only real bank picks are tracked.
        if (position != 0) {
            EventTracker.track(Event.create(bindFrom.pageId, Event.Names.click(new String[]{"opt", "bank"}),
                    "绑卡页面-完成银行选择").setActionStatus("-1").build());
        }
        // Also assigned for position 0, so picking the placeholder again puts selectedBank back to
        // a TipsBank that validation rejects.
        selectedBank = bankAdapter.getItem(position); //设置选中Spinner选中项Bank对象
    }

    /* Spinner选中事件 */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /* 绑定银行卡按钮点击事件 */
    public void onSubmitBtnClick(View view) {

        //埋点
        EventTracker.track(Event.create(bindFrom.pageId, Event.Names.click(new String[]{bindFrom.bindActionId}),
                "绑卡页面-立即绑定按钮点击").setActionStatus("-1").build());

        //绑定银行卡逻辑。核心在于通过检验短信验证码，发送请求
        if (validateSmsCode()) {
            // By this point validateSmsCode has checked the selected bank, card number, mobile,
            // code and tradeId.
            bindBankCard(selectedBank.getBankID(), smsCodeInput.getText().toString(), tradeId);
        }
    }

    /* 发送短信验证码按钮点击事件 */
    public void onSendCodeBtnClick(View view) {
        if (validateInputs()) {
            // Disabled before the request to stop repeat sends; the error callback and a reply
            // without a TradeID turn it back on.
            view.setEnabled(false);
            sendSmsCode(mobileInput.getText().toString(), bankNumberInput.getText().toString(), selectedBank.getBankID());
        }
    }

    private boolean validateInputs() {
        // The null test covers an adapter item that is null, since selectedBank comes straight
        // from getItem.
        if (selectedBank == null || selectedBank instanceof TipsBank) {
            ToastHelper.getInstance(this).show("请选择银行");
            return false;
        }
        if (TextUtils.isEmpty(bankNumberInput.getText())) {
            ToastHelper.getInstance(this).show("请输入银行卡号");
            return false;
        }
        if (!mobileInput.isMatched()) {
            ToastHelper.getInstance(this).show("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /* 输入验证 */
    private boolean validateSmsCode() {
        // Repeats the send-time checks, because the fields can be edited after the code was sent.
        if (!validateInputs()) {
            return false;
        }
        if (TextUtils.isEmpty(smsCodeInput.getText())) {
            ToastHelper.getInstance(this).show("请输入验证码");
            return false;
        }
        if (TextUtils.isEmpty(tradeId)) {
            ToastHelper.getInstance(this).show("验证码未发送成功");
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        //页面销毁时取消倒计时
        countDownTimer.cancel();
        // The timer is cancelled before teardown so it stops updating the button once the page is
        // gone.
        super.onDestroy();
    }


    private void loadPageData(){
        // Shown once for both requests but hidden only in the bank-list callback, so the real-name
        // reply never clears it.
        showLoading();

        //加载实名
        loadRealName();
        //加载支持绑定的银行卡列表
        loadMerchantBanks();
    }

    //加载该用户的实名信息
    private void loadRealName(){
        apiClient.request(this, ApiEndpoints.getInstance().getUserDetailByUserIdUrl, new HashMap(), new ProcessCallback() {
            @Override
            public void onResponse(int statusCode, String response) {
                // A parse failure is only printed, which leaves the real-name field blank.
                try {
                    JSONObject result = new JSONObject(response);
                    showRealName(result);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void showRealName(JSONObject result){
        // A missing Result reads as -1, so such a reply takes the error branch and shows the
        // server message or the default text.
        int resultCode = result.optInt("Result", -1);
        if ( resultCode==0){
            // If Content is absent, optJSONObject gives null and this throws, and the caller's
            // catch absorbs it.
            realNameText.setText( result.optJSONObject("Content").optString("realname"));
        } else{
            ToastHelper.getInstance(this).show(result.optString("ResultMessage", "请求失败，请重试"));
        }
    }

    //加载支持的银行
    private void loadMerchantBanks(){
        apiClient.request(this, ApiEndpoints.getInstance().queryMerchantBanksUrl, new HashMap(), new ProcessCallback() {
            @Override
            public void onResponse(int statusCode, String response) {
                // Hidden before parsing, so the loading state clears even when the reply cannot be
                // parsed.
                hideLoading();
                try {
                    JSONObject result = new JSONObject(response);
                    showMerchantBanks(result);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void showMerchantBanks(JSONObject result){
        int resultCode = result.optInt("Result", -1);
        if ( resultCode==0){
            //用Fast JSON库转换API获取到的数据成为Bank对象
            List<Bank> banks = JSON.parseArray(result.optJSONObject("Content")
                    .optJSONArray("MerchantBanks").toString(), Bank.class);

            // Putting the placeholder first is what makes position 0 mean "no bank chosen" in
            // onItemSelected and validateInputs.
            banks.add(0, tipsBankPlaceholder);
            //把占位项和接口返回的银行列表设置给adapter
            bankAdapter.setItems(banks);
        } else{
            appTracker.showErrorMessage( result.optString("ResultMessage", "请求失败，请重试"));
        }
    }


    /**
     * Only MD5 hashes of the mobile and card number are sent, each URL-encoded as UTF-8; the bank
     * ID goes as it is.
     */
    private void sendSmsCode(String mobile, String cardNum, String bankId){
        Map<String, String> params = new HashMap<>(2);
        try{
            //加密
            String encryptMobile =  URLEncoder.encode(Md5Utils.md5(mobile), "utf-8");
            String encryptCardNum = URLEncoder.encode(Md5Utils.md5(cardNum), "utf-8");

            params.put("Mobile", encryptMobile);
            params.put("CardNum", encryptCardNum);
            params.put("BankID", bankId);

        }catch (Exception e){
            e.printStackTrace();
            // Returns before showLoading, so a hashing or encoding failure sends nothing.
            return;
        }
        showLoading();

        apiClient.request(this, ApiEndpoints.getInstance().createSignUrl, params, new ProcessCallback() {
            @Override
            public void onResponse(int statusCode, String response) {
                hideLoading();
                try {
                    JSONObject result = new JSONObject(response);
                    handleSendCodeResult(result);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(VolleyError volleyError) {
                hideLoading();
                // A network error re-enables the button so the user can try again.
                sendCodeButton.setEnabled(true);
            }
        });
    }

    private void handleSendCodeResult(JSONObject result){
        int resultCode = result.optInt("Result", -1);
        // Stays null only when Result is non-zero or Content is absent; a Content without TradeID
        // gives optString's empty string instead.
        String id = null;
        if ( 0 == resultCode && result.has("Content")){
            JSONObject idObj = result.optJSONObject("Content");
            id = idObj.optString("TradeID");
        }
        // With Result 0 and Content {}, id is "", so this check passes and tradeId becomes "",
        // which validateSmsCode then reports as "验证码未发送成功".
        if (id == null){
            sendCodeButton.setEnabled(true);
            ToastHelper.getInstance(this).show(result.optString("ResultMessage", "请求失败，请重试"));
            return;
        }
        ToastHelper.getInstance(this).show("验证码发送成功");
        // Runs for 60 seconds, the value given to the timer in onCreate.
        countDownTimer.start();  //开启一个倒计时
        smsCodeInput.requestFocus(); //使验证码输入框获得焦点
        tradeId = String.valueOf(id);
    }


    private void bindBankCard(String bankId, String code, String tradeId){
        showLoading();
        Map<String, String> params = new HashMap<>(2);
        // A fixed "0" flag sent with every bind request.
        params.put("BeUsedTag", "0");
        params.put("BankID", bankId);
        params.put("ValidateCode", code);
        params.put("TradeID", tradeId);
        apiClient.request(this, ApiEndpoints.getInstance().signUrl, params, new ProcessCallback() {
            @Override
            public void onResponse(int statusCode, String response) {
                hideLoading();
                try {
                    JSONObject result = new JSONObject(response);
                    handleBindResult(result);
                }catch (Exception e){
                    // A reply that cannot be parsed is tracked with status "1", the same status
                    // used for the failure and error events.
                    EventTracker.track(Event.create(bindFrom.pageId, Event.Names.click(new String[]{bindFrom.bindActionId}),
                            "绑卡页面-绑定接口解析失败").setActionStatus("1").build());
                    e.printStackTrace();
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(VolleyError volleyError) {
                hideLoading();
                // On a network error only the event is recorded, and no message is shown to the
                // user.
                EventTracker.track(Event.create(bindFrom.pageId, Event.Names.click(new String[]{bindFrom.bindActionId}),
                        "绑卡页面-绑定接口异常").setActionStatus("1").build());
            }
        });
    }

    private void handleBindResult(JSONObject result){
        int resultCode = result.optInt("Result", -1);
        if ( 0 == resultCode){
            EventTracker.track(Event.create(bindFrom.pageId, Event.Names.click(new String[]{bindFrom.bindActionId}),
                    "绑卡页面-绑定接口成功").build());
            ToastHelper.getInstance(this).show("银行卡绑定成功");
            // A caller that launched this page for a result receives RESULT_OK before the page
            // closes.
            setResult(RESULT_OK);
            finish();

        } else{
            EventTracker.track(Event.create(bindFrom.pageId, Event.Names.click(new String[]{bindFrom.bindActionId}),
                    "绑卡页面-绑定接口失败").setActionStatus("1").build());
            ToastHelper.getInstance(this).show(result.optString("ResultMessage", "绑定银行卡失败，请重试"));
        }
    }

    @Override
    protected void goBack() {
        // The quit click is tracked before the base class handles going back.
        EventTracker.track(Event.create(bindFrom.pageId, Event.Names.click(new String[]{"quit"}),
                "绑卡页面-点击退出").setActionStatus("1").build());
        super.goBack();
    }


    /**
     * Shows each Bank in a one-line framework layout, using its name as the text.
     */
    public static class BankListAdapter extends ArrayItemAdapter<Bank> {

        public BankListAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        protected void bindItem(int position, Bank item) { //实现自定义adapter关键的地方
            TextView textView = (TextView) findViewInCurrent(android.R.id.text1); //Framework提供的View的ID
            textView.setText(item.getBankName());
            // Sets the text to 14sp for every row, including the placeholder.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /**
     * Both constants share the bind action ID and differ only in the page ID sent with events.
     */
    public enum BindFrom {

        more("wiz_info_bankcard", "bind_bankcard"),
        normal("wiz_bind_bankcard", "bind_bankcard");

        public String pageId;
        public String bindActionId;

        BindFrom(String pageId, String bindActionId){
            this.pageId = pageId;
            this.bindActionId = bindActionId;
        }
    }
}
