/*
 * Lets a borrower confirm the loan amount and term for an order, then submits them in two stages.
 * Each time the screen resumes it fetches the order's amount and term rules, decrypts them and
 * applies them. The rules decide whether the amount is fixed or set on a slider, whether the term
 * is fixed or chosen in a picker, and whether an agreement link and checkbox are shown. When the
 * server flags that terms depend on the amount, settling the slider refetches the term list. The
 * confirm button first submits with type 0 and shows the returned interest and payout figures in a
 * popup; the popup's confirmation calls onConfirm, which submits again with type 1 and then routes
 * onward. All three requests encrypt their params with the sign key, show a loading dialog before
 * queueing and dismiss it on success or error, and treat rs_code 1000 as success.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.AuthBank;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.net.RefConfig;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloan.utils.PhoneUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.ConfirmMoneyTermSortPop;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.ixtetix.flashloan.view.RangeBar;
import com.ixtetix.flashloan.view.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 确认借款金额和期限
 *
 */
public class ConfirmMoneyTermActivity extends BaseActivity implements View.OnClickListener, ConfirmMoneyTermSortPop.CallbackConfirm, OptionsPickerView.OnOptionsSelectListener {


    private ImageView backIcon, rightIcon;
    private TextView titleText;

    TextView moneyText, termText, unitText;
    TextView termHintText;
    ImageView rightArrow;
    RangeBar seekBar;
    Button confirmButton;

    private LinearLayout termLayout;
    private LinearLayout signLayout;
    private LinearLayout termHintLayout;

    private CheckBox protocolCheckBox;
    private TextView signText;

    private int conclusion;
    private int termUnit;               //1：天    其他：个月

    private int amountType;             //申请的金额类型   0：固定的借款金额
    private int termType;               //申请的期限类型    0：固定的借款期限

    private double approvalAmount;          //审批的额度
    private int approvalTerm;           //审批的借款期限


    private int minLoanAmount;          //最低借款额度
    private int maxLoanAmount;          //最高借款额度
    /**
     * Passed to seekBar.setRange as the argument after the minimum and maximum amounts.
     */
    private int rangeAmount;


    private int isFlushTerm;            //金额变动后是否需要刷新期限 1：是

    private String loanTermOption;    //申请的期限可选择项 以“,”拼接
    private String positionUrl;       //电子签名网页地址
    private String loanAgreementName; //电子签名的名称
    /**
     * Stays null until the refresh listener reports an amount while isFlushTerm is 1; the retry
     * link under the term resends this value.
     */
    private String moneyValue;        //最近一次选择的金额


    @SuppressWarnings("rawtypes")
    Context context = this;
    /**
     * Derived in applyTermInfo from termUnit and appended to every picker label, including labels
     * rebuilt by requestTermByMoney.
     */
    String unitLabel;
    /**
     * Kept parallel to termLabels: picker row i shows termLabels[i], and onOptionsSelect maps it
     * back to termOptions[i] for display and submission. Both are rebuilt together whenever the
     * option string changes.
     */
    String[] termOptions;
    ArrayList<String> termLabels = new ArrayList<>();
    OptionsPickerView termPicker;
    /**
     * Read from the launching Intent with a default of 0. They are forwarded unchanged to
     * BindBankActivity, and needBandCard == 3 selects that route after the final submit.
     */
    private int orderId, xdId, needBandCard;
    private ArrayList<AuthBank> authBanks;
    /**
     * Defaults to -1 when the extra is absent and is only passed through to BindBankActivity.
     */
    private int bindType;

    @Override
    public void loadIntentExtras() {
        super.loadIntentExtras();
        Intent i = getIntent();
        orderId = i.getIntExtra("order_id", 0);
        xdId = i.getIntExtra("xd_id", 0);
        needBandCard = i.getIntExtra("need_bandcard", 0);
        bindType = i.getIntExtra("bind_type", -1);

        // Unchecked cast of the serializable "list" extra. It is null when the extra is missing
        // and is passed on as-is to BindBankActivity.
        authBanks = (ArrayList<AuthBank>) i.getSerializableExtra("list");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_money_term;
    }


    @Override
    public void initViews() {
        backIcon = (ImageView) this.findViewById(R.id.title_back_iv);
        rightIcon = (ImageView) this.findViewById(R.id.title_right_iv);
        titleText = (TextView) this.findViewById(R.id.title_tv);
        moneyText = (TextView) this.findViewById(R.id.tv_money);
        termText = (TextView) this.findViewById(R.id.tv_term);
        unitText = (TextView) this.findViewById(R.id.tv_unit);
        termHintText = (TextView) this.findViewById(R.id.tv_term_hint);
        rightArrow = (ImageView) this.findViewById(R.id.iv_right_arrow);
        seekBar = (RangeBar) this.findViewById(R.id.seek_bar);
        confirmButton = (Button) this.findViewById(R.id.btn);
        termLayout = (LinearLayout) this.findViewById(R.id.ll_term);
        signLayout = (LinearLayout) this.findViewById(R.id.ll_sign);
        termHintLayout = (LinearLayout) this.findViewById(R.id.ll_term_hint);

        protocolCheckBox = (CheckBox) this.findViewById(R.id.cb_protocol);
        signText = (TextView) this.findViewById(R.id.tv_sign);


        // setFlags replaces the whole paint flag set, so anti-aliasing is switched back on
        // afterwards for signText. The underlines mark both texts as tappable links.
        signText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        signText.getPaint().setAntiAlias(true);
        termHintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    @Override
    public void setListeners() {
        confirmButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        termLayout.setOnClickListener(this);
        signText.setOnClickListener(this);
        termHintText.setOnClickListener(this);
        // The first listener copies every amount the bar reports into moneyText, and that text is
        // what submitOrder sends as money. The second listener acts only when the server set
        // isFlushTerm to 1: it remembers the amount and refetches the terms allowed for it.
        seekBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChanged(String text) {
                moneyText.setText(text);
            }
        });
        seekBar.setRefreshListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChanged(String text) {
                if (isFlushTerm == 1) {
                    moneyValue = text;//重新记录当前金额
                    requestTermByMoney(text);
                }
            }
        });
    }

    @Override
    public void initData() {
        titleText.setText("确认借款金额及期限");

        // Created once and reused on every tap of the term row; selections come back through
        // onOptionsSelect.
        termPicker = new OptionsPickerView(this);
        termPicker.setCancelable(true);
        termPicker.setOnOptionsSelectListener(this);

    }

    /**
     * Runs on every resume, including the first one, so the server rules are re-applied after
     * returning from another screen. Re-applying also resets the term text to the first option, or
     * to the approved term when the term is fixed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestTermInfo();
    }


    /***
     * 获取借款额度和期限的信息
     */
    @SuppressWarnings("rawtypes")
    private void requestTermInfo() {
        // The uid and order id are encrypted with the sign key by addEncryptedData before the
        // request is queued.
        Map params = new HashMap();
        params.put("uid", NetConstantParams.getUid(context));
        params.put("id", orderId + "");

        PostRequest request = new PostRequest<>(NetConstantParams.orderConclusionUrl + NetConstantParams.buildAuthQuery(context), String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                handleResponse(response);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
            }

            @SuppressWarnings("unused")
            public void handleResponse(String response) {
                LoadingDialog.dismiss();

            /*
              *
			  *{rs_code:"1000",rs_msg:"",details:""}
			  */

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");
                    // optInt returns 0 when rs_code is missing or not numeric, so such a reply
                    // falls to the toast branch, as does code 1000 with an empty details field.
                    if (rs_code == 1000 && !"".equals(details)) {
                        // The details field is decrypted with the same sign key that encrypted the
                        // request params.
                        String dataResult = AESUtil.getInstance().decrypt(NetConstantParams.getSignKey(context), details);
                        System.out.println("ConfirmMoneyTermActivity***********" + dataResult);
                        JSONObject jsonObject2 = new JSONObject(dataResult);
                        conclusion = jsonObject2.optInt("conclusion");
                        termUnit = jsonObject2.optInt("term_unit");
                        // Missing integer fields read as 0, so an absent amount_type or term_type
                        // means a fixed amount or term. A missing approval_amount reads as NaN
                        // through optDouble.
                        amountType = jsonObject2.optInt("amount_type");
                        termType = jsonObject2.optInt("term_type");
                        approvalAmount = jsonObject2.optDouble("approval_amount");
                        approvalTerm = jsonObject2.optInt("approval_term");

                        minLoanAmount = jsonObject2.optInt("min_loan_amount");
                        maxLoanAmount = jsonObject2.optInt("max_loan_amount");
                        rangeAmount = jsonObject2.optInt("range_amount");
                        isFlushTerm = jsonObject2.optInt("is_flush_term");
                        loanTermOption = jsonObject2.optString("loan_term_option");
                        positionUrl = jsonObject2.optString("position_url");
                        loanAgreementName = jsonObject2.optString("loan_agreement_name");

                        // Runs only after every field above is stored, because it reads them all
                        // to configure the views.
                        applyTermInfo();
                    } else {
                        showToast(rs_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        LoadingDialog.show(context, false);
        request.setParseJson(false);
        request.addEncryptedData(NetConstantParams.getSignKey(context), params);
        VolleyManager.addRequest(request, null);

    }


    /***
     * 设置借款金额和期限  及 是否签名显示
     */
    private void applyTermInfo() {
        // An empty agreement URL hides the whole sign row, and onClick then skips the checkbox
        // check.
        if (TextUtils.isEmpty(positionUrl)) {
            signLayout.setVisibility(View.GONE);
        } else {
            signLayout.setVisibility(View.VISIBLE);
            signText.setText(loanAgreementName);
        }


        // A fixed amount is shown as the double's string form, for example 5000.0 displays
        // "5000.0", and that exact text is submitted. Otherwise moneyText is left for the range
        // listener to fill.
        if (amountType == 0) {             //表示金额不变
            moneyText.setText(approvalAmount + "");
            seekBar.setCanMove(false, R.mipmap.basic_slide_icon_lock);       //设置为不可移动

        } else {
            seekBar.setThumbImage(R.mipmap.plan_slide_button);
            seekBar.setRange(null, minLoanAmount, maxLoanAmount, rangeAmount, -1);     //设置为可移动

        }


        // Only 1 means days; any other value, including a missing 0, is treated as months.
        if (termUnit == 1) {
            unitLabel = "天";

        } else {
            unitLabel = "个月";

        }
        unitText.setText(unitLabel);


        // With a fixed term the row cannot open the picker and the arrow is hidden. The unit text
        // gets a 40dp right margin in place of the arrow, and the approved term is shown.
        if (termType == 0) {               //表示期限不变
            termLayout.setClickable(false);
            rightArrow.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, PhoneUtil.dip2px(context, 40f), 0);
            unitText.setLayoutParams(params);
            termText.setText(approvalTerm + "");


        } else {
            termLayout.setClickable(true);
            rightArrow.setVisibility(View.VISIBLE);

            // Example: "3,6,12" with months gives termOptions [3, 6, 12] and labels "3个月", "6个月",
            // "12个月", and the term text starts at "3".
            termOptions = loanTermOption.split(",");
            termLabels.clear();

            for (String string : termOptions) {
                termLabels.add(string + unitLabel);
            }
            termText.setText(termOptions[0] + "");

        }


    }

    /**
     * 获取可用借款期限列表
     *
     * @param money
     */
    private void requestTermByMoney(String money) {
        // xd_id goes in as an int while order_id and money go in as strings, all encrypted with
        // the sign key like the other requests.
        Map params = new HashMap();
        params.put("xd_id", xdId);
        params.put("order_id", orderId + "");
        params.put("money", money + "");


        PostRequest request = new PostRequest<>(NetConstantParams.termByMoneyUrl + NetConstantParams.buildAuthQuery(context), String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                handleResponse(response);
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure shows the hint row; tapping its link calls this method again
                // with the remembered moneyValue.
                termHintLayout.setVisibility(View.VISIBLE);

                LoadingDialog.dismiss();


            }

            @SuppressWarnings("unused")
            public void handleResponse(String response) {
                LoadingDialog.dismiss();


            /*
              *
			  *{rs_code:"1000",rs_msg:"",details:""}
			  *
			  * param : xd_id   int
			  *         order_id int 订单id
			  *         money  string  重新选择的金额
			  *
			  */

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");
                    if (rs_code == 1000 && !"".equals(details)) {
                        String dataResult = AESUtil.getInstance().decrypt(NetConstantParams.getSignKey(context), details);

                        JSONObject jsonObject2 = new JSONObject(dataResult);


                        // The new option string replaces the old one, so the picker immediately
                        // offers only the terms valid for the chosen amount.
                        loanTermOption = jsonObject2.optString("loan_term_option");
                        String defaultPeriod = jsonObject2.optString("defaultPeriod");


                        termOptions = loanTermOption.split(",");
                        termLabels.clear();

                        for (String string : termOptions) {
                            termLabels.add(string + unitLabel);
                        }


                        // The server's defaultPeriod is shown rather than the first option, and it
                        // is what gets submitted unless the user picks again.
                        termText.setText(defaultPeriod);

                        // The retry hint is hidden only after a successful refresh.
                        termHintLayout.setVisibility(View.GONE);


                    } else {
                        showToast(rs_msg);
                        // A rejected refresh shows both the server message and the retry hint; the
                        // previous term list stays in place.
                        termHintLayout.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        LoadingDialog.show(context, false);
        request.setParseJson(false);
        request.addEncryptedData(NetConstantParams.getSignKey(context), params);
        VolleyManager.addRequest(request, null);

    }


    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // The agreement checkbox is enforced only when an agreement URL exists, and the
                // message names the agreement shown in signText.
                if (!TextUtils.isEmpty(positionUrl)) {
                    if (!protocolCheckBox.isChecked()) {
                        showToast("请同意" + signText.getText());
                        return;
                    }

                }

                // Type 0 is the preview submit. The final submit with type 1 happens only through
                // the popup's onConfirm callback.
                submitOrder(0);
                break;
            case R.id.ll_term:
                showTermPicker();
                break;
            case R.id.tv_term_hint:

                // Resends the amount last reported by the refresh listener, which is null if none
                // has arrived yet.
                requestTermByMoney(moneyValue);
                break;
            case R.id.tv_sign:
                Intent intent = new Intent(this, CommonWebviewUtilActivity.class);
                intent.putExtra("title", "");
                // The agreement page is opened with a ref query parameter taken from RefConfig and
                // an empty title.
                intent.putExtra("url", positionUrl + "?ref=" + RefConfig.getRefByPackage("com.xiao.zs"));
                startActivity(intent);
                break;
            case R.id.title_back_iv:
                finish();
                break;
            default:
                break;
        }

    }


    /**
     * 提交借款金额和期限
     */
    @SuppressWarnings("rawtypes")
    private void submitOrder(final int type) {
        // The money and term values are read from the displayed texts, so whatever the user
        // currently sees is what the server receives.
        Map params = new HashMap();
        params.put("uid", NetConstantParams.getUid(context));
        params.put("id", orderId + "");
        params.put("money", moneyText.getText() + "");
        params.put("term", termText.getText() + "");
        params.put("type", type + "");

        PostRequest request = new PostRequest<>(NetConstantParams.apiSignUrl + NetConstantParams.buildAuthQuery(context), String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                handleResponse(response);
            }

            @Override
            public void onError(VolleyError error) {

                LoadingDialog.dismiss();

            }

			/*
             *
			  *{rs_code:"1000",rs_msg:"",details:""}
			  *
			  * param : id int 订单id
			  *
			  */

            @SuppressWarnings("unused")
            public void handleResponse(String response) {
                LoadingDialog.dismiss();


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");
                    // Unlike the other two handlers, success here needs only code 1000; an empty
                    // details field then fails during decryption and lands in the catch block.
                    if (rs_code == 1000) {
                        // For the preview, the decrypted interest and amount figures go into a
                        // popup anchored below R.id.ll. This activity is passed as its confirm
                        // callback.
                        if (type == 0) {
                            String dataResult = AESUtil.getInstance().decrypt(NetConstantParams.getSignKey(context), details);
                            System.out.println("ConfirmMoneyTermActivity*********" + dataResult);
                            JSONObject jsonObject2 = new JSONObject(dataResult);
                            int show_interest = jsonObject2.optInt("show_interest");
                            double loan_interest = jsonObject2.optDouble("loan_interest");
                            double receive_amount = jsonObject2.optDouble("receive_amount");
                            double pay_amount = jsonObject2.optDouble("pay_amount");
                            ConfirmMoneyTermSortPop pop = new ConfirmMoneyTermSortPop(context, show_interest, loan_interest, receive_amount, pay_amount, ConfirmMoneyTermActivity.this);
                            pop.showAsDropDown(findViewById(R.id.ll));
                        } else {
                            String dataResult = AESUtil.getInstance().decrypt(NetConstantParams.getSignKey(context), details);

                            JSONObject jsonObject2 = new JSONObject(dataResult);
                            String url = jsonObject2.optString("url");
                            // Final-submit routing comes in three cases. A non-empty url opens it
                            // in H5WebCommonActivity and closes this screen. needBandCard 3 opens
                            // bank binding with the order data while this screen stays open.
                            // Otherwise this screen closes along with any flow screens still held
                            // by MyApplication.
                            if (url != null && !url.equals("")) {
                                Intent intent = new Intent(context, H5WebCommonActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", "");
                                startActivity(intent);
                                finish();
                            } else if (needBandCard == 3) {
                                Intent intent = new Intent();
                                intent.setClass(context, BindBankActivity.class);
                                intent.putExtra("order_id", orderId);
                                intent.putExtra("xd_id", xdId);
                                intent.putExtra("bind_type", bindType);
                                intent.putExtra("list", authBanks);
                                startActivity(intent);

                            } else {
                                finish();
                                // Each stored activity reference is checked for null before
                                // finishing, because only the screens actually visited in this
                                // flow are held.
                                if (MyApplication.getInstance().bindBankInfoActivity != null) {
                                    MyApplication.getInstance().bindBankInfoActivity.finish();
                                }
                                if (MyApplication.getInstance().bindBankActivity != null) {
                                    MyApplication.getInstance().bindBankActivity.finish();
                                }
                                if (MyApplication.getInstance().loanInfoFillActivity != null) {
                                    MyApplication.getInstance().loanInfoFillActivity.finish();
                                }
                                if (MyApplication.getInstance().dynamicFormActivity != null) {
                                    MyApplication.getInstance().dynamicFormActivity.finish();
                                }
                            }


                        }
                    } else {              //有异常提示


                        showToast(rs_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        LoadingDialog.show(context, false);
        request.setParseJson(false);
        request.addEncryptedData(NetConstantParams.getSignKey(context), params);
        VolleyManager.addRequest(request, null);
    }


    /***
     * 二次确认回调
     */
    @Override
    public void onConfirm() {
        submitOrder(1);
    }


    /**
     * The picker shows the current termLabels, so it reflects the latest list fetched by
     * requestTermInfo or requestTermByMoney.
     */
    private void showTermPicker() {
        termPicker.show();
        termPicker.setTitle("借款期限");
        termPicker.setPicker(termLabels);
        termPicker.setCyclic(false);
    }

    /**
     * Only the first column is used; option1 indexes termOptions, which is in the same order as
     * termLabels.
     */
    @Override
    public void onOptionsSelect(int option1, int option2, int option3) {
        termText.setText(termOptions[option1]);
    }


    /**
     * Back first closes an open term picker, and a second back closes the screen. The method
     * returns false for every key, including back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (termPicker.isShowing()) {
                termPicker.dismiss();
            } else {
                finish();
            }
        }
        return false;
    }
}
