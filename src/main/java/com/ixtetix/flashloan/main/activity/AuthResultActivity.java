/*
 * Shows the outcome of one of three authorizations and offers the next step. initData reads the
 * authorization kind ("index": 1 real-name, 2 mobile carrier, 3 芝麻 credit) and the result code
 * ("authResult") from the launching Intent. showAuthResult then switches between the in-progress
 * and result layouts and fills the title, text, image and button. onClick acts on the same two
 * fields: after success it opens the credit report page, and after failure it restarts the
 * matching authorization and closes this screen. showAuthResult writes to the views that initViews
 * finds, so initViews has to have run first.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetix.authsdk.HDAuthSdk;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功    能: 授权结果显示页面
 */
public class AuthResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Context used for the Intents and preference reads in onClick.
     */
    private Context context = this;
    //返回
    private ImageView backIcon;
    //标题
    private TextView titleText;

    //大图标
    private ImageView authImage;
    //授权中
    private LinearLayout loadingLayout;
    //授权结果
    private LinearLayout resultLayout;
    //结果标题
    private TextView resultTitle;
    //结果内容
    private TextView resultContent;
    //结果按钮
    private Button authButton;
    //1、实名认证
    //2、手机运营商
    //3、芝麻
    private int authIndex = 1;
    //1、认证成功
    //2、认证失败
    //4、认证中
    private int authResult = 0;

    @Override
    public void initBase() {
        super.initBase();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activty_auth_result;
    }

    @Override
    public void initViews() {
        backIcon = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        authImage = (ImageView) findViewById(R.id.auth_image);
        loadingLayout = (LinearLayout) findViewById(R.id.auth_loading);
        resultLayout = (LinearLayout) findViewById(R.id.auth_result);
        resultTitle = (TextView) findViewById(R.id.auth_result_title);
        resultContent = (TextView) findViewById(R.id.auth_result_content);
        authButton = (Button) findViewById(R.id.auth_button);
    }

    @Override
    public void initData() {
        // Both extras default to 1, so an Intent without them shows real-name success.
        authIndex = getIntent().getIntExtra("index", 1);
        authResult = getIntent().getIntExtra("authResult", 1);
        showAuthResult(authIndex, authResult);
    }

    @Override
    public void initListeners() {
        backIcon.setOnClickListener(this);
        authButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv://返回
                finish();
                break;
            case R.id.auth_button://按钮
                // Only codes 1 and 2 act here; with code 4 (in progress) or any other value the
                // click has no effect.
                if (authResult == 1) {
                    Intent intent = new Intent(context, H5CreditReportActivity.class);
                    // The report URL is creditReportUrl with the user ID appended directly.
                    intent.putExtra("url", NetConstantParams.creditReportUrl + NetConstantParams.getUid(context));
                    startActivity(intent);
                } else if (authResult == 2) {
                    switch (authIndex) {
                        case 1:
                            //进行实名认证
                            startActivity(new Intent(AuthResultActivity.this, RealNameAuthActivity.class));
                            break;
                        case 2:
                            //进行运营商认证
                            String authMobileBody = SPUtil.getString(context, "User", "", 2);
                            // An empty saved "User" value skips the carrier call, but the screen
                            // is still finished below.
                            if (!TextUtils.isEmpty(authMobileBody)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(authMobileBody);
                                    // The stored JSON nests its fields under "nameValuePairs", so
                                    // the name and ID number are read from that inner object;
                                    // optString yields "" for a missing key.
                                    jsonObject = jsonObject.optJSONObject("nameValuePairs");
                                    //身份证
                                    String idCard = jsonObject.optString("iden_card");
                                    //姓名
                                    String userName = jsonObject.optString("username");
                                    //电话
                                    String tel = SPUtil.getString(context, "tel", "", 2);
                                    //授权手机
                                    HDAuthSdk.getInstance().authMobile(tel, userName, idCard);
                                } catch (JSONException e) {
                                    // A malformed record is only logged; no authorization starts,
                                    // and the screen still closes.
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 3:
                            //芝麻信用
                            String tel = SPUtil.getString(context, "tel", "", 2);
                            HDAuthSdk.getInstance().authZmByPhone(tel);
                            break;
                    }
                    // Runs for every index after a failure, including values other than 1 to 3, so
                    // a retry always leaves this screen.
                    finish();
                }
                break;
        }
    }


    /**
     * 显示认证结果
     */
    private void showAuthResult(int index, int result) {
        // Code 4 shows only the loading layout and icon; the title, text and button keep their
        // layout defaults.
        if (result == 4) {
            //认证中
            loadingLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            authImage.setImageResource(R.mipmap.aut_loading_icon);
        } else {
            loadingLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            // Failure uses the same text for all three kinds and leaves the page title unset;
            // every code other than 2 and 4, including the default 1, is drawn as success.
            if (result == 2) {
                //认证失败
                authImage.setImageResource(R.mipmap.aut_fail_icon);
                resultTitle.setText("认证失败");
                resultContent.setText("认证信息有误，请核对后重新认证");
                authButton.setText("重新认证");
            } else {
                //认证成功
                resultTitle.setText("恭喜您！");
                authButton.setText("查看信用报告");
                // An index outside 1 to 3 keeps the layout's page title, content text and image
                // under the shared success heading.
                switch (index) {
                    case 1:
                        //实名认证
                        titleText.setText("实名认证");
                        resultContent.setText("实名认证成功");
                        authImage.setImageResource(R.mipmap.aut_success_icon01);
                        break;
                    case 2:
                        //手机
                        titleText.setText("手机运营商");
                        resultContent.setText("手机运营商认证成功");
                        authImage.setImageResource(R.mipmap.aut_success_icon02);
                        break;
                    case 3:
                        //芝麻
                        titleText.setText("芝麻信用");
                        resultContent.setText("芝麻信用认证成功");
                        authImage.setImageResource(R.mipmap.aut_success_icon03);
                        break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
