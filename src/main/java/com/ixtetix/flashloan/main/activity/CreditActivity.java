/*
 * Shows the user's credit assessment: a five-axis radar chart, a highlighted percentile sentence
 * and a flag icon. The screen is filled from an encrypted server response on each resume when a
 * non-zero uid is stored. onResume chooses between the signed-out view and loadCreditData. The
 * loadCreditData callback decrypts the details, toggles the upgrade button and login panel by
 * status, scales the scores for updateRadar and rewrites the sentence. Click handlers log
 * analytics events through TCAgent and StatisticsUtil and open the sample report, full report,
 * credit authorization or login screens; a successful login (request 1001) continues to credit
 * authorization.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.ixtetix.flashloan.view.RadarView;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 信用评估Activity
 */

public class CreditActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backView;//返回图标
    private Button creditButton;//提升信用等级按钮
    private Button upgradeButton;//提升信用等级按钮
    private LinearLayout checkLayout;//完整评估报告按钮
    private LinearLayout loginLayout;
    private TextView levelText;//等级文字
    private RadarView radarView;//雷达图
    private ImageView redImage;//is_red标记图标
    private TextView exampleText;   //信用报告样例

    private int creditLevel = 0;

    private Context context = this;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_credit;
    }

    @Override
    public void initData() {
        //默认信用等级文字
        SpannableString spannableString = new SpannableString("您的信用超过了平台0%的用户，\n总体信用等级良好。");
        // Indices 9 to 11 cover the "0%" that follows the nine-character prefix, so only the
        // percentage is colored; levelText must already be bound by initView.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#01cf99")), 9, 11,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        levelText.setText(spannableString);
    }

    @Override
    public void initView() {
        backView = (ImageView) findViewById(R.id.title_back_iv);
        creditButton = (Button) findViewById(R.id.credit_button);
        upgradeButton = (Button) findViewById(R.id.credit_button1);
        checkLayout = (LinearLayout) findViewById(R.id.credit_check);
        loginLayout = (LinearLayout) findViewById(R.id.credit_login);
        levelText = (TextView) findViewById(R.id.credit_level);
        radarView = (RadarView) findViewById(R.id.credit_radar);
        redImage = (ImageView) findViewById(R.id.credit_red);

        exampleText = (TextView) findViewById(R.id.credit_example);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        creditButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        exampleText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_back_iv:
                // The back arrow and the hardware back key in onKeyDown log the same event.
                StatisticsUtil.onEvent("home_a_credit_back", "");
                finish();
                break;
            case R.id.credit_example:       //信用报告样例
                TCAgent.onEvent(context, "报告样例");
                StatisticsUtil.onEvent("report_example", "");
                Intent intent1 = new Intent(context, CommonWebviewUtilActivity.class);
                intent1.putExtra("title", "信用报告样例");
                intent1.putExtra("url", NetConstantParams.creditReportSampleUrl);
                intent1.putExtra("from", 1);
                startActivity(intent1);
                break;
            // Unlike credit_button1, this button opens credit authorization without checking the
            // login state.
            case R.id.credit_button:
                TCAgent.onEvent(context, "提升信用等级");
                StatisticsUtil.onEvent("upgrading_grade", "");
                startActivity(new Intent(context, CreditAuthActivity.class));
                break;
            case R.id.credit_check:
                TCAgent.onEvent(context, "完整评估报告");
                StatisticsUtil.onEvent("full_report", "");
                Intent intent = new Intent(context, H5CreditReportActivity.class);
                // The uid is appended directly to the report URL.
                intent.putExtra("url", NetConstantParams.creditReportUrl+ NetConstantParams.getUid(context));
                startActivity(intent);
                break;
            case R.id.credit_button1:
                TCAgent.onEvent(context, "提升信用等级");
                StatisticsUtil.onEvent("upgrading_grade", "");

                // A uid of 0 means not signed in, and the uid string must parse as an int or
                // parseInt throws. Login starts with request 1001 so onActivityResult can continue
                // to CreditAuthActivity.
                if(Integer.parseInt(NetConstantParams.getUid(context)) == 0){       //未登录
                    Intent intent2 = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent2, 1001);
                }else{
                    startActivity(new Intent(context, CreditAuthActivity.class));
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only logs the event; returning super's result keeps the normal back handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            StatisticsUtil.onEvent("home_a_credit_back", "");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新雷达图
     * @param newStatus 认证状态，0为未认证
     * @param dataA 当前雷达图数据
     * @param dataB 旧雷达图数据，可为null
     */
    private void updateRadar(int newStatus, ArrayList<Float> dataA, ArrayList<Float> dataB){
        // With status 0 the fill values are set and then clearData is called. Otherwise dataA
        // becomes the fill and dataB the outline, falling back to five 1.5 values when no old data
        // is given. invalidate requests a redraw after either branch, and both lists must hold the
        // axes in the order loadCreditData builds them.
        if(newStatus == 0){     //未认证
            radarView.setFillValues(dataA);
            radarView.clearData();
        }else{      //已认证，则更新雷达图数据
            radarView.setFillValues(dataA);
            if(dataB!= null){
                radarView.setOutlineValues(dataB);
            }else{
                radarView.setOutlineValues(new ArrayList<Float>(Arrays.asList(1.5F, 1.5F, 1.5F, 1.5F, 1.5F)));
            }
        }
        radarView.invalidate();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from login or authorization refreshes the chart.
        // Signed-out users get the upgrade button, no login panel and a status-0 radar of 1.5 on
        // each axis.
        if(Integer.parseInt(NetConstantParams.getUid(context)) != 0){       //已登陆
            loadCreditData();
        }else{                  //未登陆
            upgradeButton.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            updateRadar(0, new ArrayList<Float>(Arrays.asList(1.5F, 1.5F, 1.5F, 1.5F, 1.5F)), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from login continues; cancelling stays on this screen.
        if(RESULT_OK != resultCode){
            return;
        }

        switch (requestCode){
            case 1001:
                startActivity(new Intent(context, CreditAuthActivity.class));
                break;
        }
    }

    //加载信用资料

    public void loadCreditData(){
        // Offline, the loading dialog is dismissed and no request is made, so the previous chart
        // stays as it was.
        if(!NetWorkUtils.isNetworkAvailable()){
            LoadingDialog.dismiss();
        }else{
            // Timestamp in seconds, shared by the MD5 input and auth_tms; the auth key is
            // characters 8 to 23 of MD5(timestamp + sign key).
            final long timestamp = System.currentTimeMillis() / 1000;
            final String key_api = NetConstantParams.getSignKey(context);
            String key_info = timestamp + key_api;

            final String deviceId = NetConstantParams.getDeviceIdOrDefault(context);
            String authKey = "";
            final String userId = NetConstantParams.getUid(context);
            try {
                authKey = MD5Util.getMD5(key_info).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = NetConstantParams.radarUrl + authKey + "&auth_tms=" + timestamp + "&auth_did=" + deviceId + "&auth_uid=" + userId;

            Map<String, Object> map = new HashMap<>();
            // Only the uid is sent in the body.
            map.put("uid", userId);

            PostRequest postRequest = new PostRequest(url, String.class, new OnVolleyResponseListener() {
                @Override
                public void onSuccess(Object o) {
                    parseResponse((String)o);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    LoadingDialog.dismiss();
                    showToast("很抱歉，没有找到网络！");
                }

                public void parseResponse(String response){
                    // Dismissed before parsing, so the dialog closes whatever the outcome.
                    LoadingDialog.dismiss();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        int rs_code = jObj.optInt("rs_code");
                        String rs_msg = jObj.optString("rs_msg");

                        if (rs_code == 1000)
                        {
                            // details is AES-encrypted with the same sign key that signs the
                            // request; decryption or parsing errors go to the catch below, which
                            // prints them before any view has changed.
                            String data = jObj.optString("details");

                            data = AESUtil.getInstance().decrypt(key_api, data);
                            JSONObject j = new JSONObject(data);
                            int pre = j.optInt("status");
                            int is_red = j.optInt("is_red");
                            int zmop = j.optInt("zmop");
                            int relational_network = j.optInt("relational_network");
                            int credit_history = j.optInt("credit_history");
                            int mobile_degree = j.optInt("mobile_degree");
                            int insolvency_risk = j.optInt("insolvency_risk");
                            String exceed = j.optString("exceed");
                            j.optString("level");

                            // Status 0 shows the upgrade button and hides the login panel, and any
                            // other status does the reverse.
                            if(pre == 0){   //未认证
                                upgradeButton.setVisibility(View.VISIBLE);
                                loginLayout.setVisibility(View.GONE);
                            }else{
                                upgradeButton.setVisibility(View.GONE);
                                loginLayout.setVisibility(View.VISIBLE);
                            }

                            //更新当前雷达图和等级
                            ArrayList<Float> currentData = new ArrayList<>();
                            // Scores are divided by 20 as floats, e.g. zmop 55 gives 2.75; this
                            // axis order is what updateRadar draws and oldData below must match
                            // it.
                            currentData.add((float) zmop/20);
                            currentData.add((float) insolvency_risk/20);
                            currentData.add((float) mobile_degree/20);
                            currentData.add((float) credit_history/20);
                            currentData.add((float) relational_network/20);

                            ArrayList<Float> oldData = null;
                            // old_radar is optional; without it oldData stays null and updateRadar
                            // draws the default outline.
                            JSONObject oldObject = j.optJSONObject("old_radar");
                            if(oldObject != null){
                                oldData = new ArrayList<>();
                                oldData.add((float) oldObject.optInt("zmop")/20);
                                oldData.add((float) oldObject.optInt("insolvency_risk")/20);
                                oldData.add((float) oldObject.optInt("mobile_degree")/20);
                                oldData.add((float) oldObject.optInt("credit_history")/20);
                                oldData.add((float) oldObject.optInt("relational_network")/20);
                            }

                            updateRadar(pre, currentData, oldData);

                            //等级文字
                            SpannableString spannableString = new SpannableString("您的信用超过了平台"+exceed+"的用户，\n总体信用等级良好。");
                            // The span starts after the nine-character prefix and covers exceed,
                            // e.g. exceed "85%" colors indices 9 to 12.
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#01cf99")), 9, exceed.length()+9,
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            levelText.setText(spannableString);

                            // Only is_red 1 shows the flag; any other value, including a missing
                            // key read as 0 by optInt, hides it.
                            if(is_red == 1){
                                redImage.setVisibility(View.VISIBLE);
                            }else{
                                redImage.setVisibility(View.GONE);
                            }

                        } else {
                            // Any other rs_code shows the server message and leaves the chart
                            // untouched.
                            showToast(rs_msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            postRequest.setShowLoading(false);
            postRequest.setParseJson(false);
            postRequest.setParams(key_api, map);

            VolleyManager.addRequest(postRequest, null);
        }
    }

}
