/*
 * Loads a server-described form, renders it as rows the user fills through pickers and child
 * screens, and submits the collected values. initContent sets the title from ident and calls
 * requestForm, which posts a signed, encrypted request, decrypts the reply into formBeans and
 * rebuilds the views: a leading "loan_info" group becomes a loan amount and term panel, and every
 * other group becomes rows of CusLinLayout recorded in linLayouts. Row clicks dispatch on the
 * field type; answers come back through onOptionsSelect, the date listener or onActivityResult,
 * and each writes the field's defaultValue and updates its row text. submitForm reads those
 * defaultValues plus the loan panel, then either opens AuthInformationActivity or posts them and
 * moves to the next screen, with "fast_info" forms chaining queryBindBank. clickedField and
 * pickerTargetField/pickerTargetLayout are shared state that must be set before a child screen or
 * picker reports back.
 */
package com.ixtetix.flashloan.main.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.AuthBank;
import com.ixtetix.flashloan.main.bean.DynamicFormBean;
import com.ixtetix.flashloan.mine.activity.AuthInformationActivity;
import com.ixtetix.flashloan.mine.activity.CityActivity;
import com.ixtetix.flashloan.mine.activity.DyInformationEdittextActivity;
import com.ixtetix.flashloan.mine.bean.CityBean;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.CitySelectUtils;
import com.ixtetix.flashloan.utils.LogUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.TimestampUtils;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.CusButton;
import com.ixtetix.flashloan.view.CusLinLayout;
import com.ixtetix.flashloan.view.CusLoanInfoLayout;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.ixtetix.flashloan.view.pickerview.OptionsPickerView;
import com.sensetime.stlivenesslibrary.ui.LivenessNoteActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the back arrow and for the single OptionsPickerView, so every wheel
 * choice arrives in onOptionsSelect regardless of which row opened the picker.
 */
public class DynamicFormActivity extends BaseActivity implements View.OnClickListener, OptionsPickerView.OnOptionsSelectListener{

    private final static String TAG = DynamicFormActivity.class.getSimpleName();

    /**
     * Kept as a field so the anonymous click listeners and network callbacks below can use the
     * activity as a Context.
     */
    private Context context = this;
    private ImageView backImage;
    private TextView titleText;
    private LinearLayout rootLayout;
    private ImageView loadingView;
    private ScrollView scrollView;

    /**
     * Starts empty and is replaced by the Gson result on every successful load; only read while
     * the views are being built.
     */
    private List<DynamicFormBean> formBeans = new ArrayList<DynamicFormBean>();
    /**
     * Chooses the title, is sent with the form request, and when equal to "fast_info" makes a
     * successful submission continue into queryBindBank.
     */
    private String ident = "";

    /**
     * Holds one entry per rendered row outside the loan panel and is cleared on each rebuild;
     * submitForm walks it, so every field in it needs a non-empty defaultValue before submission.
     * HashMap iteration order is unspecified, so rows are not visited in screen order.
     */
    HashMap<DynamicFormBean.FieldsBean, CusLinLayout> linLayouts = new HashMap<>();
    /**
     * Defaults to -1 when the intent lacks it; sent as a string with the form request and the
     * submission, and forwarded to the follow-up screens.
     */
    private int xdId;
    /**
     * A value of 1 makes submitForm open AuthInformationActivity instead of posting the form;
     * defaults to 0.
     */
    private int authenBook;
    /**
     * Used as the screen title of H5ApplyActivity and as the name handed to
     * AuthInformationActivity.
     */
    private String institutionName;

    /*选择器控件*/
    OptionsPickerView optionsPicker;

    /*选择完成的第一个城市*/
    private CityBean firstCity;
    /*被选中的地区*/
    private CityBean selectedCity;
    /**
     * The term option shown when the loan panel is built, always the first option of termField.
     */
    private DynamicFormBean.FieldsBean.SelectorOption selectedOption;



    /**
     * Scratch reference reused while building rows; overwritten on each iteration, so the click
     * listeners take their row from the linLayouts entry instead.
     */
    CusLinLayout currentLayout;

    /**
     * Scratch reference to the field being rendered, overwritten on each iteration like
     * currentLayout.
     */
    DynamicFormBean.FieldsBean currentField;

    /**
     * Chooses where submitForm posts: 1 posts to h5ApplyUrl and then opens H5ApplyActivity with
     * the returned url, 2 posts to updateUserInfoUrl.
     */
    private int isH5;
    /**
     * Only forwarded to H5ApplyActivity after a successful submission.
     */
    private int makeOrder;

    /**
     * 当前点击的区域对应的模型
     */
    DynamicFormBean.FieldsBean clickedField;
    /**
     * 当前点击的区域
     */
    CusLinLayout clickedLayout;

    /**
     * 选择器待选项
     */
    ArrayList<String> valueContents;
    /**
     * Parallel to valueContents: index i in both lists refers to the same option, and
     * onOptionsSelect reads both with the selected wheel index.
     */
    ArrayList<String> valueCodes;

    /**
     * 选择器关联的区域对应的模型
     */
    DynamicFormBean.FieldsBean pickerTargetField;
    /**
     * 选择器关联的区域
     */
    CusLinLayout pickerTargetLayout;


    /**
     * 借款信息配置
     */
    CusLoanInfoLayout loanInfoLayout;
    /**
     * 借款金额配置
     */
    DynamicFormBean.FieldsBean amountField;
    /**
     * 借款期限配置
     */
    DynamicFormBean.FieldsBean termField;

    @Override
    public void readIntent() {
        super.readIntent();
        // Absent integer extras fall back to -1, except authen_book, which falls back to 0.
        xdId = getIntent().getIntExtra("xd_id",-1);
        institutionName = getIntent().getStringExtra("institutionName");
        isH5 = getIntent().getIntExtra("is_h5",-1);
        makeOrder = getIntent().getIntExtra("make_order", -1);
        authenBook = getIntent().getIntExtra("authen_book", 0);
        ident = getIntent().getStringExtra("ident");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dynamic_form;
    }

    @Override
    public void findViews() {
        backImage = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
    }

    @Override
    public void bindListeners() {
        // Only the back arrow is wired here; row and submit-button listeners are attached when the
        // form arrives.
        backImage.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        // Publishes this instance on the application singleton so other code can reach the open
        // form screen.
        MyApplication.getInstance().dynamicFormActivity = this;
        // The loading image stays visible and the form hidden until a non-empty form list arrives;
        // a failed or empty load leaves this state unchanged.
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        // Any ident other than the three listed, including "base_info", gets the base-information
        // title.
        switch (ident){
            case "base_info":
                titleText.setText("基本信息");
                break;
            case "more_info":
                titleText.setText("补充信息填写");
                break;
            case "fast_info":
                titleText.setText("快速借款");
                break;
            default:
                titleText.setText("基本信息");
                break;
        }

        // One picker serves both the loan term and every type "3" row;
        // pickerTargetField/pickerTargetLayout decide which of them receives a choice.
        optionsPicker = new OptionsPickerView(this);
        optionsPicker.setCancelable(true);
        optionsPicker.setOnOptionsSelectListener(this);

        requestForm();

    }

    /**
     * 显示选择器
     *
     * @param title         选择器标题
     * @param selectorOptions 待展示的选项
     */
    private void showOptionPicker(String title, ArrayList<DynamicFormBean.FieldsBean.SelectorOption> selectorOptions, DynamicFormBean.FieldsBean target, CusLinLayout layout) {
        // Rebuilds the name and code lists from the options each time it is shown, so indexes from
        // the previous picker never carry over.
        optionsPicker.show();
        optionsPicker.setTitle(title);
        valueContents = new ArrayList<>();
        valueCodes = new ArrayList<>();
        for (int i = 0; i < selectorOptions.size(); i++) {
            valueContents.add(selectorOptions.get(i).getName());
            valueCodes.add(selectorOptions.get(i).getValue());
        }
        // A null target leaves the previous target in place, which is why the loan-term click
        // clears both fields before calling here with nulls.
        if (target != null && layout != null) {
            //存在关联的选择
            pickerTargetLayout = layout;
            pickerTargetField = target;
        }
        // The wheel shows only names; the matching code is recovered by index in onOptionsSelect.
        optionsPicker.setPicker(valueContents);
        optionsPicker.setCyclic(false);
    }

    /**
     * 展示日期选择器
     *
     * @param targetLayout 所点击的选择区域
     */
    private void showDatePicker(final CusLinLayout targetLayout, final DynamicFormBean.FieldsBean target) {
        // Recorded for symmetry with the option picker; the date callback itself writes to the
        // captured target and targetLayout.
        pickerTargetLayout = targetLayout;
        pickerTargetField = target;
        // The dialog opens on today's date.
        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Builds a human-readable form with 年/月/日 for the row and a
                        // hyphen-separated form that is turned into a timestamp; for month index 4
                        // and day 9 the hyphenated part reads "5-9".
                        String selectedDate = year + "年" + (month + 1) + "月" + dayOfMonth + "日";
                        /*
                        month 从0开始，需加1
                         */
                        String selectedDay = year + "-" + (month + 1) + "-" + dayOfMonth;
                        /*
                        转化为时间戳
                         */
                        String dateStamp = TimestampUtils.dateToTimestamp(selectedDay);
                        // The stored value, and thus the submitted one, is the timestamp string;
                        // on reload a type "4" default is parsed back with Long.parseLong and
                        // formatted for display.
                        target.setDefaultValue(dateStamp);
                        targetLayout.setContentText(selectedDate);
                    }
                }, year, month, day);
        Calendar maxCalendar = Calendar.getInstance();
        // Calendar is lenient, so day 31 + 1 of December rolls over into the first day of the
        // following January, making the whole of December selectable.
        maxCalendar.set(2050, Calendar.DECEMBER, 31 + 1);
        datePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
        datePickerDialog.show();
    }

    @Nullable
    private CityBean findCityById(String defaultValue) {
        // A null or empty default yields null and an empty row; otherwise the value must be an
        // integer zone id, and a non-numeric one throws NumberFormatException, which during form
        // building lands in handleResponse's catch and stops the build.
        if (TextUtils.isEmpty(defaultValue)) return null;
            return CitySelectUtils.findZone(Integer.parseInt(defaultValue), context, null);
    }

    /**
     * 请求加载表单
     */
    private void requestForm() {
        // Without a network only a toast is shown and the loading image stays; nothing is retried.
        if(!NetWorkUtils.isNetworkConnected()){
            showToast(getResources().getString(R.string.network_off));
            return;
        }
        // The auth token is built from the current time in seconds followed by the sign key,
        // hashed with getMD5, keeping the 16 characters from index 8 up to 24; if hashing throws,
        // the request still goes out with an empty token.
        long timeStamp = System.currentTimeMillis() / 1000;
        final String signKey = NetConstantParams.getSignKey(context);
        String authToken = timeStamp + signKey;
        String deviceID = NetConstantParams.getDeviceIdOrDefault(context);
        String token = "";
        try {
            token = MD5Util.getMD5(authToken).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The token is appended straight onto dynamicFormUrl, followed by the timestamp and device
        // id used to build it.
        String url = NetConstantParams.dynamicFormUrl + token + "&auth_tms=" + timeStamp + "&auth_did=" + deviceID;

        // These values are encrypted with signKey by addEncryptedData before the request is
        // queued.
        Map<String, Object> requestData = new HashMap<String, Object>();
        requestData.put("xd_id", xdId + "");
        requestData.put("uid", NetConstantParams.getUid(context));
        requestData.put("ident", ident);
        PostRequest request = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object tag) {
                handleResponse((String) tag);
            }

            @Override
            public void onError(VolleyError error) {
                // Only the dialog is dismissed; the loading image stays and the form remains
                // hidden.
                LoadingDialog.dismiss();
            }

            public void handleResponse(String response){
                LoadingDialog.dismiss();

                try {
                JSONObject result = new JSONObject(response);
                // Any rs_code other than 1000 leaves the screen unchanged apart from dismissing
                // the dialog.
                int rsCode = result.optInt("rs_code");
                String details = result.optString("details");

                    if(rsCode == 1000){
                        // The reply is decrypted with the same signKey captured when the request
                        // was signed.
                        String jsonData = AESUtil.getInstance().decrypt(signKey, details);
                        LogUtil.logLong(TAG,jsonData);
                        JSONArray dataArray = new JSONArray(jsonData);

                        Gson gson = new Gson();
                        // The decrypted array is handed to Gson as a list of DynamicFormBean, one
                        // per form group.
                        formBeans = gson.fromJson(dataArray.toString(), new TypeToken<List<DynamicFormBean>>() {
                        }.getType());

                        if(formBeans == null || formBeans.size() ==0){
                            loadingView.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            return;
                        }

                        loadingView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);

                        /*
                        每个form对应一个组
                         */
                        rootLayout.removeAllViews();
                        // Together with removeAllViews this lets a reload, such as the one after
                        // contact filling, rebuild from scratch without duplicate rows or stale
                        // map entries.
                        linLayouts.clear();

                        for (int i = 0; i < formBeans.size(); i++) {
                            // Only a group at index 0 named "loan_info" becomes the loan panel;
                            // its fields 0 and 1 are taken as amount and term and are kept out of
                            // linLayouts, being submitted separately.
                            if(i ==0 && formBeans.get(i).getName().equals("loan_info")){
                                amountField = formBeans.get(i).getFields().get(0);
                                termField = formBeans.get(i).getFields().get(1);
                                LinearLayout loanInfoContent = new LinearLayout(context);
                                // Vertical full-width wrapper that holds the loan panel inside
                                // rootLayout.
                                LinearLayout.LayoutParams loanInfoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); loanInfoContent.setOrientation(LinearLayout.VERTICAL);
                                loanInfoContent.setLayoutParams(loanInfoLayoutParams);
                                loanInfoLayout = new CusLoanInfoLayout(context, null);
                                loanInfoContent.addView(loanInfoLayout);
                                rootLayout.addView(loanInfoContent);
                                // 借款金额配置部分
                                if(amountField.getType().equals("3")){
                                    // 如果借款金额部分的type为3，则与滑动条绑定
                                    ArrayList<String> amount = new ArrayList<String>();
                                    // For an amount of type "3" the option names are the discrete
                                    // slider stops, and the first one is shown initially.
                                    for(int j=0; j<amountField.getOptions().size(); j++){
                                        amount.add(amountField.getOptions().get(j).getName());
                                    }
                                    loanInfoLayout.setMoneyStr(amount.get(0));
                                    // With a single amount the slider is locked and shows the lock
                                    // thumb.
                                    if(amountField.getOptions().size() == 1){
                                        loanInfoLayout.seekBar.setCanMove(false, R.mipmap.basic_slide_icon_lock);

                                    }else{
                                        loanInfoLayout.seekBar.setThumbImage(R.mipmap.plan_slide_button);
                                        if (amountField.getDefaultValue() != null &&
                                                !amountField.getDefaultValue().equals("")){
                                            // The search keeps the last matching index; no match
                                            // leaves -1, the same as passing no default.
                                            int default_amount_position = -1;
                                            for(int j=0; j<amount.size(); j++){
                                                if(amount.get(j).equals(amountField.getDefaultValue())){
                                                    default_amount_position = j;
                                                }
                                            }
                                            loanInfoLayout.seekBar.setData(amount,0,0,0,default_amount_position);
                                        }else{
                                            loanInfoLayout.seekBar.setData(amount,0,0,0,-1);
                                        }
                                    }

                                }else if(amountField.getType().equals("1")){
                                    // 如果金额部分的type为1，则按最小值、最大值和步长设置滑动条
                                    loanInfoLayout.setMoneyStr(amountField.getMin() + "");
                                    // Both sides are strings, so the slider locks only when min
                                    // and max are textually equal and scale is the string "0".
                                    if(amountField.getMin().equals(amountField.getMax()) && amountField.getScale().equals("0")){
                                        loanInfoLayout.seekBar.setCanMove(false, R.mipmap.basic_slide_icon_lock);

                                    }else{
                                        loanInfoLayout.seekBar.setThumbImage(R.mipmap.plan_slide_button);
                                        int minlimit = Integer.parseInt(amountField.getMin());
                                        int maxlimit = Integer.parseInt(amountField.getMax());
                                        int gap = Integer.parseInt(amountField.getScale());
                                        if (amountField.getDefaultValue() != null &&
                                                !amountField.getDefaultValue().equals("")){
                                            int defaultPicker = Integer.parseInt(amountField.getDefaultValue());
                                            // The default becomes a step index: min 500, scale 500
                                            // and default 2000 give (2000 - 500) / 500 = 3.
                                            int position = (defaultPicker - minlimit)/gap;
                                            loanInfoLayout.seekBar.setData(null,minlimit,maxlimit,gap,position);
                                        }else{
                                            loanInfoLayout.seekBar.setData(null,minlimit,maxlimit,gap,-1);
                                        }

                                    }
                                }

                                loanInfoLayout.setMoneyTitleStr(amountField.getName());
                                // 如果借款期限部分的options长度只有1，则显示返回选项值；否则显示第一个
                                if(termField.getOptions().size() == 1){
                                    // Term values use a "unit-number" form: "1-7" shows 7 with 天
                                    // (days), "2-3" shows 3 with 个月 (months), and any other prefix
                                    // leaves the term text unset.
                                    selectedOption = termField.getOptions().get(0);
                                    if("1".equals(selectedOption.getValue().split("-")[0])){
                                        loanInfoLayout.setTermStr(selectedOption.getValue().split("-")[1]);
                                        loanInfoLayout.setUnitStr("天");
                                    } else if("2".equals(selectedOption.getValue().split("-")[0])) {
                                        loanInfoLayout.setTermStr(selectedOption.getValue().split("-")[1]);
                                        loanInfoLayout.setUnitStr("个月");
                                    }
                                }else{
                                    selectedOption = termField.getOptions().get(0);
                                    if("1".equals(selectedOption.getValue().split("-")[0])){
                                        loanInfoLayout.setTermStr(selectedOption.getValue().split("-")[1]);
                                        loanInfoLayout.setUnitStr("天");
                                    } else if("2".equals(selectedOption.getValue().split("-")[0])){
                                        loanInfoLayout.setTermStr(selectedOption.getValue().split("-")[1]);
                                        loanInfoLayout.setUnitStr("个月");
                                    }
                                }
                                loanInfoLayout.setTermTitleStr(termField.getName());
                                // Seeding the term's value means a submission carries a term even
                                // if the user never opens the term picker.
                                termField.setDefaultValue(selectedOption.getValue());
                                loanInfoLayout.ll_term.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Clearing the targets sends the coming choice to the
                                        // loan-term branch of onOptionsSelect rather than to the
                                        // last type "3" row.
                                        pickerTargetField = null;
                                        pickerTargetLayout = null;
                                        showOptionPicker(termField.getName(),termField.getOptions(),null,null);
                                    }
                                });
                            }else{
                                //form之间添加分割线
                                View spaceLine = new View(context);
                                // Every ordinary group is preceded by a 1-pixel divider with a
                                // 30-pixel top margin.
                                spaceLine.setBackgroundColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_divider));
                                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                                lineParams.setMargins(0,30,0,0);
                                rootLayout.addView(spaceLine, lineParams);

                                LinearLayout linearLayout = new LinearLayout(context);
                                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                itemParams.setMargins(0, 0, 0, 0);
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                linearLayout.setLayoutParams(itemParams);

                                // A group without fields still adds an empty container after its
                                // divider.
                                if (formBeans.get(i).getFields() != null && formBeans.get(i).getFields().size() > 0) {
                                    for (int j = 0; j < formBeans.get(i).getFields().size(); j++) {
                                        currentLayout = new CusLinLayout(context, null);
                                        currentField = formBeans.get(i).getFields().get(j);
                                        currentLayout.setTitleText(currentField.getName());
                                        // Type "5" defaults hold a zone id that is resolved to a
                                        // zone name for display.
                                        if (currentField.getType().equals("5")) { // 地区选择器
                                            selectedCity = findCityById(currentField.getDefaultValue());
                                            currentLayout.setContentText(selectedCity != null ? selectedCity.getZone_name() : "");
                                        } else if(currentField.getType().equals("3") && !TextUtils.isEmpty(currentField.getDefaultValue())){ // 单选列表
                                            // The stored default is matched against option values
                                            // and the matching name is shown; with no match the
                                            // row stays empty.
                                            for(int k=0; k<currentField.getOptions().size(); k++){
                                                if(currentField.getDefaultValue().equals(currentField.getOptions().get(k).getValue())){
                                                    currentLayout.setContentText(currentField.getOptions().get(k).getName());
                                                    break;
                                                }
                                            }
                                        }else if(currentField.getType().equals("4") && !TextUtils.isEmpty(currentField.getDefaultValue())){ // 日期选择器
                                            // Type "4" defaults are timestamps and must parse as a
                                            // long.
                                            currentLayout.setContentText(TimestampUtils.formatDate(Long.parseLong(currentField.getDefaultValue())));
                                        }else if(currentField.getType().equals("6") && !TextUtils.isEmpty(currentField.getDefaultValue())){ // 身份证认证
                                            // For type "6" any non-empty value is shown as the
                                            // uploaded text rather than the stored content.
                                            currentLayout.setContentText("已上传");
                                        }else{
                                            // Other types show the raw default, and a non-empty
                                            // default is shown again with the field's unit
                                            // appended.
                                            currentLayout.setContentText(currentField.getDefaultValue());
                                            if(!TextUtils.isEmpty(currentField.getDefaultValue())){
                                                currentLayout.setContentText(currentField.getDefaultValue() + currentField.getUnit());
                                            }
                                        }
                                        // The row carries its field key as tag and the field type
                                        // as its view type.
                                        currentLayout.setTag(currentField.getKey());
                                        currentLayout.setViewType(currentField.getType());
                                        linLayouts.put(currentField, currentLayout);
                                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        linearLayout.addView(currentLayout, llp);
                                    }
                                }
                                rootLayout.addView(linearLayout);
                            }
                        }

                        // Listeners are attached only after every row is built, each closing over
                        // its own map entry; types "1" to "10" each open an editor, and any other
                        // type does nothing on click.
                        for (final Map.Entry<DynamicFormBean.FieldsBean, CusLinLayout> entry : linLayouts.entrySet()) {
                            entry.getValue().setOnCusLinClickListener(new CusLinLayout.CusLinOnClickListener() {
                                @Override
                                public void onItemClick() {
                                    if(entry.getKey().getType().equals("1") || entry.getKey().getType().equals("2")){
                                        // Text types "1" and "2" open the text editor with the
                                        // current value and the field bean; the result returns
                                        // with request code 310.
                                        Intent intent = new Intent(context,DyInformationEdittextActivity.class);
                                        intent.putExtra("content", entry.getKey().getDefaultValue());
                                        // clickedField must be set before launching, because
                                        // onActivityResult updates whichever field it points to.
                                        clickedField = entry.getKey();
                                        intent.putExtra("key", (Serializable) entry.getKey());
                                        startActivityForResult(intent, 310);
                                    }
                                    if(entry.getKey().getType().equals("3")){
                                        // Passing the field and row makes this row the picker
                                        // target for the next choice.
                                        showOptionPicker(entry.getKey().getName(), entry.getKey().getOptions(), entry.getKey(), entry.getValue());
                                    }
                                    if(entry.getKey().getType().equals("4")){
                                        showDatePicker(entry.getValue(), entry.getKey());
                                    }
                                    if(entry.getKey().getType().equals("5")){
                                        Intent ct = new Intent(context,CityActivity.class);
                                        clickedField = entry.getKey();
                                        ct.putExtra("",clickedField.getName());
                                        startActivityForResult(ct, 311);
                                    }
                                    if(entry.getKey().getType().equals("6")){
                                        Intent idCardOCR = new Intent(context,HandleIDCardActivity.class);
                                        clickedField = entry.getKey();
                                        idCardOCR.putExtra("key", (Serializable) entry.getKey());
                                        startActivityForResult(idCardOCR, 312);
                                    }
                                    if(entry.getKey().getType().equals("7")){
                                        // Type "7" leaves clickedField untouched; its result (313)
                                        // is accepted regardless and fills the username and
                                        // iden_card rows by key.
                                        Intent idCardOCR = new Intent(context,IDCardScanActivity.class);
                                        startActivityForResult(idCardOCR, 313);
                                    }
                                    if(entry.getKey().getType().equals("8")){
                                        Intent cbAdress = new Intent(context,ComboAddressActivity.class);
                                        clickedField = entry.getKey();
                                        cbAdress.putExtra("key", (Serializable) entry.getKey());
                                        startActivityForResult(cbAdress, 314);
                                    }
                                    if(entry.getKey().getType().equals("9")){
                                        Intent livingBody = new Intent(context,LivenessNoteActivity.class);
                                        clickedField = entry.getKey();
                                        startActivityForResult(livingBody, 315);
                                    }
                                    if(entry.getKey().getType().equals("10")){
                                        Intent fillContact = new Intent(context,ContactFillActivity.class);
                                        clickedField = entry.getKey();
                                        // The contact screen receives the field's subset, and its
                                        // result (316) triggers a full form reload rather than a
                                        // local update.
                                        fillContact.putExtra("subset",entry.getKey().getSubset());
                                        startActivityForResult(fillContact, 316);
                                    }
                                }
                            });
                        }

                        // The submit button is appended after all groups with a 40-pixel top
                        // margin.
                        final CusButton cusButton = new CusButton(context,null);
                        cusButton.setOnCusBtnClickListener(new CusButton.CusOnClickListener() {
                            @Override
                            public void onButtonClick() {
                                submitForm();
                            }
                        });
                        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        btnParams.setMargins(0,40,0,0);
                        rootLayout.addView(cusButton,btnParams);
                    }

                } catch (Exception e) {
                    // Any exception here, from JSON, decryption or number parsing, stops the
                    // build; views already added stay on screen.
                    e.printStackTrace();
                }
            }

        });
        // The listener casts the response to a String and parses the JSON itself in
        // handleResponse.
        request.setParseJson(false);
        request.addEncryptedData(signKey, requestData);
        // The dialog is dismissed in both the success and error callbacks.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

    /**
     * 处理不同的Activity返回的数据
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only with RESULT_OK and a clicked field, except the scan result 313,
        // which needs no clicked field.
        if(RESULT_OK == resultCode && (clickedField != null || requestCode == 313)){
            switch (requestCode){
                case 310: // 文字输入类型
                    // Text result: stored as the field value and shown with the field's unit
                    // appended.
                    String contentData = data.getExtras().getString("result");
                    clickedLayout = linLayouts.get(clickedField);
                    clickedField.setDefaultValue(contentData);
                    clickedLayout.setContentText(contentData + clickedField.getUnit());
                    break;
                case 311: // 地区选择器
                    // The zone id of the final choice is stored; the row shows "first-final" names
                    // when a first city is returned, otherwise only the final name.
                    firstCity = (CityBean)data.getSerializableExtra("firstCity");
                    selectedCity = (CityBean)data.getSerializableExtra("result");
                    clickedLayout = linLayouts.get(clickedField);
                    clickedField.setDefaultValue("" + selectedCity.getZone_id());
                    if(firstCity != null){
                        clickedLayout.setContentText(firstCity.getZone_name() + "-" + selectedCity.getZone_name());
                    }else{
                        clickedLayout.setContentText(selectedCity.getZone_name());
                    }
                    break;
                case 312: // 身份证认证类型
                    // The returned JSON string becomes the field value while the row only shows
                    // the uploaded text.
                    String idCardJson = data.getExtras().getString("result");
                    clickedField.setDefaultValue(idCardJson);
                    clickedLayout = linLayouts.get(clickedField);
                    clickedLayout.setContentText("已上传");
                    break;
                case 313: // 一键拍摄
                    // The scan result is split on '-': "A-B" puts A into the row keyed username
                    // and B into the row keyed iden_card, leaving clickedField on whichever of
                    // them was visited last.
                    String scanContent = data.getExtras().getString("result");
                    for(final Map.Entry<DynamicFormBean.FieldsBean, CusLinLayout> entry : linLayouts.entrySet()){
                        if(entry.getKey().getKey().equals("username")){
                            clickedField = entry.getKey();
                            clickedLayout = linLayouts.get(clickedField);
                            clickedField.setDefaultValue(scanContent.split("-")[0]);
                            clickedLayout.setContentText(scanContent.split("-")[0]);
                        }
                        if(entry.getKey().getKey().equals("iden_card")){
                            clickedField = entry.getKey();
                            clickedLayout = linLayouts.get(clickedField);
                            clickedField.setDefaultValue(scanContent.split("-")[1]);
                            clickedLayout.setContentText(scanContent.split("-")[1]);
                        }
                    }
                    break;
                case 314: // 地址信息
                    String address = data.getExtras().getString("result");
                    // The address text becomes both the displayed content and the value, and the
                    // subset is copied from the returned bean.
                    DynamicFormBean.FieldsBean subset = (DynamicFormBean.FieldsBean)data.getSerializableExtra("bean");
                    clickedLayout = linLayouts.get(clickedField);
                    clickedLayout.setContentText(address);
                    clickedField.setDefaultValue(address);
                    clickedField.setSubset(subset.getSubset());
                    break;
                case 315: // 活体认证
                    // Liveness completion stores and shows the pending-verification text 待认证 as
                    // the field value.
                    clickedField.setDefaultValue("待认证");
                    clickedLayout = linLayouts.get(clickedField);
                    clickedLayout.setContentText("待认证");
                    break;
            }
        }
        // Runs for any result code; the reload replaces every row with server values, so local
        // edits not yet submitted are replaced.
        if(requestCode == 316){// 通讯录认证 单独处理，直接请求Form进行刷新本地项
            requestForm();
        }
    }

    /**
     * 提交认证信息
     */
    private void submitForm() {
        // uid and xd_id are always sent; each field is sent under its own key.
        Map<String, Object> requestDataMap = new HashMap<>();
        requestDataMap.put("uid", NetConstantParams.getUid(context));
        requestDataMap.put("xd_id", xdId + "");
        // The first empty field met, in HashMap order, stops submission and shows that field's
        // emptymsg.
        for (final Map.Entry<DynamicFormBean.FieldsBean, CusLinLayout> entry : linLayouts.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey().getDefaultValue())){
                showToast(entry.getKey().getEmptymsg());
                return;
            }else{
                requestDataMap.put(entry.getKey().getKey(), entry.getKey().getDefaultValue());
            }

        }
        // The loan panel exists only when the first group was "loan_info"; the amount comes from
        // the panel's displayed text, the term from termField's stored value.
        if (loanInfoLayout != null) {
            if(TextUtils.isEmpty(loanInfoLayout.tv_money.getText().toString())){
                showToast(amountField.getEmptymsg());
                return;
            }else {
                requestDataMap.put(amountField.getKey(), loanInfoLayout.tv_money.getText().toString());
            }
            if(TextUtils.isEmpty(termField.getDefaultValue())) {
                showToast(termField.getEmptymsg());
                return;
            }else{
                requestDataMap.put(termField.getKey(), termField.getDefaultValue());
            }
        }

        String url = "";
        // With authenBook 1 nothing is posted: the collected amount and term go to
        // AuthInformationActivity and this screen stays open.
        if(authenBook == 1){
            Intent intent = new Intent(DynamicFormActivity.this, AuthInformationActivity.class);
            intent.putExtra("xd_id", xdId);
            intent.putExtra("name", institutionName);
            intent.putExtra("money", loanInfoLayout.tv_money.getText().toString());
            intent.putExtra("day", termField.getDefaultValue());
            intent.putExtra("from", 0);
            intent.putExtra("is_h5", isH5);
            intent.putExtra("authen_book", authenBook);
            startActivity(intent);

        }else{
            // The endpoint is chosen by isH5, with the auth query built by NetConstantParams.
            if(isH5 == 1){
                url = NetConstantParams.h5ApplyUrl + NetConstantParams.buildAuthQuery(context);
            }else if(isH5 == 2){
                url = NetConstantParams.updateUserInfoUrl + NetConstantParams.buildAuthQuery(context);
            }
            PostRequest request = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
                @Override
                public void onSuccess(Object tag) {
                    handleResponse((String)tag);
                }

                @Override
                public void onError(VolleyError error) {
                    LoadingDialog.dismiss();
                }

                public void handleResponse(String response){
                    LoadingDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rs_code = jsonObject.optInt("rs_code");
                        String rs_msg = jsonObject.optString("rs_msg");
                        String details = jsonObject.optString("details");
                        // On success an isH5 of 1 decrypts the reply, opens H5ApplyActivity with
                        // its url and closes this screen; otherwise a "fast_info" form continues
                        // to queryBindBank, and any other form closes the screen.
                        if(rs_code == 1000){
                            if(isH5 == 1){
                                String data = AESUtil.getInstance().decrypt(NetConstantParams.getSignKey(context), details);
                                String url = new JSONObject(data).optString("url");
                                Intent intent = new Intent(context, H5ApplyActivity.class);
                                intent.putExtra("title",institutionName);
                                intent.putExtra("uid", NetConstantParams.getUid(context));
                                intent.putExtra("xd_id", xdId);
                                intent.putExtra("url", url);
                                intent.putExtra("make_order", makeOrder);
                                startActivity(intent);
                                finish();
                            }else if("fast_info".equals(ident)){
                                queryBindBank();
                            }else {
                                finish();
                            }
                        }else {
                            showToast(rs_msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            request.setParseJson(false);
            // The collected map is encrypted with the sign key before sending.
            request.addEncryptedData(NetConstantParams.getSignKey(context), requestDataMap);
            LoadingDialog.show(context, false);
            VolleyManager.addRequest(request, null);
        }
    }

    /**
     * Asks the server how the order should continue after a fast submission, sending type 3 and
     * the numeric xd_id.
     */
    private void queryBindBank() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", NetConstantParams.getUid(context));
        params.put("xd_id", xdId);
        params.put("type", 3);
        PostRequest postRequest = new PostRequest<>(NetConstantParams.pushOrderUrl +
                NetConstantParams.buildAuthQuery(context), String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object tag) {
                handleResponse((String)tag);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
            }

            public void handleResponse(String response){
                LoadingDialog.dismiss();
                // Shows the form again, whatever the response contains.
                loadingView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rsCode = jsonObject.optInt("rs_code");
                    String rsMsg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");
                    if(rsCode == 1000){
                        String data = AESUtil.getInstance().decrypt(NetConstantParams.getSignKey(context), details);
                        Log.e(TAG, data);
                        JSONObject detailsObject = new JSONObject(data);
                        // bind_type 2 opens the order details for order_id; 0 or 1 opens
                        // BindBankActivity with the parsed bank list; any other value toasts msg.
                        // This screen is not closed on any path.
                        int bind_type = detailsObject.optInt("bind_type");
                        int order_id = detailsObject.optInt("order_id");
                        String msg = detailsObject.optString("msg");
                        if(bind_type == 2){
                            Intent intent = new Intent(context, OrderDetailsAPIActivity.class);
                            intent.putExtra("xd_id",xdId);
                            intent.putExtra("order_id",order_id);
                            intent.putExtra("uid", NetConstantParams.getUid(context));
                            startActivity(intent);
                        }else{
                            if(bind_type == 0 || bind_type == 1){
                                JSONArray listArray = detailsObject.getJSONArray("list");
                                Gson gson = new Gson();
                                // Gson builds the list of AuthBank from the decrypted "list"
                                // array, which is then passed as an intent extra.
                                ArrayList<AuthBank> authBankList = gson.fromJson(listArray.toString(), new TypeToken<List<AuthBank>>(){}.getType());
                                Intent intent1 = new Intent(DynamicFormActivity.this, BindBankActivity.class);
                                intent1.putExtra("xd_id", 0);
                                intent1.putExtra("id", order_id);
                                intent1.putExtra("list", authBankList);
                                intent1.putExtra("bind_type", bind_type);
                                startActivity(intent1);
                            }else{
                                showToast(msg);
                            }
                        }
                    }else {
                        showToast(rsMsg);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        postRequest.setParseJson(false);
        LoadingDialog.show(context, false);
        postRequest.addEncryptedData(NetConstantParams.getSignKey(context), params);
        VolleyManager.addRequest(postRequest, null);
    }

    /**
     * 选项选择回调
     *
     * @param options1
     * @param option2
     * @param option3
     */
    @Override
    public void onOptionsSelect(int options1, int option2, int option3) {
        // options1 indexes both parallel lists; with a target row set, the chosen code is stored
        // and the chosen name shown.
        if(pickerTargetField != null && pickerTargetLayout != null){
            pickerTargetField.setDefaultValue(valueCodes.get(options1));
            pickerTargetLayout.setContentText(valueContents.get(options1));
            // Each row choice is reported to the server at once, separate from the final
            // submission.
            changeSingleOption(pickerTargetField.getKey(), valueCodes.get(options1));
        } else {
            // Loan-term branch: the code "2-6" shows 6 with 个月 (months), and the full code becomes
            // termField's value for submission.
            if("1".equals(valueCodes.get(options1).split("-")[0])){
                loanInfoLayout.setUnitStr("天");
                loanInfoLayout.setTermStr(valueCodes.get(options1).split("-")[1]);
            } else if("2".equals(valueCodes.get(options1).split("-")[0])){
                loanInfoLayout.setUnitStr("个月");
                loanInfoLayout.setTermStr(valueCodes.get(options1).split("-")[1]);
            }
            termField.setDefaultValue(valueCodes.get(options1));
        }

    }

    /**
     * 通知服务端改变单选项的选择
     *
     * @param key
     * @param value
     */
    private void changeSingleOption(String key, String value) {
        // Uses the same token scheme as requestForm and also appends auth_uid; no loading dialog
        // is shown.
        long timeStamp = System.currentTimeMillis() / 1000;
        final String signKey = NetConstantParams.getSignKey(context);
        String authToken = timeStamp + signKey;
        String deviceID = NetConstantParams.getDeviceIdOrDefault(context);
        final String uid = NetConstantParams.getUid(context);
        String token = "";
        try {
            token = MD5Util.getMD5(authToken).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.updateUserInfoUrl + token + "&auth_tms=" + timeStamp + "&auth_did=" + deviceID + "&auth_uid=" + uid;

        Map<String, Object> requestData = new HashMap<>();
        requestData.put("uid", uid);
        requestData.put(key, value);
        PostRequest request = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object tag) {
                handleResponse((String)tag);
            }

            // Network failures are ignored, so the row keeps the new choice even if the server
            // never received it.
            @Override
            public void onError(VolleyError error) {

            }

            public void handleResponse(String response){
                Log.e("ChangeSingleSelected",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    // Only a non-1000 rs_code is reported, by toasting rs_msg; success is silent.
                    if(rs_code != 1000){
                        showToast(rs_msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        request.setParseJson(false);
        request.addEncryptedData(signKey, requestData);
        VolleyManager.addRequest(request, null);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is routed here; it closes the screen.
        switch (view.getId()){
            case R.id.title_back_iv:
                finish();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, a showing option picker is dismissed first and the screen closes only
        // when no picker is open.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (optionsPicker.isShowing()) {
                optionsPicker.dismiss();
            } else {
                finish();
            }
        }
        return false;
    }

}
