/*
 * Lists the user's bank cards, received in the "list" extra, in one of two modes set by
 * "bind_type". In mode 0 each row opens BindBankInfoActivity for that card and the confirm button
 * is hidden. In mode 1 tapping a row marks it as selected, and the confirm button submits that
 * card through submitBankCard. The server reply, decrypted with the sign key, decides the next
 * screen: the amount-and-term confirmation, a web application page, or the order details. initData
 * stores this activity on MyApplication alongside the other screens that handleResponse finishes.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.adapter.BindBankAdapter;
import com.ixtetix.flashloan.main.adapter.BindBankChooseAdapter;
import com.ixtetix.flashloan.main.bean.AuthBank;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 已绑定的银行卡页面
 */

public class BindBankActivity extends BaseActivity {

    ImageView backIcon;
    TextView titleText;
    TextView tipText;
    ListView listView;
    BindBankAdapter bankAdapter;
    BindBankChooseAdapter chooseAdapter;
    Button confirmButton;
    Context context = this;
    int xdId, orderId;
    /**
     * 0 means add mode and 1 means choose mode; -1 (no extra) matches neither, so the list gets no
     * adapter.
     */
    int bindType;//对应add和choose

    ArrayList<AuthBank> bankList = new ArrayList<>();
    /**
     * Starts at 0, so confirming without tapping a row submits the first card.
     */
    int selectedIndex;  //选中项位置
    /**
     * A value of 1 routes a successful submission to ConfirmMoneyTermActivity; any other value,
     * including the default -1, leads to the web page or the order details.
     */
    private int confirmAmount;

    @Override
    public void initBase() {
        super.initBase();
        xdId = getIntent().getIntExtra("xd_id", 0);
        orderId = getIntent().getIntExtra("order_id", 0);
        bindType = getIntent().getIntExtra("bind_type", -1);
        confirmAmount = getIntent().getIntExtra("confirm_amount", -1);
        // Unchecked cast of the serialized list; if the extra is missing, bankList becomes null
        // instead of keeping the empty list created at its declaration.
        bankList = (ArrayList) getIntent().getSerializableExtra("list");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_bank;
    }

    @Override
    public void initViews() {
        backIcon = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        tipText = (TextView) findViewById(R.id.tv_tip);
        listView = (ListView) findViewById(R.id.lv);
        confirmButton = (Button) findViewById(R.id.btn);
    }

    @Override
    public void initListeners() {

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBankCard();
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bindType == 0) {
                    //点击item跳转到增加银行卡页面
                    Intent intent = new Intent(BindBankActivity.this, BindBankInfoActivity.class);
                    // The tapped AuthBank is passed whole, along with xd_id and confirm_amount;
                    // this screen stays open underneath.
                    intent.putExtra("authbank", bankList.get(position));
                    intent.putExtra("xd_id", xdId);
                    intent.putExtra("confirm_amount", confirmAmount);
                    startActivity(intent);
                } else if (bindType == 1) {
                    //点击item后更新适配器, 并保存选中项位置
                    selectedIndex = position;
                    // submitBankCard uses the selectedIndex field; the adapter's copy only drives
                    // the display, and notifyDataSetChanged redraws the rows.
                    chooseAdapter.setSelectedIndex(position);
                    chooseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initData() {
        // Stored on the application object in the same way as the activities that handleResponse
        // later finishes through it.
        MyApplication.getInstance().bindBankActivity = BindBankActivity.this;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The adapters and texts are rebuilt on every resume from the same bankList, which is not
        // reloaded here.
        if (bindType == 0) {
            //增加银行卡模式
            confirmButton.setVisibility(View.GONE);
            titleText.setText("绑定银行卡");
            tipText.setText("为了您能顺利收到借款，请绑定银行卡");
            bankAdapter = new BindBankAdapter(context, bankList);
            listView.setAdapter(bankAdapter);
        } else if (bindType == 1) {
            //选择银行卡模式
            confirmButton.setVisibility(View.VISIBLE);
            titleText.setText("选择银行卡");
            tipText.setText("您已绑定以下卡片，请选择收款银行卡");
            chooseAdapter = new BindBankChooseAdapter(context, bankList);
            listView.setAdapter(chooseAdapter);
        }
    }

    private void submitBankCard() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", NetConstantParams.getUid(context));
        params.put("xd_id", xdId);
        // Only the chosen card's code and number are filled in; the verification, name, ID and
        // mobile fields are sent as empty strings.
        params.put("bank_code", bankList.get(selectedIndex).getBank_code());
        params.put("bank_card", bankList.get(selectedIndex).getBank_card());
        params.put("get_verify", ""); //短信验证码
        params.put("user_name", ""); //姓名
        params.put("iden_card", ""); //身份证号
        params.put("user_mobile", ""); //手机号
        params.put("verify_code", ""); //验证码

        // The auth query from buildAuthQuery is appended to pushCardUrl; the body is handed to
        // addEncryptedData with the sign key further down.
        PostRequest<String> request = new PostRequest<>(NetConstantParams.pushCardUrl
                + NetConstantParams.buildAuthQuery(context), String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object result) {
                String s = (String) result;
                handleResponse(s);
            }

            @Override
            public void onError(VolleyError error) {
                // A network error only closes the loading dialog; no message is shown, and the
                // user stays on this screen.
                LoadingDialog.dismiss();
            }

            public void handleResponse(String s) {
                // The dialog is closed first, so every response path, including the exception
                // path, leaves it dismissed.
                LoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");
                    if (rs_code == 1000) {
                        AESUtil aes = AESUtil.getInstance();
                        // details is decrypted with the same sign key that was given to
                        // addEncryptedData; the result holds order_id, url and institutionName.
                        String dest = aes.decrypt(NetConstantParams.getSignKey(context), details);
                        Log.e("BindBankActivity", dest);
                        jsonObject = new JSONObject(dest);
                        //返回值，确认借款页面需要
                        int order_id = jsonObject.optInt("order_id");
                        String h5_local_url = jsonObject.optString("url");
                        String institution_name = jsonObject.optString("institutionName");

                        //是否需要填写信息确认借款
                        if (confirmAmount == 1) {
                            // With confirm_amount 1, this screen stays open behind the
                            // confirmation page and nothing else is finished.
                            Intent intent = new Intent(BindBankActivity.this, ConfirmMoneyTermActivity.class);
                            intent.putExtra("order_id", order_id);
                            intent.putExtra("xd_id", xdId);
                            startActivity(intent);
                        } else {
                            //跳转H5或者详情
                            //跳转到H5
                            if (!TextUtils.isEmpty(h5_local_url)) {
                                // A non-empty url from the server opens the web application page;
                                // an empty or missing one opens the order details with the
                                // returned order_id.
                                Intent intent = new Intent(context, H5ApplyActivity.class);
                                intent.putExtra("title", institution_name);
                                intent.putExtra("xd_id", xdId);
                                intent.putExtra("url", h5_local_url);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(BindBankActivity.this, OrderDetailsAPIActivity.class);
                                intent.putExtra("order_id", order_id);
                                intent.putExtra("xd_id", xdId);
                                startActivity(intent);
                            }
                            // After either jump, this screen is finished, along with each of the
                            // four activities held on MyApplication that is not null.
                            finish();
                            if (MyApplication.getInstance().loanInfoFillActivity != null) {
                                MyApplication.getInstance().loanInfoFillActivity.finish();
                            }
                            if (MyApplication.getInstance().confirmMoneyTermActivity != null) {
                                MyApplication.getInstance().confirmMoneyTermActivity.finish();
                            }

                            if (MyApplication.getInstance().dynamicFormActivity != null) {
                                MyApplication.getInstance().dynamicFormActivity.finish();
                            }
                            if (MyApplication.getInstance().orderDetailsApiActivity != null) {
                                MyApplication.getInstance().orderDetailsApiActivity.finish();
                            }
                        }

                    } else {
                        // Codes other than 1000 show the server message and keep the list on
                        // screen for another choice.
                        showToast(rs_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParseJson(false);
        LoadingDialog.show(context, false);
        // The body is attached after the dialog is shown and before the request is queued, so it
        // is in place when the request is sent.
        request.addEncryptedData(NetConstantParams.getSignKey(context), params);
        VolleyManager.addRequest(request, null);
    }

}
