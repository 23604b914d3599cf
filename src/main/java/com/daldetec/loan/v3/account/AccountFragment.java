/*
 * Builds the account tab, which shows the user's name and mobile number, the maximum and loaned
 * amounts, and entries for repayment, loan records, coupons, extra features, a support call and
 * logout. The visibility of the coupon and extra-feature entries is first restored from
 * preferences and then refreshed from a server flag. Each change is written back to preferences,
 * so the next view starts from the last known state. Name and mobile are read from userStore, with
 * a server request that refills it when either is empty. A single onClick handles every button,
 * dispatching on view id.
 */
package com.daldetec.loan.v3.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.daldetec.loan.R;
import com.daldetec.loan.auth.BaseFragment2;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.common.AmountLoader;
import com.daldetec.loan.model.BaseResponse;
import com.daldetec.loan.model.OtherFeatureStatus;
import com.daldetec.loan.polling.PollingCoreService;
import com.daldetec.loan.polling.PollingScheduler;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.util.ThemeUtil;
import com.daldetec.loan.v3.ui.CouponActivity;
import com.daldetec.loan.v3.ui.InitActivity;
import com.daldetec.loan.v3.ui.LoanRecordActivity;
import com.daldetec.loan.v3.ui.RepaymentActivity;
import com.daldetec.loan.v3.ui.feature.FeatureLauncher;
import com.daldetec.maf.util.PreferenceUtil;
import com.daldetec.maf.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends BaseFragment2 implements View.OnClickListener {

    private TextView nameText;
    private TextView mobileText;
    private TextView amountText;
    private TextView maxAmountText;

    private View couponContainer;
    private View otherFeatureContainer;

    /**
     * Serves as the key-value cache for the name and mobile strings that onResume reads and
     * loadUserInfo writes.
     */
    private ToastHelper userStore = ToastHelper.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so no container layout parameters are applied
        // to the root.
        View view = inflater.inflate(R.layout.ppd_v3_fragment_account, null);
        view.findViewById(R.id.account_repayment_btn).setOnClickListener(this);
        view.findViewById(R.id.account_progress_btn).setOnClickListener(this);
        view.findViewById(R.id.account_coupon_btn).setOnClickListener(this);
        view.findViewById(R.id.account_call_btn).setOnClickListener(this);
        view.findViewById(R.id.exit_btn).setOnClickListener(this);

        nameText = (TextView) view.findViewById(R.id.account_name);
        mobileText = (TextView) view.findViewById(R.id.account_mobile);
        maxAmountText = (TextView) view.findViewById(R.id.account_maxamount);
        amountText = (TextView) view.findViewById(R.id.account_amount);
        couponContainer = view.findViewById(R.id.coupon_container);
        otherFeatureContainer = view.findViewById(R.id.other_feature_container);
        otherFeatureContainer.setOnClickListener(this);

        // Order matters here. The view fields must be assigned before these calls, and the cached
        // visibility is applied before the server status request, so the entries appear at once
        // and are corrected later by the response.
        applyTheme(view);
        loadAmounts();
        restoreCachedVisibility();
        loadOtherFeatureStatus();

        return view;
    }

    private void applyTheme(View view) {
        String color = ThemeUtil.getPrimaryColor(view.getContext());
        // Theming is skipped when no primary color is configured. The color string must be in a
        // form Color.parseColor accepts, such as #RRGGBB.
        if (!TextUtils.isEmpty(color)) {
            int themeInt = Color.parseColor(color);
            ThemeUtil.tintViewBackground(view.findViewById(R.id.profile_container), false);
            maxAmountText.setTextColor(themeInt);

            // Index 0 of getCompoundDrawables is the left drawable, so each of the five indicator
            // rows gets its left icon tinted.
            ThemeUtil.applyTint(view.getContext(), ((TextView) view.findViewById(R.id.ind_1)).getCompoundDrawables()[0], false);
            ThemeUtil.applyTint(view.getContext(), ((TextView) view.findViewById(R.id.ind_2)).getCompoundDrawables()[0], false);
            ThemeUtil.applyTint(view.getContext(), ((TextView) view.findViewById(R.id.ind_3)).getCompoundDrawables()[0], false);
            ThemeUtil.applyTint(view.getContext(), ((TextView) view.findViewById(R.id.ind_4)).getCompoundDrawables()[0], false);
            ThemeUtil.applyTint(view.getContext(), ((TextView) view.findViewById(R.id.ind_5)).getCompoundDrawables()[0], false);
        }
    }

    private void loadAmounts() {
        AmountLoader.getInstance().load(getActivity(), new AmountLoader.LocationCallback() {
            @Override
            public void onLoaded(double maxAmount, double withdrawlAmount, double loanedAmount) {
                // The casts truncate toward zero, so a maximum of 5000.9 is shown as 5000.
                maxAmountText.setText(String.valueOf((int)maxAmount));
                amountText.setText(String.valueOf((int)loanedAmount));
            }
        });
    }

    private void loadOtherFeatureStatus() {
        apiClient.post(getActivity(), ApiEndpoints.getInstance().querySdkMoreFuncUrl, new HashMap(0), new ProcessCallback() {
            @Override
            public void onResponse(int i, String s) {
                try {
                    // Any parse failure or unexpected body is swallowed, which leaves the
                    // visibility from restoreCachedVisibility in place. The server flags are
                    // applied only when the status is 0 and data is present.
                    BaseResponse<OtherFeatureStatus> result = JSON.parseObject(s, new TypeReference<BaseResponse<OtherFeatureStatus>>() {}.getType());
                    if(result.status == 0 && result.data != null){
                        setCouponVisible(result.data.isShowCoupon);
                        setOtherFeatureVisible(result.data.isShowOtherFeature);
                    }
                } catch (Exception e) {}
            }
        });
    }

    private void restoreCachedVisibility(){
        // Both flags default to false, so on a first run the entries stay hidden until the server
        // response turns them on.
        boolean couponVisible = PreferenceUtil.getBoolean(getActivity().getApplicationContext(), "ui_coupon_status" , false);
        setCouponVisible(couponVisible);
        boolean otherFeatrueVisible = PreferenceUtil.getBoolean(getActivity().getApplicationContext(), "ui_other_feature" , false);
        setOtherFeatureVisible(otherFeatrueVisible);
    }
    private void setCouponVisible(boolean couponVisible) {
        // The flag is persisted before the view is updated, which keeps preferences in step with
        // what is shown. restoreCachedVisibility reads these values the next time the view is
        // created.
        PreferenceUtil.putBoolean(getActivity().getApplicationContext(),"ui_coupon_status", couponVisible);
        couponContainer.setVisibility(couponVisible ? View.VISIBLE : View.GONE);
    }
    private void setOtherFeatureVisible(boolean otherFeatrueVisible){
        PreferenceUtil.putBoolean(getActivity().getApplicationContext(), "ui_other_feature" , otherFeatrueVisible);
        otherFeatureContainer.setVisibility(otherFeatrueVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached values are trimmed, so a name or mobile made only of whitespace counts as
        // empty and triggers a server fetch on each resume until a fetch succeeds.
        String name = userStore.get("name").trim();
        String mobilePhone = userStore.get("mobile").trim();

        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(mobilePhone)){
            loadUserInfo();
        }else{
            nameText.setText(String.format("Hi,%s", name));
            mobileText.setText(mobilePhone);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.account_repayment_btn) {
            Intent intent = new Intent(getActivity(), RepaymentActivity.class);
            startActivity(intent);

        } else if (id == R.id.account_progress_btn) {
            Intent intent = new Intent(getActivity(), LoanRecordActivity.class);
            startActivity(intent);
        } else if (id == R.id.account_coupon_btn) {
            Intent intent = new Intent(getActivity(), CouponActivity.class);
            startActivity(intent);
        } else if (id == R.id.other_feature_container) {
            FeatureLauncher.launch(getActivity());
        } else if (id == R.id.account_call_btn) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + "4000000000");
            intent.setData(data);
            startActivity(intent);

        } else if (id == R.id.exit_btn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On logout, polling is stopped and its pending amount and notification are
                    // cleared. The app then restarts to the login screen, the session is cleared,
                    // and this activity finishes.
                    PollingScheduler.getInstance().stop(getActivity());
                    PollingCoreService.resetPendingAmount(getActivity());
                    PollingCoreService.cancelNotification(getActivity());
                    appTracker.restart(getActivity(), InitActivity.createLoginIntent(getActivity()));
                    appTracker.clearSession();
                    getActivity().finish();
                }
            });
            // A null listener makes the cancel button simply dismiss the dialog.
            builder.setNegativeButton("取消", null);
            builder.setMessage("是否退出登录?");
            builder.show();
        }
    }

    private void loadUserInfo(){
        Map<String, String> params = new HashMap<String, String>();
        // The user id is read from preferences under the key userid and is the only request
        // parameter.
        params.put("UserId",PreferenceUtil.get(getActivity(), "userid"));

        //启用提示框
        loadingManager.showLoading(getActivity());
        apiClient.post(this.getActivity(), ApiEndpoints.getInstance().getUserDetailUrl, params, new ProcessCallback(){
            @Override
            public void onResponse(int status, String responseString) {
                // The loading dialog is hidden before parsing, so it closes on every response,
                // including errors.
                loadingManager.hideLoading(getActivity());
                try {
                    JSONObject result = new JSONObject(responseString);
                    if (status == 0) {
                        // RealName and MobilePhone are read from the top level of the response. A
                        // missing key throws and is caught below, leaving the cache unchanged so
                        // the next resume tries again.
                        String realName = result.getString("RealName");
                        String mobilePhone = result.getString("MobilePhone");
                        // Caching both values lets later onResume calls fill the header without
                        // another request.
                        userStore.put("name", realName);
                        userStore.put("mobile", mobilePhone);
                        nameText.setText(String.format("Hi,%s", realName));
                        mobileText.setText(mobilePhone);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
