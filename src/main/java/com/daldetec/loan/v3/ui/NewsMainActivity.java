/*
 * Home screen where the user enters an amount and picks a term before starting a loan application.
 * onCreate wires up the inputs and shows any pending progress through PollingCoreService. It then
 * fills the member line from a per-mobile preference cache, or from queryRegisterUserCountUrl when
 * nothing is cached. When CouponActivity allows it, onStart asks hasCouponUrl whether a coupon
 * exists and shows a dialog for one. The dialog reference is kept so an old dialog can be
 * dismissed before a new one and again in onDestroy. The loan button logs the entered amount and
 * term, then checkIdentity fetches three status flags and hands them to PersonalInfoNavigator to
 * choose the next screen.
 */
package com.daldetec.loan.v3.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.LoanTermSpinnerAdapter;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.common.PersonalInfoNavigator;
import com.daldetec.loan.model.BaseResponse;
import com.daldetec.loan.model.CouponStatus;
import com.daldetec.loan.polling.PollingCoreService;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.util.ChannelUtil;
import com.daldetec.loan.util.ThemeUtil;
import com.daldetec.maf.util.PreferenceUtil;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.EventTracker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页.
 */
public class NewsMainActivity extends BaseActivity {
    private long lastClickTime = 0;
    private PersonalInfoNavigator personalInfoNavigator;
    private Dialog couponDialog;
    private TextView       memberInfo;
    private Spinner monthSpinner;
    private EditText amountInput;

    @Override protected void onStart() {
        super.onStart();
        EventTracker.track(Event.newWizBuilder("wiz_idx", Event.EventNames.pageView(), "新首页页面进入").toJson());
        // countCouponShown runs before the request, whatever the reply turns out to be.
        if (CouponActivity.shouldShowCoupon()) {
            CouponActivity.countCouponShown();
            checkCoupon();
        }
    }

    @Override protected void onStop() {
        EventTracker.track(Event.newWizBuilder("wiz_idx", Event.EventNames.pageQuit(), "新首页页面退出").toJson());
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_v3_activity_news_main);
        personalInfoNavigator = new PersonalInfoNavigator();
        initTitleBar();
        ThemeUtil.tintViewBackground(findViewById(R.id.withdrawals_btn), true);
        memberInfo = (TextView) findViewById(R.id.member_info);
        amountInput = (EditText) findViewById(R.id.input_amount);
        monthSpinner = (Spinner) findViewById(R.id.month_spinner);
        monthSpinner.setAdapter(new LoanTermSpinnerAdapter(this));
        PollingCoreService.showPendingProgress(this);
        ChannelUtil.loadChannelImage((ImageView) findViewById(R.id.banner), 1);
        loadMemberInfo();
    }

    private void checkCoupon() {
        // Only a response callback is passed, and a network error has no handler here.
        apiClient.request(this, ApiEndpoints.getInstance().hasCouponUrl, new HashMap<String, String>(0), new ProcessCallback() {
            @Override public void onResponse(int code, String result) {
                try {
                    BaseResponse<CouponStatus> response = JSON.parseObject(result, new TypeReference<BaseResponse<CouponStatus>>() {
                    }.getType());
                    // The dialog appears only when the status is 0 and hasCoupon is true. Any
                    // exception, including one from a null data object, is caught and nothing is
                    // shown.
                    if (response.status == 0 && response.data.hasCoupon) {
                        CouponActivity.setCouponTimesShown();
                        showCouponDialog();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void showCouponDialog() {
        // Any earlier dialog is dismissed first, so at most one coupon dialog is tracked at a
        // time.
        dismissCouponDialog();
        couponDialog = new Dialog(this);
        // requestFeature has to run before setContentView, because Android throws if it is called
        // after content has been set.
        couponDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A color value of 0 is fully transparent, so only the layout's own background shows.
        couponDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        couponDialog.setContentView(R.layout.ppd_dialog_coupon);
        couponDialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                couponDialog.dismiss();
            }
        });
        couponDialog.show();
    }

    private void dismissCouponDialog() {
        if (couponDialog != null) {
            couponDialog.dismiss();
        }
        // The reference is cleared, so a second call does nothing.
        couponDialog = null;
    }

    private void loadMemberInfo() {
        // The cache key is per mobile number. For example, mobile "123" gives the key
        // "user_current_number_123".
        final String preferenceKey =  "user_current_number_" + UserSession.getInstance().getMobile(getApplicationContext());
        String memberNumber = PreferenceUtil.getString(this, preferenceKey, null);
        // A non-empty cached value is shown without any request, so a stored number is never
        // refreshed here.
        if (!TextUtils.isEmpty(memberNumber)) {
            showMemberInfo(memberNumber);
            return;
        }
        // The text is cleared while the request is pending.
        memberInfo.setText(null);
        apiClient.request(this, ApiEndpoints.getInstance().queryRegisterUserCountUrl,
                new HashMap<String, String>(0),
                new ProcessCallback() {
                    @Override public void onResponse(int code, String result) {
                        if (code == 0) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // optString returns an empty string when "Content" is missing. The
                                // empty string shows the generic text, is stored anyway, and
                                // counts as not cached on the next load because it is empty.
                                String number = object.optString("Content");
                                showMemberInfo(number);
                                PreferenceUtil.putString(getApplicationContext(),preferenceKey,number);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showMemberInfo(null);
                            }
                        } else {
                            showMemberInfo(null);
                        }
                    }
                },
                new ErrorCallback() {
                    @Override public void error(VolleyError error) {
                        showMemberInfo(null);
                    }
                });
    }

    private void showMemberInfo(String number) {
        // A null or empty number shows a fixed thanks line. Otherwise the number is placed inside
        // the HTML template, and Html.fromHtml renders its font and size tags.
        if (TextUtils.isEmpty(number)) {
            memberInfo.setText(Html.fromHtml("感谢您和 <font color='#FF6B2F'><b>三千万</b></font> 用户一样选择了易融通！"));
        } else {
            memberInfo.setText(Html.fromHtml(String.format("恭喜您成为易融通第 <font color='#FF6B2F'><big>%s</big></font> 位用户！", number)));
        }
    }

    @Override
    protected void onDestroy() {
        dismissCouponDialog();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing instance is brought forward with a new intent, the pending progress is
        // shown again.
        PollingCoreService.showPendingProgress(this);
    }

    private void checkIdentity() {
        // The request carries an empty parameter map.
        HashMap<String, String> map = new HashMap<String, String>();
        showLoading();
        ProcessCallback processCallback = new ProcessCallback() {
            @Override
            public void onResponse(int code, String result) {
                hideLoading();
                try {
                    // The success event is recorded before parsing, so it fires even when parsing
                    // then fails.
                    EventTracker.track(Event.newWizBuilder("wiz_idx", Event.EventNames.click(new String[]{"begin"}), "接口成功").toJson());
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when a key is missing or not numeric. In that
                    // case the catch below records a parse error and no navigation happens.
                    int idNumberAuth = jsonObject.getInt("IdNumberAuth");
                    int completeData = jsonObject.getInt("CompleteData");
                    int existsPhoto = jsonObject.getInt("ExistsPhoto");
                    personalInfoNavigator.navigateNext(NewsMainActivity.this, idNumberAuth, completeData, existsPhoto);
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventTracker.track(Event.newWizBuilder("wiz_idx", Event.EventNames.click(new String[]{"begin"}), "解析异常").status("1").info("解析异常").toJson());
                }
            }
        };
        apiClient.request(this, ApiEndpoints.getInstance().newUserSetupUrl, map, processCallback, new ErrorCallback() {
            @Override
            public void error(VolleyError error) {
                // A request error only records an analytics event.
                EventTracker.track(Event.newWizBuilder("wiz_idx", Event.EventNames.click(new String[]{"begin"}), "接口异常").status("1").info("接口异常").toJson());
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return "易融通";
    }

    public void onBtnClick(View clickBtn) {
        // The amount text and the spinner selection are logged as strings. String.valueOf turns a
        // missing selection into "null".
        EventTracker.track(Event.newWizBuilder("wiz_idx", Event.EventNames.buildEventName("biz", new String[]{"brw", "info"}),"借款金额和期限")
                .info(amountInput.getText().toString()).extra(String.valueOf(monthSpinner.getSelectedItem()))
                .toJson());

        EventTracker.track(Event.newWizBuilder("wiz_idx", Event.EventNames.click(new String[]{"begin"}), "借款按钮")
                .status("-1")
                .toJson());
        checkIdentity();
    }

    @Override
    public void onBackPressed() {
        // Back presses only call trackResume through trackBackPress, as in MainActivity, and the
        // superclass back handling is not invoked.
        trackBackPress();
    }

    public void trackBackPress() {
        trackResume();
    }
}
