/*
 * Shows one loan order's details and lets the user act on it according to the order's status. On
 * every resume, loadOrderDetail posts a signed request and decrypts the reply into orderDetail. It
 * then fills a four-row list, and showStatus and showButtons choose the status text, icon and
 * button labels from is_monitor, is_h5 and r_status. onClick branches on the same three values to
 * log an analytics event and then opens a form, repayment, H5 or SDK screen, or asks whether the
 * loan is repaid and posts a status change that reloads the details. The signed requests share
 * auth fields that the latest loadOrderDetail or changeOrderStatus call sets, and requestActionUrl
 * reuses them without recomputing.
 */
package com.ixtetix.flashloan.main.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.adapter.OrderDetailAdapter;
import com.ixtetix.flashloan.main.bean.OrderDetail;
import com.ixtetix.flashloan.main.bean.PartnerCondition;
import com.ixtetix.flashloan.main.utils.InformationUtil;
import com.ixtetix.flashloan.mine.activity.MyLoanActivity;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.TimestampUtils;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.daldetec.loan.PPDLoanAgent;
import com.tendcloud.tenddata.TCAgent;
import com.galsanex.gfdagent.sdk.GFDAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新订单详情
 */
public class NewOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = NewOrderDetailsActivity.class.getSimpleName();
    /**
     * Holds the activity itself, so the anonymous listener and dialog classes below can pass it
     * wherever a Context is needed.
     */
    private Context context = this;
    private ImageView backButton, rightButton, institutionIcon;
    private TextView titleText, orderTipText, statusText;
    private Button firstButton, secondButton;
    private ListView listView;

    /**
     * The latest decrypted order, replaced on each successful detail load and null before the
     * first one. showStatus, showButtons and every button branch in onClick read it, so clicks
     * depend on a detail response having arrived.
     */
    private OrderDetail orderDetail;
    private String userId;
    /**
     * Order id from the "id" extra; sent as "id" in every request and handed to the H5 repayment
     * screen as "order_id".
     */
    private int orderId;
    /**
     * From the "xd_id" extra; forms the first half of every analytics value, loanId_bankName, and
     * is passed on to the dynamic form screen.
     */
    private int loanId;
    /**
     * Chooses where back navigation goes: 1 reopens MainActivity, 2 only finishes, and any other
     * value checks the saved current fragment.
     */
    private int sourceType;
    /**
     * Set on each detail load from the bank name. Until then Java string concatenation writes it
     * as "null" in event values such as "42_null".
     */
    private String bankName;   // 机构名称

    /**
     * aesKey, signSource, deviceId, authCode and requestTime are overwritten by each
     * loadOrderDetail and changeOrderStatus call. requestActionUrl reads them as the last such
     * call left them, and response handlers decrypt with aesKey as it stands when the reply
     * arrives.
     */
    private String aesKey;    // aes加密秘钥
    private String signSource; // 签名源串
    private String deviceId;  // 设备号
    private String authCode;  // auth_code
    /**
     * Seconds since the epoch, not milliseconds. The same value is hashed into the auth code and
     * sent as auth_tms, which pairs the code with its timestamp.
     */
    private long requestTime; // 请求时间戳

    @Override
    public void initVariables() {
        super.initVariables();
        // Read once at creation; every later request sends this cached uid both in the query
        // string and as the "uid" body parameter.
        userId = NetConstantParams.getUid(context);
        Intent intent = getIntent();
        // A missing extra yields 0 for each of these three ints, so a screen started without a
        // source falls to the default back-navigation branch.
        orderId = intent.getIntExtra("id", 0);
        loanId = intent.getIntExtra("xd_id", 0);
        sourceType = intent.getIntExtra("source", 0);
        Log.e("uid+id =", userId + "==" + orderId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activty_new_order_details;
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        orderTipText = (TextView) findViewById(R.id.tv_order_tip);
        statusText = (TextView) findViewById(R.id.tv_status);
        rightButton = (ImageView) findViewById(R.id.title_right_iv);
        firstButton = (Button) findViewById(R.id.btn_one);
        secondButton = (Button) findViewById(R.id.btn_two);
        institutionIcon = (ImageView) findViewById(R.id.institution_icon_iv);
        listView = (ListView) findViewById(R.id.listview);
        // Empty ViewStub header and footer views wrap the detail rows; a ViewStub takes no space
        // until inflated, and nothing here ever inflates them.
        listView.addHeaderView(new ViewStub(this));
        listView.addFooterView(new ViewStub(this));
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Registering this instance on the application object lets the back handlers finish the
        // screen through MyApplication, together with the loan flow and result screens. A newer
        // instance overwrites the reference.
        MyApplication.getInstance().newOrderDetailsActivity = this;
        titleText.setTextColor(getResources().getColor(R.color.font_important_color));
        titleText.setText("借款详情");
        backButton.setImageResource(R.mipmap.back_icon_black);
        InformationUtil.fetchOptions(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only at creation, means the status and buttons are
        // redrawn from the server after the user returns from a repayment, form or H5 screen.
        loadOrderDetail();
    }

    /**
     * 改变贷款订单状态
     * @param st 贷款状态
     */
    private void changeOrderStatus(final int st) {
        // Signs the request: the source string is the seconds timestamp followed by the auth key.
        // For example, time 1000 and key "k" give "1000k", and the auth code is cut from that
        // string's MD5.
        requestTime = System.currentTimeMillis() / 1000;
        aesKey = NetConstantParams.getAuthKey(this);
        signSource = requestTime + aesKey;
        deviceId = NetConstantParams.getDeviceId(this);
        authCode = "";
        try {
            // Keeps characters 8 to 23 of the digest string, 16 characters in all. If hashing
            // throws, authCode stays empty and the request still goes out with an empty auth
            // value.
            authCode = MD5Util.getMD5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // authCode is appended straight onto the URL constant, followed by the timestamp, device
        // id and uid as query parameters.
        String url = NetConstantParams.CHANGE_ORDER_STATUS_URL + authCode + "&auth_tms=" + requestTime + "&auth_did=" + deviceId + "&auth_uid=" + userId;
        Map<String, String> map = new HashMap<>();
        map.put("uid", userId);
        map.put("id", "" + orderId);
        // st is the target status; the only caller is the "已还清" dialog button, which passes 11.
        map.put("st", "" + st);

        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener(){
            @Override
            public void onSuccess(Object o) {
                handleChangeResponse((String) o);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // On a network error only the loading dialog is closed; the screen keeps its
                // current contents and no message is shown.
                LoadingDialog.dismissLoading();
            }

            public void handleChangeResponse(String result) {
                LoadingDialog.dismissLoading();
                System.out.println(TAG + "***********" + result);

                try{
                    JSONObject jsonObject = new JSONObject(result);
                    System.out.println(TAG + "改变贷款订单状态***********" + jsonObject.toString());
                    int rsCode = jsonObject.optInt("rs_code");
                    jsonObject.optString("details");

                    // Code 1000 triggers a full reload so status and buttons redraw from the
                    // server's new state. 4002 asks the user to withdraw first, and any other code
                    // is dropped silently.
                    if (rsCode == 1000) {
                        loadOrderDetail();
                    } else if (rsCode == 4002) {
                        showToast("请先提现");
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setNeedCache(false);
        request.setParams(aesKey, map);
        // The dialog is raised before the request is queued, so the dismiss on the success and
        // error paths always finds one open.
        LoadingDialog.showLoading(context, false);
        VolleyManager.addRequest(request, null);
    }

    /**
     * 获取用户贷款详情
     */
    private void loadOrderDetail() {
        // Same signing as changeOrderStatus. Recomputing here also refreshes the shared auth
        // fields that requestActionUrl later reuses when the confirm-receipt button is pressed.
        requestTime = System.currentTimeMillis() / 1000;
        aesKey = NetConstantParams.getAuthKey(this);
        signSource = requestTime + aesKey;
        deviceId = NetConstantParams.getDeviceId(this);
        authCode = "";
        try {
            authCode = MD5Util.getMD5(signSource).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = NetConstantParams.ORDER_DETAIL_URL + authCode + "&auth_tms=" + requestTime + "&auth_did=" + deviceId + "&auth_uid=" + userId;
        Map<String, String> map = new HashMap<>();
        map.put("uid", userId);
        // Only uid and order id are sent; the decrypted reply carries every field the list, status
        // and button logic read.
        map.put("id", "" + orderId);

        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener(){
            @Override
            public void onSuccess(Object o) {
                handleDetailResponse((String) o);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismissLoading();
            }

            public void handleDetailResponse(String result) {
                LoadingDialog.dismissLoading();

                try{
                    JSONObject jsonObject = new JSONObject(result);
                    System.out.println(TAG + "***********" + jsonObject.toString());
                    int rsCode = jsonObject.optInt("rs_code");
                    String rsMsg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");

                    // Details are decrypted only on code 1000 with a non-empty payload. Code 1000
                    // with empty details falls to the else branch and toasts rs_msg, which may
                    // itself be empty.
                    if (rsCode == 1000 && !"".equals(details)) {
                        AESUtil aesUtil = AESUtil.getInstance();
                        // Decrypts with the current aesKey field, which is the key this request
                        // was signed with unless another signed request ran in between.
                        String plain = aesUtil.decrypt(aesKey, details);
                        System.out.println(TAG + "***********" + plain);

                        Gson gson = new Gson();
                        // Gson maps the decrypted JSON onto OrderDetail. A null bank object would
                        // make the getBank() calls below throw, and that exception is caught at
                        // the end of this handler.
                        orderDetail = gson.fromJson(plain, OrderDetail.class);

                        List<PartnerCondition> list = new ArrayList<>();
                        new PartnerCondition();

                        PartnerCondition condition0 = new PartnerCondition();
                        condition0.setTitle("借款时间");
                        // created_at must be a numeric string of seconds or milliseconds that
                        // TimestampUtils accepts. Long.parseLong throws on anything else, which
                        // skips the rest of this block and leaves the list, status and buttons as
                        // they were.
                        condition0.setContent(TimestampUtils.formatDateTime(Long.parseLong(orderDetail.getCreated_at())));
                        list.add(condition0);

                        PartnerCondition condition11 = new PartnerCondition();
                        condition11.setTitle("产品名称");
                        condition11.setContent(orderDetail.getBank().getName());
                        // Cached for analytics values and for the title of the H5 screens opened
                        // later.
                        bankName = orderDetail.getBank().getName();
                        list.add(condition11);

                        PartnerCondition condition1 = new PartnerCondition();
                        condition1.setTitle("借款金额");
                        // A money of 0 shows 暂无 (none yet) instead of "0元"; 5000 shows "5000元".
                        condition1.setContent((orderDetail.getMoney() == 0 ? "暂无" :  orderDetail.getMoney() + "元"));
                        list.add(condition1);

                        PartnerCondition condition2 = new PartnerCondition();
                        condition2.setTitle("借款期限");
                        // Term choice: months win when positive, else days. Month 3 with loanday
                        // 90 gives "3个月", month 0 with loanday 14 gives "14天", and both zero give
                        // 暂无.
                        if (orderDetail.getMonth() == 0 && orderDetail.getLoanday() == 0) {
                            condition2.setContent("暂无");
                        } else {
                            condition2.setContent((orderDetail.getMonth() > 0 ? orderDetail.getMonth() + "个月" : orderDetail.getLoanday() + "天"));
                        }
                        list.add(condition2);

                        // A new adapter is built on each load, so a reload replaces the rows
                        // instead of appending to them.
                        OrderDetailAdapter adapter = new OrderDetailAdapter(context, list);
                        listView.setAdapter(adapter);

                        // Both views are redrawn from the same freshly decoded order, after the
                        // list rows are in place.
                        showStatus(orderDetail);
                        showButtons(orderDetail);
                    } else {
                        showToast(rsMsg);
                    }
                }catch (Exception e) {
                    // Any parse, decrypt or null error ends here with only a stack trace; the
                    // screen keeps its previous content.
                    e.printStackTrace();
                }
            }
        });
        // Here the dialog is shown before the params are set; either order works because nothing
        // is sent until addRequest.
        LoadingDialog.showLoading(context, false);
        request.setNeedCache(false);
        request.setParams(aesKey, map);
        VolleyManager.addRequest(request, null);
    }

    /**
     * Picks the status text and icon. is_monitor 1, a monitored institution screen, has a nested
     * H5 case (is_h5 2) that handles r_status 12, 13, 6, 2, 1 and 9 and then returns. An H5 status
     * outside those, such as 8, leaves the text and icon as the layout or a previous load set
     * them.
     */
    private void showStatus(OrderDetail orderDetail) {
        if (orderDetail.getIs_monitor() == 1) {  // 机构界面监控
            if (orderDetail.getIs_h5() == 2) {  // H5借款
                if (orderDetail.getR_status() == 12){  // 认证失败
                    statusText.setText("由于网络或服务器原因，认证失败请重试~");
                    institutionIcon.setImageResource(R.mipmap.loan_signal_icon);
                } else if (orderDetail.getR_status() == 13){  // 人数过多
                    statusText.setText("由于借款人数过多，提交失败，再次提交我们会将您排到最前");
                    institutionIcon.setImageResource(R.mipmap.loan_queues_icon);
                } else if (orderDetail.getR_status() == 6) { // 待还款
                    statusText.setText("守护信用，请按时还款");
                    institutionIcon.setImageResource(R.mipmap.icon_pay);
                } else if (orderDetail.getR_status() == 2) { // 待打款
                    statusText.setText("恭喜，您的借款已审核通过，需您确认后机构才放款");
                    institutionIcon.setImageResource(R.mipmap.loan_success_icon);
                } else if (orderDetail.getR_status() == 1) { // 审核中
                    statusText.setText("借款审核中，请稍后...");
                    institutionIcon.setImageResource(R.mipmap.icon_sh);
                } else if (orderDetail.getR_status() == 9) { // 未通过
                    statusText.setText("抱歉借款审核未通过");
                    institutionIcon.setImageResource(R.mipmap.icon_not_pass);
                }

                // Returning keeps H5 orders out of the generic monitored branch below, whose final
                // else would label them with the on-time repayment message.
                return;
            }

            // Monitored non-H5 orders: every r_status other than 1, 9 and 8 falls through to the
            // repayment message, so 6 and 2 look the same here.
            if (orderDetail.getR_status() == 1) { // 审核中
                statusText.setText("借款审核中，请稍后...");
                institutionIcon.setImageResource(R.mipmap.icon_sh);
            } else if (orderDetail.getR_status() == 9) { // 未通过
                statusText.setText("抱歉借款审核未通过");
                institutionIcon.setImageResource(R.mipmap.icon_not_pass);
            } else if (orderDetail.getR_status() == 8)  {
                statusText.setText("真棒，您的借款已全部还清");
                institutionIcon.setImageResource(R.mipmap.icon_hq);
            } else {
                statusText.setText("守护信用，请按时还款");
                institutionIcon.setImageResource(R.mipmap.icon_pay);
            }
        } else {  // 机构界面不监控

            // Any is_monitor other than 1 lands in this branch. Status 1 says no review progress
            // is available for the institution, since nothing is monitored.
            if (orderDetail.getR_status() == 1) { // 审核中
                statusText.setText("暂未查询到该机构审核进度");
                institutionIcon.setImageResource(R.mipmap.icon_jg);
            } else if (orderDetail.getR_status() == 8)  {
                statusText.setText("真棒，您的欠款已全部还清");
                institutionIcon.setImageResource(R.mipmap.icon_hq);
            } else if (orderDetail.getR_status() == 9) { // 未通过
                statusText.setText("抱歉借款审核未通过");
                institutionIcon.setImageResource(R.mipmap.icon_not_pass);
            } else {
                statusText.setText("守护信用，请按时还款");
                institutionIcon.setImageResource(R.mipmap.icon_pay);
            }
        }
    }

    private void showButtons(OrderDetail orderDetail) {
       // The call button appears only when the bank has a contact number, and its click handler
       // dials that same number.
       if (TextUtils.isEmpty(orderDetail.getBank().getContact_tel())) {
           rightButton.setVisibility(View.GONE);
       } else {
           rightButton.setVisibility(View.VISIBLE);
       }

        // Mirrors the tree in showStatus. For example, monitored, non-H5 and r_status 6 reach the
        // final else, which shows the tip hidden plus "现在就还" and "我已还清".
        if (orderDetail.getIs_monitor() == 1) {  // 机构界面监控
            if (orderDetail.getIs_h5() == 2) { // h5借款
                // H5 defaults come first: first button shown, tip and second button hidden. Each
                // status below changes only what differs. Where a status sets no label, as 9 does,
                // the text stays as the layout or the previous load left it.
                firstButton.setVisibility(View.VISIBLE);
                orderTipText.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                if (orderDetail.getR_status() == 1) { // 审核中
                    firstButton.setVisibility(View.GONE);
                } else if (orderDetail.getR_status() == 12) {
                    firstButton.setText("重新认证");
                } else if (orderDetail.getR_status() == 13) {
                    firstButton.setText("重新提交");
                } else if (orderDetail.getR_status() == 6) {  // 待还款
                    // whether_pay 1 offers immediate repayment and 2 hides the button. Any other
                    // value leaves it visible with its earlier label.
                    if (orderDetail.getWhether_pay() == 1) {
                        firstButton.setText("现在就还");
                    }  else if (orderDetail.getWhether_pay() == 2) {
                        firstButton.setVisibility(View.GONE);
                    }
                } else if (orderDetail.getR_status() == 2) {
                    firstButton.setText("确认收款");
                }  else if (orderDetail.getR_status() == 9) {  // 未通过
                    firstButton.setVisibility(View.VISIBLE);
                    secondButton.setVisibility(View.VISIBLE);
                }

                // Stops H5 orders from reaching the non-H5 monitored branches below.
                return;
            }

            if (orderDetail.getR_status() == 1) {  // 审核中
                orderTipText.setVisibility(View.GONE);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText("产品详情");
                secondButton.setVisibility(View.GONE);

                if (orderDetail.getIs_h5() == 2) {
                    firstButton.setVisibility(View.GONE);
                }
            }  else if (orderDetail.getR_status() == 8) {  // 借款已还清
                orderTipText.setVisibility(View.GONE);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText("产品详情");
                secondButton.setVisibility(View.GONE);
            } else if (orderDetail.getR_status() == 9) {  // 未通过
                orderTipText.setVisibility(View.VISIBLE);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText("试试别的口子");
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText("去完善资料");
            } else {
                orderTipText.setVisibility(View.GONE);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText("现在就还");
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText("我已还清");
            }
        }  else {  // 机构界面不监控

            // Unmonitored orders under review get self-query and paid-off buttons, since no
            // progress can be shown.
            if (orderDetail.getR_status() == 1) {  // 审核中
                orderTipText.setVisibility(View.GONE);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText("自助查询");
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText("我已还清");
            } else if (orderDetail.getR_status() == 8) {  // 借款已还清
                orderTipText.setVisibility(View.GONE);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText("产品详情");
                secondButton.setVisibility(View.GONE);
            } else if (orderDetail.getR_status() == 9) {  // 未通过
                orderTipText.setVisibility(View.VISIBLE);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText("试试别的口子");
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText("去完善资料");
            } else if (orderDetail.getR_status() == 6) {  // 待还款
                orderTipText.setVisibility(View.GONE);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText("现在就还");
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText("我已还清");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity, but finish only marks it for closing, so
        // the navigation below still runs. The final finish() covers every branch.
        super.onBackPressed();
        if (sourceType == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            // indexFragment is stored through SPUtil rather than passed in the intent, so
            // MainActivity gets no extra from this screen.
            SPUtil.put(this, "indexFragment", 3, 4);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (sourceType == 2) {
            finish();
        } else {
            // For other sources: if the saved current fragment is meFragment and MyLoanActivity is
            // still running, the loan flow, result and registered detail screens are finished so
            // it comes back to the front. Otherwise MyLoanActivity is started fresh.
            if (SPUtil.getString(this, "currentFragment", "", 4).equals("meFragment")) {
                if (MyApplication.isActivityRunning(MyLoanActivity.class)) {
                    // Each reference on MyApplication may be null; only the screens that are
                    // non-null get finished.
                    if (MyApplication.getInstance().loanFlowActivity != null) MyApplication.getInstance().loanFlowActivity.finish();
                    if (MyApplication.getInstance().loanResultActivity != null) MyApplication.getInstance().loanResultActivity.finish();
                    if (MyApplication.getInstance().newOrderDetailsActivity != null) MyApplication.getInstance().newOrderDetailsActivity.finish();
                } else {
                    startActivity(new Intent(this, MyLoanActivity.class));
                    finish();
                }
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                SPUtil.put(this, "indexFragment", 3, 4);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        finish();
    }

    /**
     * One map per analytics event, kept as fields and reused. Each click overwrites the same key
     * with loanId_bankName, so a map holds at most the last value per key.
     */
    HashMap<String, String> backEvents = new HashMap<>();
    HashMap<String, String> productEvents = new HashMap<>();
    HashMap<String, String> tryOtherEvents = new HashMap<>();
    HashMap<String, String> perfectDataEvents = new HashMap<>();
    HashMap<String, String> repayNowEvents = new HashMap<>();
    HashMap<String, String> selfQueryEvents = new HashMap<>();
    HashMap<String, String> repaidEvents = new HashMap<>(); // 我已还款
    HashMap<String, String> notRepaidEvents = new HashMap<>();
    HashMap<String, String> reauthEvents = new HashMap<>();
    HashMap<String, String> resubmitEvents = new HashMap<>(); // 重新提交
    HashMap<String, String> confirmReceiptEvents = new HashMap<>();
    HashMap<String, String> callEvents = new HashMap<>(); // 机构电话

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The two action buttons only log and navigate, and every path
        // except the payoff dialog leaves orderDetail untouched.
        switch (v.getId()) {
            case R.id.title_back_iv:
                // Repeats the onBackPressed navigation, but without calling super, and logs a back
                // event first.
                backEvents.put("借款详情返回", loanId + "_" +bankName);
                TCAgent.onEvent(this, "借款详情返回", "", backEvents);
                if (sourceType == 1) {
                    Intent intent = new Intent(this, MainActivity.class);
                    SPUtil.put(this, "indexFragment", 3, 4);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }  else if (sourceType == 2) {
                    finish();
                } else {
                    if (SPUtil.getString(this, "currentFragment", "", 4).equals("meFragment")) {
                        if (MyApplication.isActivityRunning(MyLoanActivity.class)) {
                            if (MyApplication.getInstance().loanFlowActivity != null) MyApplication.getInstance().loanFlowActivity.finish();
                            if (MyApplication.getInstance().loanResultActivity != null) MyApplication.getInstance().loanResultActivity.finish();
                            if (MyApplication.getInstance().newOrderDetailsActivity != null) MyApplication.getInstance().newOrderDetailsActivity.finish();
                        } else {
                            startActivity(new Intent(this, MyLoanActivity.class));
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(this, MainActivity.class);
                        SPUtil.put(this, "indexFragment", 3, 4);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

                finish();
                break;
            case R.id.title_right_iv:
                callEvents.put("借款详情", loanId + "_" + bankName);
                TCAgent.onEvent(this, "借款详情", "机构电话", callEvents);
                try {
                    // Dials directly only when CALL_PHONE is already granted. No runtime request
                    // is made here, so a denied permission only produces the toast.
                    int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) ;
                    if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                        // 有权限
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + orderDetail.getBank().getContact_tel()));
                        startActivity(intent);
                    } else if (checkPermission == PackageManager.PERMISSION_DENIED) {
                        // 没有权限
                        showToast("启动拨号程序失败，请检查设备并开放权限！");
                    }
                } catch (Exception e) {
                    // Any failure while building or starting the call intent gives the same toast
                    // as a denied permission.
                    e.printStackTrace();
                    showToast("启动拨号程序失败，请检查设备并开放权限！");
                }
                break;
            case R.id.btn_one :
                // is_monitor 1 and 2 are tested by separate ifs. Both cannot hold, so at most one
                // block runs, and any other is_monitor value does nothing on click.
                if (orderDetail.getIs_monitor() == 1) {
                    if (orderDetail.getIs_h5() == 2) { // h5借款
                        if (orderDetail.getR_status() == 12) { // 重新认证
                            reauthEvents.put("重新认证", loanId + "_" + bankName);
                            TCAgent.onEvent(this, "借款详情", "重新认证", reauthEvents);

                            // Statuses 12 and 13 open the same form with the same extras. ident
                            // "default_info" and authen_book are passed through unchanged, and
                            // only the logged event differs.
                            Intent intent = new Intent(this, DynamicFormActivity.class);
                            intent.putExtra("loanmoney", orderDetail.getMoney());
                            intent.putExtra("loanday", orderDetail.getLoanday());
                            intent.putExtra("xd_id", loanId);
                            intent.putExtra("institutionName", orderDetail.getBank().getName());
                            intent.putExtra("is_h5", orderDetail.getIs_h5());
                            intent.putExtra("authen_book", orderDetail.getAuthen_book());
                            intent.putExtra("ident", "default_info");
                            startActivity(intent);
                        } else if (orderDetail.getR_status() == 13) { // 重新提交
                            resubmitEvents.put("重新提交", loanId + "_" + bankName);
                            TCAgent.onEvent(this, "借款详情", "重新提交", resubmitEvents);

                            Intent intent = new Intent(this, DynamicFormActivity.class);
                            intent.putExtra("loanmoney", orderDetail.getMoney());
                            intent.putExtra("loanday", orderDetail.getLoanday());
                            intent.putExtra("xd_id", loanId);
                            intent.putExtra("institutionName", orderDetail.getBank().getName());
                            intent.putExtra("is_h5", orderDetail.getIs_h5());
                            intent.putExtra("authen_book", orderDetail.getAuthen_book());
                            intent.putExtra("ident", "default_info");
                            startActivity(intent);
                        } else  if (orderDetail.getR_status() == 6) { // 待还款
                            confirmReceiptEvents.put("确认收款", loanId + "_" +bankName);
                            TCAgent.onEvent(this, "借款详情", "确认收款", confirmReceiptEvents);
                            // Repayment channel: pay_type 1 or 2 opens the H5 repayment screen,
                            // and 3 launches an SDK chosen by which_form, 2 for PPDLoanAgent and 1
                            // for GFDAgent. The event is logged even when whether_pay is not 1 and
                            // nothing opens.
                            if (orderDetail.getWhether_pay() == 1) {
                                if (orderDetail.getPay_type() == 1 || orderDetail.getPay_type() == 2) { // 1、2: H5还款
                                    Intent intent = new Intent(this, H5RepaymentActivity.class);
                                    intent.putExtra("order_id", orderId);
                                    startActivity(intent);
                                } else if (orderDetail.getPay_type() == 3) { // 3: SDK还款
                                    if (orderDetail.getWhich_form() == 2) {  // 2： 拍拍贷
                                        PPDLoanAgent.getInstance().initLaunch(this);
                                    } else if (orderDetail.getWhich_form() == 1){   // 1： GFDAgent
                                        // The account id passed to GFDAgent is the "phone" value
                                        // saved through SPUtil, or an empty string if none was
                                        // saved.
                                        String accountId = SPUtil.getString(this, "phone", "", 3);
                                        GFDAgent.getInstance();
                                        GFDAgent.show(this, accountId);
                                    }
                                }
                            }
                        } else  if (orderDetail.getR_status() == 2) { // 待打款
                            // Type 3 asks for the withdraw page. requestActionUrl reuses the auth
                            // fields from the last detail load instead of signing again.
                            requestActionUrl(3);
                        }  else  if (orderDetail.getR_status() == 9) { // 未通过
                            // A rejected H5 order returns to MainActivity and closes this screen,
                            // which matches the label-less first button showButtons leaves visible
                            // for status 9.
                            Intent intent = new Intent(this, MainActivity.class);
                            SPUtil.put(this, "indexFragment", 3, 4);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }

                        return;
                    }

                    // Monitored non-H5 orders: statuses 1 and 8 open the product H5 page, and 9
                    // returns to the main screen. Every other status is logged as pay-now and
                    // opens the same product H5 page.
                    if (orderDetail.getR_status() == 1 || orderDetail.getR_status() == 8) { // 审核中 借款已还清
                        productEvents.put("产品详情", loanId + "_" + bankName);
                        TCAgent.onEvent(this, "借款详情", "产品详情", productEvents);

                        requestProductDetailUrl();
                    } else if (orderDetail.getR_status() == 9) {  // 未通过
                        tryOtherEvents.put("试试别的口子", loanId + "_" + bankName);
                        TCAgent.onEvent(this, "借款详情", "试试别的口子", tryOtherEvents);
                        Intent intent = new Intent(this, MainActivity.class);
                        SPUtil.put(this, "indexFragment", 3, 4);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        repayNowEvents.put("现在就还", loanId + "_" + bankName);
                        TCAgent.onEvent(this, "借款详情", "现在就还", repayNowEvents);
                        requestProductDetailUrl();
                    }
                }

                // Unmonitored orders act only on 8, 9, 1 and 6, the same statuses for which
                // showButtons sets labels.
                if (orderDetail.getIs_monitor() == 2) {
                    if (orderDetail.getR_status() == 8) {  // 借款已还清
                        productEvents.put("产品详情", loanId + "_" + bankName);
                        TCAgent.onEvent(this, "借款详情", "产品详情", productEvents);

                        requestProductDetailUrl();
                    } else if (orderDetail.getR_status() == 9) {  // 未通过
                        tryOtherEvents.put("试试别的口子", loanId + "_" + bankName);
                        TCAgent.onEvent(this, "借款详情", "试试别的口子", tryOtherEvents);
                        Intent intent = new Intent(this, MainActivity.class);
                        SPUtil.put(this, "indexFragment", 3, 4);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else if (orderDetail.getR_status() == 1) { //  审核中
                        selfQueryEvents.put("自助查询", loanId + "_" + bankName);
                        TCAgent.onEvent(this, "借款详情", "自助查询", selfQueryEvents);
                        requestProductDetailUrl();
                    } else if (orderDetail.getR_status() == 6) { //  待还款
                        repayNowEvents.put("现在就还", loanId + "_" + bankName);
                        TCAgent.onEvent(this, "借款详情", "现在就还", repayNowEvents);
                        requestProductDetailUrl();
                    }
                }
                break;
            case R.id.btn_two :
                if (orderDetail.getIs_monitor() == 1) {
                    if (orderDetail.getIs_h5() == 2) { // h5借款
                        if (orderDetail.getR_status() == 9) { // 未通过
                            Intent intent = new Intent(this, MyDataActivity.class);
                            startActivity(intent);
                        }

                        // For H5 orders only status 9 does anything on the second button, and
                        // nothing is logged.
                        return;
                    }

                    if (orderDetail.getR_status() == 9) {  // 未通过
                        perfectDataEvents.put("去完善资料", loanId + "_" + bankName);
                        TCAgent.onEvent(this, "借款详情", "去完善资料", perfectDataEvents);
                        Intent intent = new Intent(this, MyDataActivity.class);
                        startActivity(intent);
                    } else {
                        // 我已还清按钮
                        repaidEvents.put("我已还清", loanId + "_" + bankName);
                        TCAgent.onEvent(this, "借款详情", "我已还清", repaidEvents);
                        showPayOffDialog();
                    }
                }

                if (orderDetail.getIs_monitor() == 2) {
                    if (orderDetail.getR_status() == 9) {  // 未通过
                        perfectDataEvents.put("去完善资料", loanId + "_" + bankName);
                        TCAgent.onEvent(this, "借款详情", "去完善资料", perfectDataEvents);
                        Intent intent = new Intent(this, MyDataActivity.class);
                        startActivity(intent);
                    } else if (orderDetail.getR_status() == 1 || orderDetail.getR_status() == 6){
                        repaidEvents.put("我已还清", loanId + "_" + bankName);
                        TCAgent.onEvent(this, "借款详情", "我已还清", repaidEvents);
                        showPayOffDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 我已还清：有木有还清弹窗
     */
    private void showPayOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getResources().getString(R.string.pay_off));
        // The negative button only logs and closes; the order status is left untouched.
        builder.setNegativeButton("没有还清", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                notRepaidEvents.put("没有还清", loanId + "_" + bankName);
                TCAgent.onEvent(context, "借款详情是否还清", "没有还清", notRepaidEvents);
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("已还清", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirming logs the event, closes the dialog and posts status 11, whose success
                // response reloads the details.
                notRepaidEvents.put("已还清", loanId + "_" + bankName);
                TCAgent.onEvent(context, "借款详情是否还清", "已还清", notRepaidEvents);
                dialogInterface.dismiss();

                changeOrderStatus(11);
            }
        });
        builder.show();
    }

    /**
     * 某个机构的详情（H5地址）
     */
    private void requestProductDetailUrl() {

        // Signs with local variables instead of the shared fields, so this request leaves the auth
        // values that requestActionUrl reuses untouched. Its device id comes from getDeviceCode.
        long time = System.currentTimeMillis() / 1000;
        String key = NetConstantParams.getAuthKey(context);
        String source = time + key;
        String device_id = NetConstantParams.getDeviceCode(context);
        String auth = "";
        try {
            auth = MD5Util.getMD5(source).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url =  NetConstantParams.ORDER_H5_URL + auth + "&auth_tms=" + time + "&auth_did="
                + device_id + "&auth_uid=" + userId;
        Map<String, String> map = new HashMap<>();
        map.put("uid", userId);
        map.put("id", "" + orderId);
        // Type "1" asks the server for the institution's product page URL.
        map.put("type", "1");
        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object o) {
                handleH5UrlResponse((String) o);
            }
            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismissLoading();
                Log.e("getUrlNew ", volleyError.toString());
                // Any Volley error is shown as a no-network toast after the dialog closes.
                showToast("很抱歉，没有找到网络！");
            }

            public void handleH5UrlResponse(String result) {
                LoadingDialog.dismissLoading();
                System.out.println("getUrlNew" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int rs_code = object.optInt("rs_code");
                    String rs_msg = object.optString("rs_msg");
                    String details = object.optString("details");
                    if (rs_code == 1000) {
                        // key is effectively final, so the listener decrypts with exactly the key
                        // this request was signed with, whatever other requests do meanwhile.
                        String s = AESUtil.getInstance().decrypt(key, details);
                        Log.e("getUrlNew", s);
                        JSONObject js = new JSONObject(s);
                        String url = js.optString("url");
                        // Opens the H5 page titled with bankName. A reply without "url" passes an
                        // empty string, because optString returns "" for a missing key.
                        startActivity(new Intent(NewOrderDetailsActivity.this, OrderDetailsH5Activity.class).putExtra("name", bankName).putExtra("url", url));
                    } else {
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setNeedCache(false);
        request.setParams(key, map);
        LoadingDialog.showLoading(context, false);
        VolleyManager.addRequest(request, null);
    }

    /**
     * 获取H5地址
     * @param type 类型
     */
    private void requestActionUrl(final int type) {
        // Builds the URL from the shared authCode, requestTime and deviceId left by the last
        // loadOrderDetail or changeOrderStatus call, so one of them must have run first.
        String url = NetConstantParams.ORDER_H5_URL + authCode + "&auth_tms=" + requestTime + "&auth_did=" + deviceId + "&auth_uid=" + userId;
        Map<String, String> map = new HashMap<>();
        map.put("uid", userId);
        map.put("id", "" + orderId);
        // The only caller passes 3, for an order awaiting payout.
        map.put("type", "" + type);
        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object o) {
                handleActionResponse((String) o);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Errors are only printed; this method shows no loading dialog, so none needs
                // closing.
                System.out.println(TAG + volleyError.getMessage());
            }

            public void handleActionResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    System.out.println(TAG + ":" + jsonObject.toString());
                    int rsCode = jsonObject.optInt("rs_code");
                    String rsMsg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");

                    if (rsCode == 1000) {
                        AESUtil aesUtil = AESUtil.getInstance();
                        String plain = aesUtil.decrypt(aesKey, details);
                        System.out.println(TAG + "***********123" + plain);
                        JSONObject jsonObject1 = new JSONObject(plain);
                        // r_status is checked again at reply time. If it is still 2 the withdraw
                        // H5 page opens; if a reload has changed it meanwhile, the details are
                        // loaded again.
                        if (orderDetail.getR_status() == 2) { // 待打款
                            Intent intent = new Intent(NewOrderDetailsActivity.this, H5WithdrawActivity.class);
                            intent.putExtra("url", jsonObject1.optString("url"));
                            intent.putExtra("name", bankName);
                            startActivity(intent);
                        } else {
                            loadOrderDetail();
                        }
                    } else {
                        showToast(rsMsg);
                    }
                    // Runs after parsing, so a thrown exception skips it. That leaves any loading
                    // dialog another request opened to that request's own dismiss.
                    LoadingDialog.dismissLoading();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setNeedCache(false);
        request.setParams(aesKey,map);
        VolleyManager.addRequest(request, null);
    }
}
