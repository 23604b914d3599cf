/*
 * Shows a loan plan screen with two recommended institutions. The amount and term come from the
 * launching intent and are shown as given. The two institutions are fetched from the server on
 * every resume: requestLoanPlan signs the URL with a timestamp and the key from NetConstantParams,
 * posts uid, label and zone id, decrypts the details field of the reply with the same key, and
 * parses first_apply and second_apply into firstPlan and secondPlan. showLoanPlan copies these
 * into the two cards. onClick opens PartnerDetailsActivity for the chosen plan, and handleBack
 * decides whether leaving needs confirmation.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.LoanPlanBean;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class LoanPlanSecondActivity extends BaseActivity implements View.OnClickListener{

    RelativeLayout stepOneLayout;
    RelativeLayout stepTwoLayout;
    LinearLayout randomLayout;
    ImageView backImage;
    ImageView firstLogo;
    ImageView secondLogo;
    TextView titleText;
    TextView moneyText;
    TextView termText;
    TextView randomText;
    TextView name1Text;
    TextView name2Text;
    TextView rate1Text;
    TextView rate2Text;
    TextView deadline1Text;
    TextView deadline2Text;
    Button firstButton;
    Button secondButton;
    /**
     * Alias for the activity itself, used in initData to reach the assets for the custom font.
     */
    Context context = this;

    /**
     * Raw intent extras, any of which stays null when missing; label and zoneId are also sent with
     * the plan request, and label is forwarded to the detail screen.
     */
    String money;
    String term;
    String label;
    String zoneId;

    @Override
    public void getIntentData() {
        super.getIntentData();
        money = getIntent().getStringExtra("money");
        term = getIntent().getStringExtra("term");
        label = getIntent().getStringExtra("label");
        zoneId = getIntent().getStringExtra("zone_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan_plan_second;
    }

    @Override
    public void initView() {

        // setListener and requestLoanPlan dereference these fields without null checks, so each
        // lookup here must find its view.
        randomLayout = (LinearLayout)findViewById(R.id.ll_random);
        stepOneLayout = (RelativeLayout)findViewById(R.id.rl_step1);
        stepTwoLayout = (RelativeLayout)findViewById(R.id.rl_step2);
        backImage = (ImageView)findViewById(R.id.title_back_iv);
        firstLogo = (ImageView)findViewById(R.id.iv_logo1);
        secondLogo = (ImageView)findViewById(R.id.iv_logo2);
        titleText = (TextView)findViewById(R.id.title_tv);
        moneyText = (TextView)findViewById(R.id.tv_money);
        termText = (TextView)findViewById(R.id.tv_term);
        randomText = (TextView)findViewById(R.id.tv_random);
        name1Text = (TextView)findViewById(R.id.tv_name1);
        name2Text = (TextView)findViewById(R.id.tv_name2);
        rate1Text = (TextView)findViewById(R.id.tv_rate1);
        rate2Text = (TextView)findViewById(R.id.tv_rate2);
        deadline1Text = (TextView)findViewById(R.id.tv_deadline1);
        deadline2Text = (TextView)findViewById(R.id.tv_deadline2);
        firstButton = (Button)findViewById(R.id.btn1);
        secondButton = (Button)findViewById(R.id.btn2);

    }

    @Override
    public void setListener() {
        backImage.setOnClickListener(this);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // Produces the advertised boost percentage: a float in [50, 80) printed with one decimal.
        // For example, nextFloat 0.449 gives 50 + 30 × 0.449 = 63.47, which the ".0" pattern
        // rounds to "63.5". The value is drawn locally each time initData runs and does not come
        // from the server.
        int min = 50;
        int max = 80;
        Random r = new Random();
        DecimalFormat df=new DecimalFormat(".0");
        float randomValue = (float)min + ((float)max - (float)min) * r.nextFloat();
        String randomResult = df.format(randomValue);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setTextSize(17);
        titleText.setText("借款计划单");
        randomText.setText("按照以下计划申请，放款率可提升"+randomResult+"%");
        moneyText.setText(money);
        termText.setText(term);
        // The DIN font is loaded from assets on each call and shared by the amount and term texts.
        Typeface moneyStyle = Typeface.createFromAsset(context.getAssets(),"fonts/DINCond-Bold.otf");
        moneyText.setTypeface(moneyStyle);
        termText.setTypeface(moneyStyle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The plan is fetched on every resume, not once, so coming back from
        // PartnerDetailsActivity reloads is_apply and with it the button states.
        requestLoanPlan();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                handleBack();
                break;
            case R.id.btn1:
                // firstPlan is null until a successful response has been parsed, so taps before
                // then do nothing.
                if (firstPlan == null)
                    break;
                /* 借款计划 - 申请按钮 */
                TCAgent.onEvent(this, "借款计划-申请按钮", "借款计划-申请按钮1");
                StatisticsUtil.onEvent("detail_page", "借款计划_"+firstPlan.getId());
                Intent firstIntent = new Intent(this, PartnerDetailsActivity.class);
                firstIntent.putExtra("id", firstPlan.getId());
                firstIntent.putExtra("institutionName", firstPlan.getName());
                // Both buttons send the same extras and differ only in which plan supplies id and
                // name; type is fixed at "1".
                firstIntent.putExtra("type", "1");
                firstIntent.putExtra("label", label);
                startActivity(firstIntent);
                break;
            case R.id.btn2:
                if (secondPlan == null)
                    break;
                /* 借款计划 - 申请按钮 */
                TCAgent.onEvent(this, "借款计划-申请按钮", "借款计划-申请按钮2");
                StatisticsUtil.onEvent("detail_page","借款计划_"+ secondPlan.getId());
                Intent secondIntent = new Intent(this, PartnerDetailsActivity.class);
                secondIntent.putExtra("id", secondPlan.getId());
                secondIntent.putExtra("institutionName", secondPlan.getName());
                secondIntent.putExtra("type", "1");
                secondIntent.putExtra("label", label);
                startActivity(secondIntent);
                break;
        }
    }


    /**
     * Offline, or before both plans are loaded, this finishes at once. With both plans loaded it
     * finishes when their is_apply values match (both 1 or both 0). It asks for confirmation only
     * when exactly one of them is 1, for example first 1 and second 0.
     */
    private void handleBack() {
        // The analytics event name depends on MainActivity.homeType; any value other than "A"
        // takes the second name.
        if (MainActivity.homeType.equals("A"))
            StatisticsUtil.onEvent("loan_plan_next_back","");
        else
            StatisticsUtil.onEvent("borrow_plan_next_back","");
        if (!NetWorkUtils.isConnected())
            finish();
        else {
            if (firstPlan != null && secondPlan != null) {
                if (firstPlan.getIs_apply() == 1 && secondPlan.getIs_apply() == 1)
                    finish();
                else if (firstPlan.getIs_apply() == 0 && secondPlan.getIs_apply() == 0)
                    finish();
                else {
                    // The positive button finishes the activity; the negative one only closes the
                    // dialog and keeps the user on this screen.
                    new AlertDialog.Builder(this)
                            .setMessage("还有一家推荐机构未申请，确定离开?")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("继续申请", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
            else
                finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through handleBack, so it records the same analytics event and follows
        // the same confirmation rule as the title back icon.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                break;
            default:
                break;
        }
        return false;
    }

    private void requestLoanPlan() {
        // Offline, the boost line and both buttons are hidden and no request is sent, so firstPlan
        // and secondPlan keep whatever an earlier response set.
        if (!NetWorkUtils.isConnected()){
            randomLayout.setVisibility(View.GONE);
            firstButton.setVisibility(View.GONE);
            secondButton.setVisibility(View.GONE);
        }else {
            randomLayout.setVisibility(View.VISIBLE);
            firstButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.VISIBLE);

            // The signature is the MD5Util.md5 result of the seconds timestamp joined with the
            // key, cut to characters 8 through 23 (16 characters). If hashing throws, auth_sign
            // stays empty and the request goes out with it.
            long tms = System.currentTimeMillis() / 1000;
            // key is final because the response callback reuses it to decrypt the details field;
            // it is also passed to setParams below.
            final String key = NetConstantParams.getKey(this);
            String signData = tms + key;
            String did = NetConstantParams.getDeviceId(this);
            String auth_sign = "";
            String auth_uid = NetConstantParams.getUid(this);
            try {
                auth_sign = MD5Util.md5(signData).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // auth_sign is appended directly after LOAN_PLAN_URL with no separator, followed by
            // the timestamp, device id and uid as query parameters.
            String url = NetConstantParams.LOAN_PLAN_URL + auth_sign + "&auth_tms=" + tms + "&auth_did=" + did + "&auth_uid=" + auth_uid;
            Map<String, String> params = new HashMap<String, String>();
            // The "" + prefix turns a null uid, label or zone id into the text "null" instead of
            // failing.
            params.put("uid", "" + auth_uid);
            params.put("label", "" + label);
            params.put("zone_id", "" + zoneId);

            PostRequest<String> request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener() {
                @Override
                public void onError(VolleyError volleyError) {
                    Log.e("LoanPlanSecondActivity", volleyError.toString());
                    // On a network error only the loading dialog is closed, and the cards keep
                    // their previous content.
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onSuccess(Object response) {
                    parseResponse((String) response);
                }

                public void parseResponse(String jsonString) {
                    // The dialog is dismissed before parsing so that it closes even when parsing
                    // throws.
                    LoadingDialog.dismissLoading();
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        int code = object.optInt("rs_code");
                        String msg = object.optString("rs_msg");
                        // Only rs_code 1000 counts as success. Any other code, including 0 when
                        // the field is absent, shows rs_msg as a toast and leaves the plans
                        // unchanged.
                        if (code == 1000) {
                            String listString = object.optString("details");
                            // details holds ciphertext that is decrypted with the same key used to
                            // sign the request, then parsed as JSON.
                            String decryptoJsonData = AESUtil.getInstance().decrypt(key, listString);
                            JSONObject rootObject = new JSONObject(decryptoJsonData);
                            Log.e("LoanPlanSecondActivity---", rootObject.toString());
                            Gson gson = new Gson();
                            JSONObject firstObject = rootObject.optJSONObject("first_apply");
                            JSONObject secondString = rootObject.optJSONObject("second_apply");
                            // Both objects must be present. When one is absent, optJSONObject
                            // gives null, toString throws, and the catch below logs it, so
                            // showLoanPlan is skipped.
                            firstPlan= gson.fromJson(firstObject.toString(), LoanPlanBean.class);
                            secondPlan = gson.fromJson(secondString.toString(), LoanPlanBean.class);
                            showLoanPlan();
                        } else {
                            showToast(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            request.setParseJson(false);
            request.setParams(key, params);
            // The loading dialog is shown just before the request is queued and is dismissed by
            // whichever callback runs.
            LoadingDialog.showLoading(this, false);
            VolleyManager.addRequest(request, null);
        }
    }

    /**
     * These hold the plans from the latest successful response and are null until one arrives;
     * onClick and handleBack check for null, while showLoanPlan assumes both are set.
     */
    private LoanPlanBean firstPlan;
    private LoanPlanBean secondPlan;
    /**
     * Called only after both plans were parsed; fills both cards from them.
     */
    private void showLoanPlan() {
        // Glide shows the loading placeholder until the logo arrives, then crops the image to fill
        // the view.
        Glide.with(this)
                .load(firstPlan.getImg())
                .placeholder(R.mipmap.logoloading_icon)
                .centerCrop()
                .into(firstLogo);
        name1Text.setText(firstPlan.getName());
        rate1Text.setText("月利率:"+firstPlan.getYear_rate());
        deadline1Text.setText("期限:"+firstPlan.getTerm_quota());
        // An is_apply of 1 disables the button and marks it as applied, and any other value
        // enables it again. Because the plan is reloaded on each resume, a later change in
        // is_apply is reflected either way.
        if (firstPlan.getIs_apply() == 1){
            firstButton.setEnabled(false);
            firstButton.setText("已申请");
        }
        else{
            firstButton.setEnabled(true);
            firstButton.setText("申请");
        }

        Glide.with(this)
                .load(secondPlan.getImg())
                .placeholder(R.mipmap.logoloading_icon)
                .centerCrop()
                .into(secondLogo);
        name2Text.setText(secondPlan.getName());
        rate2Text.setText("月利率:"+secondPlan.getYear_rate());
        deadline2Text.setText("期限:"+secondPlan.getTerm_quota());
        // The second card follows the same rules as the first.
        if (secondPlan.getIs_apply() == 1){
            secondButton.setEnabled(false);
            secondButton.setText("已申请");
        }
        else{
            secondButton.setEnabled(true);
            secondButton.setText("申请");
        }
    }
}
