/*
 * Collects supplementary applicant details (ID validity, work, residence and an emergency contact)
 * and submits them to the server. Each row's click opens either a date picker or a separate editor
 * or chooser activity under its own request code. onActivityResult writes the returned value into
 * the matching TextView, or into zoneCity and relationOption. Confirm proceeds only when the
 * agreement box is ticked. submitInformation then signs a URL, builds the parameter map, refuses
 * to send while a required value is empty, and posts the data with Volley, finishing the screen
 * when the server reports success.
 */
package com.ixtetix.flashloan.main.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.mine.activity.CityActivity;
import com.ixtetix.flashloan.mine.activity.CompanyTelEdittextActivity;
import com.ixtetix.flashloan.mine.activity.InformationEdittextActivity;
import com.ixtetix.flashloan.mine.activity.InformationSingleSelectedActivity;
import com.ixtetix.flashloan.mine.bean.CityBean;
import com.ixtetix.flashloan.mine.bean.Option;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.TimestampUtils;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补充资料
 */
public class AddInformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 标题栏
     */
    private ImageView titleBackIv;
    private TextView titleText;
    /**
     * 选择条
     */
    private RelativeLayout identityValidityRl;//身份证有效期
    private RelativeLayout companyPhoneRl;// 公司电话
    private RelativeLayout departmentRl;//部门
    private RelativeLayout firstWorkDateRl;//入职日期
    private RelativeLayout liveCityRl;//现居城市
    private RelativeLayout liveAddressRl;//现居地址
    private RelativeLayout otherLoanRl;//其他负债

    private RelativeLayout connectionNameRl;//紧急联系人姓名
    private RelativeLayout connectionRelationRl;//紧急联系人关系
    private RelativeLayout connectionPhoneRl;//紧急联系人手机
    private RelativeLayout connectionAddressRl;//紧急联系人地址


    /**
     * 协议勾选框
     */
    private CheckBox agreementCheckBox;
    private CheckBox insuranceCheckBox;
    /**
     * 确认按钮
     */
    private Button confirmButton;

    /**
     * 选择信息
     */
    private TextView identityValidityTv;// 身份证有效期
    private TextView companyPhoneTv;//公司电话
    private TextView departmentTv;//部门
    private TextView firstWorkDateTv;/// 入职时间
    private TextView liveCityTv;//现居城市
    private TextView liveAddressTv;//现居地址
    private TextView otherLoanTv;//其他负债

    private TextView connectionNameTv;//紧急联系人姓名
    private TextView connectionRelationTv;//紧急联系人关系
    private TextView connectionPhoneTv;//紧急联系人手机
    private TextView connectionAddressTv;//紧急联系人地址

    /**
     * 选择日期
     */
    private String selectedDate;

    /**
     * Activity reference used for dialogs, toasts, intents and preference lookups throughout the
     * class.
     */
    private Context context = this;
    private String logTag = AddInformationActivity.class.getSimpleName();
    /**
     * Upper-level city from the city picker, used only to build the label. It may come back null.
     */
    private CityBean firstCity;
    /**
     * The chosen city, whose zone id submitInformation sends. It stays null until a city is
     * picked, and that is then counted as an empty field.
     */
    private CityBean zoneCity;
    /**
     * Emergency-contact relation picked from the option list. Its key is sent as sos_relation, and
     * it stays null until chosen.
     */
    private Option relationOption;
    private String userId;
    /**
     * Read from the stored user JSON in initData. Any value other than 1, including the default 0
     * when reading fails, makes submitInformation also send the company phone and first work date.
     */
    private int userType;
    private int xdId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_information;
    }

    @Override
    public void initViews() {

        /**
         * 标题栏
         */
        titleBackIv= (ImageView) findViewById(R.id.title_back_iv);
        titleText= (TextView) findViewById(R.id.title_tv);
        /**
         * 选择条
         */
        identityValidityRl= (RelativeLayout) findViewById(R.id.identity_validity_date_rl);
        companyPhoneRl= (RelativeLayout) findViewById(R.id.company_phone_rl);
        departmentRl= (RelativeLayout) findViewById(R.id.department_rl);
        firstWorkDateRl= (RelativeLayout) findViewById(R.id.first_work_date_rl);
        liveCityRl= (RelativeLayout) findViewById(R.id.live_city_rl);
        liveAddressRl= (RelativeLayout) findViewById(R.id.live_address_rl);
        otherLoanRl= (RelativeLayout) findViewById(R.id.other_loan_rl);

        connectionNameRl= (RelativeLayout) findViewById(R.id.connection_person_name_rl);
        connectionRelationRl= (RelativeLayout) findViewById(R.id.connection_person_relation_rl);
        connectionPhoneRl= (RelativeLayout) findViewById(R.id.connection_person_phone_rl);
        connectionAddressRl= (RelativeLayout) findViewById(R.id.connection_person_address_rl);

        insuranceCheckBox= (CheckBox) findViewById(R.id.life_insurce_cb);
        confirmButton= (Button) findViewById(R.id.add_infor_confirm_btn);

        agreementCheckBox= (CheckBox) findViewById(R.id.mashang_consume_cb);
        /**
         * 公司信息
         */
        identityValidityTv= (TextView) findViewById(R.id.identity_validity_date_tv);
        companyPhoneTv= (TextView) findViewById(R.id.company_phone_tv);
        departmentTv= (TextView) findViewById(R.id.department_tv);
        firstWorkDateTv= (TextView) findViewById(R.id.first_work_date_tv);
        liveCityTv= (TextView) findViewById(R.id.live_city_tv);
        liveAddressTv= (TextView) findViewById(R.id.live_address_tv);
        otherLoanTv= (TextView) findViewById(R.id.other_loan_tv);
        /**
         * 紧急联系人信息
         */
        connectionNameTv= (TextView) findViewById(R.id.connection_person_name_tv);
        connectionRelationTv= (TextView) findViewById(R.id.connection_person_relation_tv);
        connectionPhoneTv= (TextView) findViewById(R.id.connection_person_phone_tv);
        connectionAddressTv= (TextView) findViewById(R.id.connection_person_address_tv);

    }

    @Override
    public void bindListeners() {
       titleBackIv.setOnClickListener(this);
        /**
         * 单选按钮
         */
        identityValidityRl.setOnClickListener(this);
        firstWorkDateRl.setOnClickListener(this);
        liveCityRl.setOnClickListener(this);
        connectionRelationRl.setOnClickListener(this);
        /**
         * 输入文字
         */
        companyPhoneRl.setOnClickListener(this);
        departmentRl.setOnClickListener(this);
        liveAddressRl.setOnClickListener(this);
        otherLoanRl.setOnClickListener(this);
        connectionNameRl.setOnClickListener(this);
        connectionPhoneRl.setOnClickListener(this);
        connectionAddressRl.setOnClickListener(this);
        /**
         * 确认按钮
         */
        confirmButton.setOnClickListener(this);
        /**
         * 协议
         */
        insuranceCheckBox.setOnClickListener(this);
        agreementCheckBox.setOnClickListener(this);
    }

    /**
     * 点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_back_iv:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("您确认要返回吗？返回所填信息将丢失").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Closing the screen discards every entry, since nothing is stored until
                        // submitInformation gets a success reply.
                        finish();
                    }
                }).show();
                break;
            case R.id.identity_validity_date_rl:
                // Switches the label to the normal text colour before the picker opens.
                identityValidityTv.setTextColor(getResources().getColor(R.color.font_setting_color));
                showDatePicker(identityValidityTv);
                break;
            case R.id.company_phone_rl://公司电话
                /**
                 * 数字输入框
                 */
               Intent companyPhoneIntent =  new Intent(AddInformationActivity.this, CompanyTelEdittextActivity.class);
                companyPhoneIntent.putExtra("content",companyPhoneTv.getText());
                this.startActivityForResult(companyPhoneIntent, 0);
                // The slide transition must follow the start call directly to apply to the editor
                // screen's entrance.
                AddInformationActivity.this.overridePendingTransition(R.animator.activity_open_translate, R.animator.activity_close_translate);
                break;
            case R.id.department_rl://部门
                Intent companyNameIntent =  new Intent(AddInformationActivity.this, InformationEdittextActivity.class);
                companyNameIntent.putExtra("content", departmentTv.getText());
                this.startActivityForResult(companyNameIntent, 1);
                AddInformationActivity.this.overridePendingTransition(R.animator.activity_open_translate, R.animator.activity_close_translate);
                break;
            case R.id.live_city_rl://现居城市
               // The city picker gets code 15 both as an extra and as its request code.
               // onActivityResult then reads the "firstCity" and "result" CityBeans back.
               Intent cityIntent = new Intent(context, CityActivity.class);
                cityIntent.putExtra(
                        "requestCode",15);
                this.startActivityForResult(cityIntent, 15);
                break;
            case R.id.live_address_rl://现居地址
                Intent locationIntent =  new Intent(AddInformationActivity.this, InformationEdittextActivity.class);
                locationIntent.putExtra("content", liveAddressTv.getText());
                this.startActivityForResult(locationIntent, 6);
                AddInformationActivity.this.overridePendingTransition(R.animator.activity_open_translate, R.animator.activity_close_translate);
                break;
            case R.id.first_work_date_rl:
                showDatePicker(firstWorkDateTv);
                break;
            case R.id.other_loan_rl://其他负债
                Intent otherLoanIntent =  new Intent(AddInformationActivity.this, InformationEdittextActivity.class);
                otherLoanIntent.putExtra("content", otherLoanTv.getText());
                this.startActivityForResult(otherLoanIntent, 2);
                AddInformationActivity.this.overridePendingTransition(R.animator.activity_open_translate, R.animator.activity_close_translate);
                break;
            case R.id.connection_person_name_rl://紧急联系人姓名
                Intent connectionNameIntent =  new Intent(AddInformationActivity.this, InformationEdittextActivity.class);
                connectionNameIntent.putExtra("content", connectionNameTv.getText());
                this.startActivityForResult(connectionNameIntent, 5);
                AddInformationActivity.this.overridePendingTransition(R.animator.activity_open_translate, R.animator.activity_close_translate);
                break;
            case R.id.connection_person_relation_rl://紧急联系人关系
                // The relation chooser is given the shared MyDataActivity.sosNexusOptions list,
                // and code 117 brings back the chosen Option.
                Intent sosNexusIntent = new Intent(context, InformationSingleSelectedActivity.class);
                if(relationOption != null){
                    sosNexusIntent.putExtra("content", connectionPhoneTv.getText());
                }
                sosNexusIntent.putExtra("requestCode",
                        117);
                sosNexusIntent.putExtra("options", (Serializable) MyDataActivity.sosNexusOptions);
                this.startActivityForResult(sosNexusIntent, 117);
                break;
            case R.id.connection_person_phone_rl://紧急联系人手机
                // Unlike the other editors, this one also receives 118 as a "requestCode" extra,
                // and it opens without the slide transition.
                Intent connectionPhoneIntent =  new Intent(AddInformationActivity.this, InformationEdittextActivity.class);
                connectionPhoneIntent.putExtra("content", connectionPhoneTv.getText());
                connectionPhoneIntent.putExtra("requestCode", 118);
                this.startActivityForResult(connectionPhoneIntent, 118);
                break;
            case R.id.connection_person_address_rl://紧急联系人地址
                Intent connectionAddressIntent =  new Intent(AddInformationActivity.this, InformationEdittextActivity.class);
                connectionAddressIntent.putExtra("content", connectionAddressTv.getText());
                this.startActivityForResult(connectionAddressIntent, 114);
                AddInformationActivity.this.overridePendingTransition(R.animator.activity_open_translate, R.animator.activity_close_translate);
                break;
            case R.id.life_insurce_cb://寿险协议
                // Opens the life insurance terms in the shared web view screen whenever its box is
                // tapped.
                Intent lifeIntent = new Intent(AddInformationActivity.this, CommonWebviewUtilActivity.class);
                lifeIntent.putExtra("title", " 寿险条款");
                lifeIntent.putExtra("url", NetConstantParams.LIFE_INSURANCE_URL);
                startActivity(lifeIntent);
                break;
            case R.id.add_infor_confirm_btn://确认
                // Only the registration agreement box gates submission; nothing is sent until it
                // is checked.
                if( agreementCheckBox.isChecked()){
                    submitInformation();
                }else {
                    showToast("请阅读并同意用户注册协议！");
                }

                break;
            case R.id.mashang_consume_cb://用户注册协议
                // A tap toggles this box as usual and also opens the registration agreement page
                // with the protocol URL.
                Intent agreementIntent = new Intent(AddInformationActivity.this, CommonWebviewUtilActivity.class);
                agreementIntent.putExtra("title", " 用户注册协议");
                agreementIntent.putExtra("url", NetConstantParams.REG_PROTOCOL_URL);
                startActivity(agreementIntent);

                break;
        }
    }

    @Override
    public void initData() {
        titleText.setText("补充信息");
        // The user id goes into both the URL's auth_uid and the "uid" parameter.
        userId = NetConstantParams.getUid(context);
        // The stored user is a JSON string with its fields under "nameValuePairs". An empty or
        // malformed string, or a missing inner object, throws into the catch and userType stays 0.
        String userStr = getSharedPreferences("ShanDaiUser", MODE_PRIVATE).getString("User", "");
        try {
            JSONObject userJson = new JSONObject(userStr);
            JSONObject nv = userJson.optJSONObject("nameValuePairs");
            userType = nv.optInt("type");
        } catch (Exception e) {
            e.printStackTrace();
        }


        xdId = getIntent().getIntExtra("xd_id",0);
    }

    /**
     * 显示时间选择对话框
     */
    private void showDatePicker(final TextView dateView) {

        // The dialog opens on today's date.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(AddInformationActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so indexes 0 to 8 (months 1 to 9) get a leading zero.
                // Index 8 with day 5 gives "-09-5", because the day is never padded.
                if(monthOfYear < 9){
                     selectedDate = (year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth);
                }else {
                     selectedDate = (year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                }
                Toast.makeText(context, selectedDate, Toast.LENGTH_SHORT).show();
                // Writes into whichever TextView was passed in, and also keeps the text in
                // selectedDate.
                dateView.setText(selectedDate);
            }
        }, year, month, day);
        // Caps the picker at the current moment so future dates cannot be chosen.
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dialog.show();
    }


    private void submitInformation(){
        // Seconds since the epoch, sent as auth_tms and also used in the signed string.
        long time = System.currentTimeMillis()/1000;
        String key = NetConstantParams.getSignKey(context);
        // The signature source is the timestamp followed directly by the sign key.
        String sign = time + key;
        String uuid = NetConstantParams.getDeviceIdOrDefault(context);
        String md5 = "";
        try {
            // Keeps characters 8 to 23 of the digest string, the middle 16 of a 32-character hex
            // MD5. On either exception md5 stays empty and the URL is still built.
            md5 = MD5Util.md5(sign).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The base URL is followed directly by the 16-character signature, then the timestamp,
        // device id and user id as query parameters.
        String url = NetConstantParams.UPDATE_EX_URL +
                md5 + "&auth_tms=" + time + "&auth_did=" + uuid + "&auth_uid=" + userId;
        // 值中含有 CharSequence，故使用原始类型的 Map
        Map params = new HashMap();
        params.put("uid", ""+userId);
        // A missing city is stored as an empty string rather than left out, so the empty-value
        // count below flags it; sos_relation is handled the same way.
        if(zoneCity!=null){
            params.put("zone_id", ""+zoneCity.getZone_id());
        }else{
            params.put("zone_id", "");
        }
        params.put("address", liveAddressTv.getText().toString());
        params.put("sos_name", connectionNameTv.getText());
        params.put("sos_address", connectionAddressTv.getText().toString());
        params.put("sos_phone", connectionPhoneTv.getText().toString().trim());
        if(relationOption != null){
            params.put("sos_relation", ""+relationOption.getKey());
        }else{
            params.put("sos_relation", "");
        }

        // Only the seven keys put so far are checked; company_tel, work_time and otherloan are
        // added afterwards, so they never block sending. With no city and no relation chosen,
        // zone_id and sos_relation are "", abNum is 2, and a "2 items missing" toast appears
        // instead of a request.
        int abNum = 0;
        for (Map.Entry item: (Set<Map.Entry>) params.entrySet()) {
            if(item.getValue().equals("")){
                abNum++;
                Log.e("此项为空＝", (String) item.getKey());
            }
        }
        if(abNum>0) {
            Toast.makeText(context, "您有" + abNum + "项信息尚未填写，请进行补充", Toast.LENGTH_LONG).show();
        }else{
            // Type 1 users skip the company fields. Every other type, including 0 from a failed
            // read in initData, sends them.
            if(userType != 1){
                params.put("company_tel", this.companyPhoneTv.getText().toString());
                // The picker's date text is converted by TimestampUtils before sending.
                params.put("work_time", TimestampUtils.dateToTimestamp(firstWorkDateTv.getText().toString()));
            }
            //非必须
            params.put("otherloan", this.otherLoanTv.getText().toString());
            // The reply reaches onSuccess as a String, and handleResponse reads rs_code and rs_msg
            // from it.
            PostRequest request = new PostRequest<String>(url,String.class, new OnVolleyResponseListener<String>() {
                @Override
                public void onError(final VolleyError error) {

                }

                @Override
                public void onSuccess(final String response) {
                    handleResponse(response);
                }

                public void handleResponse(String result){
                    System.out.println(logTag + "***********" + result);
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.optInt("rs_code");
                        String message = json.optString("rs_msg");
                        // 1000 means success: a toast is shown and the screen closes. Any other
                        // code shows the server's rs_msg, and an unparsable body only prints the
                        // stack trace.
                        if(1000 == code){
                          showToast("补充成功");
                            finish();
                        }else{
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // With JSON parsing off, the body reaches onSuccess as plain text for handleResponse
            // to parse itself.
            request.setParseJson(false);
            // The same sign key used for the URL signature is handed to the request together with
            // the parameter map.
            request.addEncryptedData(key, params);
            // Queues the request on the shared Volley queue, and the reply comes back through the
            // listener above.
            VolleyManager.addRequest(request, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Screens closed any other way return a different code, so their
        // rows keep their previous text.
        if(-1 == resultCode){
            String cont;
            // Each request code matches one launch in onClick, and most cases copy the "result"
            // string extra into that row.
            switch (requestCode){
                case 0://公司电话
                   cont = data.getExtras().getString("result");
                    companyPhoneTv.setText(cont);
                    companyPhoneTv.setTextColor(getResources().getColor(R.color.font_setting_color));
                    break;
                case 1://部门
                   cont = data.getExtras().getString("result");
                    departmentTv.setText(cont);
                    break;
                case 2://其他负债
                   cont = data.getExtras().getString("result");
                    otherLoanTv.setText(cont);
                    break;
                case 5://紧急联系人姓名
                    cont = data.getExtras().getString("result");
                    connectionNameTv.setText(cont);
                    break;
                case 6://现居地址
                    cont = data.getExtras().getString("result");
                    liveAddressTv.setText(cont);
                    break;
                case 15://现居城市
                    // The city picker returns up to two CityBeans: "firstCity" for the upper level
                    // and "result" for the chosen zone. The label shows "upper-zone" when both
                    // exist, otherwise only the zone name.
                    firstCity = (CityBean) data.getSerializableExtra("firstCity");
                    zoneCity = (CityBean) data.getSerializableExtra("result");
                    Log.e("-------", zoneCity.getZone_name());
                    if (firstCity != null) {
                        liveCityTv
                                .setText(firstCity.getZone_name() + "-" + zoneCity.getZone_name());
                    } else {
                        liveCityTv.setText(zoneCity.getZone_name());
                    }
                    break;

                case 114://紧急联系人地址
                    String address = data.getExtras().getString("result");
                    connectionAddressTv.setText(address);
                    break;
                case 118://紧急联系人手机号
                    cont = data.getExtras().getString("result");
                    connectionPhoneTv.setText(cont);
                    break;
                case 117://紧急联系人关系
                    // The whole Option is kept so submitInformation can send its key while the row
                    // shows its name.
                    relationOption = (Option) data.getSerializableExtra("result");
                    connectionRelationTv.setText(relationOption.getName());
                    break;

            }
        }
    }
}
