/*
 * Shows the signed-in user's available credit, credit limit and any pending repayment, and guards
 * the two action buttons with a chain of status checks. onResume starts four separate loads that
 * fill the status fields, the amount views and the repayment panel as their replies arrive, in any
 * order. Both buttons pass through login, then city and marriage status, then real-name status;
 * the withdraw path also checks review status and available amount before asking the server
 * whether a loan may be published. Auth and review statuses are read first from the shared cache
 * and written back after a successful request.
 */
package com.daldetec.loan.v3.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.auth.BaseFragment2;
import com.daldetec.loan.callback.Callback;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.common.AmountLoader;
import com.daldetec.loan.common.BankCardNavigator;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.LoginActivity;
import com.daldetec.loan.util.ThemeUtil;
import com.daldetec.loan.v2.ui.MarriageActivity;
import com.daldetec.loan.v2.ui.RealNameAuthenticationActivity;
import com.daldetec.loan.v2.ui.SelectCityActivity;
import com.daldetec.loan.v3.ui.RepaymentActivity;
import com.daldetec.loan.v3.ui.helper.AccountStatusHelper;
import com.daldetec.loan.verify.CountUpAnimator;
import com.daldetec.maf.util.ToastHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment2 {

    @Override
    protected String getScreenName() {
        return "示例金融";
    }

    private View raisedButton, withdrawButton, repaymentLayout;
    ImageView mainImage;
    private TextView userAmountText;
    private TextView maxAmountText;
    private TextView repaymentDateText;
    private TextView repaymentAmountText;
    private TextView repaymentDateLabel;
    /**
     * The click handlers treat -1 as not yet loaded, which only triggers a load, and 0 as missing,
     * which opens the matching screen; loadAuthStatus skips its request only when all three are 1.
     */
    private int realNameStatus = -1; //实名认证
    private int marriageStatus = -1; //婚姻认证
    private int cityStatus = -1; //居住地址

    /**
     * Set by loadLoanState: -1 is reported as a failed request, 1 hands off to BankCardNavigator,
     * and any other value shows publishMessage as a toast.
     */
    private int isPublish = -1;   //是否可以发标
    private String publishMessage; //错误信息


    /**
     * These three are only read when passed on to BankCardNavigator, together with reviewStatus.
     */
    private int bindStatus = -1; //是否绑定了银行卡
    private int photoStatus = -1;   //是否已经拍照
    private int faceAuthStatus = -1; //是否已经人脸认证

    /**
     * Withdrawal is refused while this is 2, and loadReviewStatus skips the network when the
     * cached value is 5.
     */
    private int reviewStatus = -1;  //详情状态
    /**
     * Starts at 0, so withdrawal is refused until loadAvailableAmount has reported a positive
     * amount.
     */
    private double availableAmount = 0;
    /**
     * Singleton key-value store used through getInt/putInt to keep the auth and review statuses
     * beyond this fragment.
     */
    private ToastHelper dataCache = ToastHelper.getInstance();

    private Callback emptyListener = new Callback() {
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ppd_v3_fragment_main_2, null);
        raisedButton = view.findViewById(R.id.main_raised);
        withdrawButton = view.findViewById(R.id.main_withdrawals);
        // The withdraw button is always tinted; the raise button is tinted only when a primary
        // colour is configured below.
        ThemeUtil.tintViewBackground(withdrawButton, true);

        userAmountText = (TextView) view.findViewById(R.id.main_user_amount);
        maxAmountText = (TextView) view.findViewById(R.id.max_amount);
        repaymentDateText = (TextView) view.findViewById(R.id.repayment_date);
        repaymentAmountText = (TextView) view.findViewById(R.id.repayment_amount);
        repaymentDateLabel = (TextView) view.findViewById(R.id.repayment_date_text);

        mainImage = (ImageView) view.findViewById(R.id.main_layout);
        repaymentLayout = view.findViewById(R.id.repayment_layout);

        repaymentLayout.setOnClickListener(clickListener);
        raisedButton.setOnClickListener(clickListener);
        withdrawButton.setOnClickListener(clickListener);
        bindTitle(view);

        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button hands over to the activity's own back handling.
                getActivity().onBackPressed();
            }
        });

        // A configured primary colour is parsed with Color.parseColor and applied to the amount
        // label, the raise button's text and background, and the available amount text.
        String colorHex = ThemeUtil.getPrimaryColor(view.getContext());
        if (!TextUtils.isEmpty(colorHex)){
            int color = Color.parseColor(colorHex);
            ((TextView) view.findViewById(R.id.ind_amount)).setTextColor(color);
            ((Button)raisedButton).setTextColor(color);
            userAmountText.setTextColor(color);
            ThemeUtil.tintViewBackground(raisedButton,true);

        }

        return view;
    }

    /**
     * The loading indicator shown here is hidden by the callback once a reply arrives for a live
     * activity.
     */
    private void loadRepaymentInfo() {
        HashMap<String, String> params = new HashMap<>();
        loadingManager.showLoading(getActivity());
        ApiClient.getInstance().sendWithCallback(getActivity(), ApiEndpoints.getInstance().getUserWaitingRepaymentAmountUrl, params,
                new ProcessCallback() {
                    @Override
                    public void onResponse(int returnCode, String response) {

                        // Stops if the activity is gone or finishing, because the view and
                        // resource calls below need it.
                        if (null == getActivity() || getActivity().isFinishing()) {
                            return;
                        }
                        loadingManager.hideLoading(getActivity());

                        try {
                            JSONObject object = new JSONObject(response);
                            // Content is read before returnCode is checked, so a reply without a
                            // Content object ends in the JSON catch and shows the parse-failed
                            // message.
                            JSONObject content = object.getJSONObject("Content");
                            if (returnCode == 0 && content.getInt("IsHasWaitingPaymentAmount") == 1) {
                                repaymentLayout.setVisibility(View.VISIBLE);
                                mainImage.setImageResource(R.drawable.ppd_main_bg_2);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) withdrawButton.getLayoutParams();
                                // Moves the withdraw button 25dp down to make room for the
                                // repayment panel.
                                layoutParams.topMargin = appTracker.dip2px(getActivity(), 25.0F);
                                withdrawButton.setLayoutParams(layoutParams);
                                int days = content.getInt("RepaymentDays");
                                // Zero or more days count down to the due date; a negative count
                                // means overdue, so the label changes and the sign is flipped,
                                // e.g. -3 is shown as 3天 in the account money colour.
                                if (days >= 0) {
                                    repaymentDateText.setText(String.format("%d天", days));
                                } else {
                                    repaymentDateLabel.setText("已逾期天数");
                                    repaymentDateText.setText(String.format("%d天", 0 - days));
                                    repaymentDateText.setTextColor(getResources().getColor(R.color.ppd_account_money));
                                }

                                repaymentAmountText.setText(content.getString("RepaymentMoney"));
                            } else if (returnCode == 0) {
                                repaymentLayout.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            appTracker.showError(getString(R.string.ppd_network_parse_failed));
                        }
                    }
                });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The repayment panel opens RepaymentActivity directly; both buttons go through
            // handleClick and its login check.
            if (v.getId() == R.id.repayment_layout) {
                startActivity(new Intent(getActivity(), RepaymentActivity.class));
            } else {
                handleClick(v);
            }
        }
    };

    /**
     * Without an attached activity nothing happens; a user who is not logged in is sent to
     * LoginActivity. checkBasicInfo may start the city or marriage screen and end the click there.
     * A real-name status of -1 only calls loadAuthStatus, so the user must click again once it has
     * arrived.
     */
    public void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.main_raised) {
            if (getActivity() != null) {
                if (appTracker.isLoggedIn(getActivity())) {
                    if (checkBasicInfo()) {

                        if (realNameStatus == -1) {
                            loadAuthStatus();
                            return;
                        } else if (realNameStatus == 0) {
                            startActivity(new Intent(getActivity(), RealNameAuthenticationActivity.class));
                            return;
                        }
                        // The raise path ends here by handing the activity to AccountStatusHelper.
                        AccountStatusHelper.start(getActivity());

                    }
                } else
                    LoginActivity.launch(getActivity());
            }
        } else if (id == R.id.main_withdrawals) {  //提现
            if (getActivity() != null) {
                if (appTracker.isLoggedIn(getActivity())) {
                    if (checkBasicInfo()) {
                        if (realNameStatus == -1) {
                            loadAuthStatus();
                            return;
                        } else if (realNameStatus == 0) {
                            //未实名认证
                            startActivity(new Intent(getActivity(), RealNameAuthenticationActivity.class));
                            return;
                        } else if (reviewStatus == 2) {
                            //详情，人工审核
                            appTracker.showToast("亲爱的用户您正在进行人工审核中，暂时无法借款");
                            return;
                        } else if (availableAmount <= 0) {
                            //当前额度不足
                            appTracker.showToast("您当前额度不足");
                            return;
                        }
                        // The server is asked about publishing only after every local check has
                        // passed.
                        loadLoanState();
                    }
                } else
                    LoginActivity.launch(getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so statuses changed on other screens are picked up; the four loads
        // do not wait for one another.
        if (getActivity() != null && appTracker.isLoggedIn(getActivity())) {
            loadAuthStatus();
            loadReviewStatus();
            loadAvailableAmount();
            loadRepaymentInfo();
        }
    }

    /**
     * City comes before marriage, and only 0 counts as missing, so a status of -1 passes. At most
     * one screen is started, and false is returned when one is.
     */
    private Boolean checkBasicInfo() {
        Boolean result = true;
        if (cityStatus == 0) {
            startActivity(new Intent(getActivity(), SelectCityActivity.class));
            result = false;
        } else if (marriageStatus == 0) {
            startActivity(new Intent(getActivity(), MarriageActivity.class));
            result = false;
        }
        return result;
    }


    private void loadAuthStatus() {
        // Values from the cache fill the fields first; when all three are 1 no request is sent.
        realNameStatus = dataCache.getInt("hasId");
        marriageStatus = dataCache.getInt("hasMarriage");
        cityStatus = dataCache.getInt("hasCity");
        if (realNameStatus == 1 && marriageStatus == 1 &&
                cityStatus == 1) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        apiClient.sendRequestWithErrorListener(getActivity(), ApiEndpoints.getInstance().getUserCityMarriageIdAuthUrl, params, new ProcessCallback() {
            @Override
            public void onResponse(int resultCode, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // On returnCode 0 the server values replace both the fields and the cache;
                    // other codes, parse failures and network errors leave the cached values in
                    // place.
                    if (resultCode == 0) {
                        JSONObject content = object.getJSONObject("Content");
                        realNameStatus = content.getInt("HasIdValue");
                        marriageStatus = content.getInt("HasMarriageValue");
                        cityStatus = content.getInt("HasCityValue");

                        dataCache.putInt("hasCity", cityStatus);
                        dataCache.putInt("hasMarriage", marriageStatus);
                        dataCache.putInt("hasId", realNameStatus);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(VolleyError error) {

            }
        });

    }

    private void loadLoanState() {
        HashMap<String, String> params = new HashMap<>();
        loadingManager.showLoading(getActivity());
        // The loading indicator is hidden first thing in the callback, so it is hidden even when
        // the JSON cannot be parsed.
        apiClient.sendRequest(getActivity(), ApiEndpoints.getInstance().getUserIsSurePublishUrl, params, new ProcessCallback() {
            @Override
            public void onResponse(int resultCode, String response) {
                try {
                    loadingManager.hideLoading(getActivity());
                    JSONObject object = new JSONObject(response);
                    if (resultCode == 0) {
                        JSONObject content = object.getJSONObject("Content");
                        JSONObject result = content.getJSONObject("Result");
                        isPublish = result.getInt("IsPublish");
                        publishMessage = result.getString("IsNotPublishMsg");
                        bindStatus = result.getInt("BindStatus");
                        photoStatus = result.getInt("PhotoStatus");
                        faceAuthStatus = result.getInt("FaceAuthStatus");
                        // IsPublish of -1 inside a successful reply is shown as a network failure
                        // and nothing else happens.
                        if (isPublish == -1) {
                            appTracker.showToast("网络请求失败，请稍后重试");
                            return;
                        }
                        if (isPublish != 1) {
                            appTracker.showToast(publishMessage);
                        } else {
                            // Hands the three statuses and the current reviewStatus to
                            // BankCardNavigator, then calls its onActivityStarted with this
                            // activity.
                            BankCardNavigator.getInstance().setStatuses(bindStatus, photoStatus, faceAuthStatus, reviewStatus);
                            BankCardNavigator.getInstance().onActivityStarted(getActivity());
                        }
                    } else {
                        JSONObject contentJson = object.optJSONObject("Content");
                        // A CodeMsg equal to usmg-0002-0003, ignoring case, also opens real-name
                        // authentication tagged from_main; the ResultMessage is shown either way.
                        if (contentJson != null && "usmg-0002-0003".equalsIgnoreCase(contentJson.optString("CodeMsg"))) {
                            RealNameAuthenticationActivity.start(getActivity(), "from_main");
                        }
                        appTracker.showToast(object.getString("ResultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadAvailableAmount() {
        // The callback keeps the amount for the withdraw check and counts the display up to it as
        // an int, so 1999.9 is shown as 1999; the limit goes through appTracker.formatAmount and
        // gets 元 appended.
        AmountLoader.getInstance().load(getActivity(), new AmountLoader.LocationCallback() {
            @Override
            public void onAmountLoaded(double availableAmount, double amountLimit, double thisAmountLimit) {
                MainFragment.this.availableAmount = availableAmount;
                new CountUpAnimator(userAmountText, (int) availableAmount, 1000L).start();
                maxAmountText.setText(appTracker.formatAmount(amountLimit) + "元");
            }
        });
    }

    private void loadReviewStatus() {
        // A cached value of 5 is taken as final and no request is made; any other value starts a
        // fetch whose integer Content replaces both the field and the cache.
        reviewStatus = dataCache.getInt("manuakky");
        if (reviewStatus != 5) {
            loadingManager.showLoading(getActivity());
            HashMap<String, String> params = new HashMap<>();
            apiClient.sendRequestWithErrorListener(getActivity(), ApiEndpoints.getInstance().getUserDetailStatusUrl, params, new ProcessCallback() {
                @Override
                public void onResponse(int resultCode, String response) {
                    loadingManager.hideLoading(getActivity());
                    try {
                        JSONObject object = new JSONObject(response);
                        if (resultCode == 0) {
                            reviewStatus = object.getInt("Content");
                            dataCache.putInt("manuakky", reviewStatus);
                        } else {
                            // A non-zero result shows the server's ResultMessage and keeps the
                            // cached status.
                            appTracker.showToast(object.getString("ResultMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new ErrorCallback() {
                @Override
                public void error(VolleyError error) {

                }
            });
        }
    }

}
