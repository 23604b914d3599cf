/*
 * Decides which screen to open when an activity starts during the card-binding flow. A caller
 * first stores four status codes with setStatuses. onActivityStarted then reads them for the main
 * or ID-upload screen, and either sends the user to ID upload or asks the server for the account
 * state through queryCmbAccount. The server reply, together with the stored account status, picks
 * a card-binding screen, a web page, a message, or the loan screen chosen by the stored loan step.
 * The single shared instance keeps the statuses between calls.
 */
package com.daldetec.loan.common;

import android.app.Activity;
import android.content.Intent;

import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.common.loading.LoadingViews;
import com.daldetec.loan.v2.ui.BindBankCardActivity;
import com.daldetec.loan.v2.ui.UploadIDCardActivity;
import com.daldetec.loan.v3.ui.BankWebViewActivity;
import com.daldetec.loan.v3.ui.LoanApplyActivity;
import com.daldetec.loan.v3.ui.MainActivity;
import com.daldetec.maf.app.AppLifecycleTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 招行卡消息导航
 */
public class BankCardNavigator {

    /**
     * Created lazily by getInstance and then shared, so statuses set once stay in effect for every
     * later activity start.
     */
    static BankCardNavigator instance;

    public static BankCardNavigator getInstance() {
        if (null == instance) {
            instance = new BankCardNavigator();
        }
        return instance;
    }

    //招行认证 2：已绑定
    private int accountStatus;
    private int cardStatus;
    private int idStatus;
    //当前环节
    private int loanStep;

    /**
     * Values are stored as given, with no checks. Until this is called all four are 0, so
     * isIdVerified is false and openLoanApply opens nothing.
     */
    public void setStatuses(int accountStatus, int idStatus, int cardStatus, int loanStep) {
        this.accountStatus = accountStatus;
        this.cardStatus = cardStatus;
        this.idStatus = idStatus;
        this.loanStep = loanStep;
    }

    private boolean isCmbBound() {
        return accountStatus == 2;
    }

    /**
     * Every started activity is recorded first, but only MainActivity and UploadIDCardActivity
     * lead to navigation. For example, cardStatus 0 with idStatus 3 on MainActivity opens
     * UploadIDCardActivity, while idStatus 4 queries the account instead.
     */
    public void onActivityStarted(Activity activity) {
        AppLifecycleTracker.getInstance().record("activity", activity.getClass().getSimpleName());
        if (activity instanceof MainActivity) {
            if (cardStatus == 2 || isIdVerified()) {
                queryCmbAccount(activity);
            } else {
                // 立即申请去做身份验证
                activity.startActivity(new Intent(activity, UploadIDCardActivity.class));
            }
        } else if (activity instanceof UploadIDCardActivity) {
            queryCmbAccount(activity);
        }
    }

    private boolean isIdVerified() {
        return idStatus == 2 || idStatus == 4;
    }

    /**
     * The loader shown here is hidden when the reply arrives. A non-zero resultCode stops there
     * and opens nothing.
     */
    void queryCmbAccount(final Activity activity) {
        LoadingViews.obtain(activity).show();
        Map<String, String> requestMap = new HashMap<String, String>(1);
        requestMap.put("Version", "1");
        ApiClient.getInstance().sendWithCallback(activity, ApiEndpoints.getInstance().authenticationInfoUrl, requestMap, new ProcessCallback() {
            @Override
            public void onResponse(int resultCode, String resultMsg) {
                LoadingViews.obtain(activity).hide();
                try {
                    if (0 == resultCode) {
                        JSONObject jsonObject = new JSONObject(resultMsg);
                        JSONObject content = jsonObject.getJSONObject("Content");
                        int cmbStatus = content.getInt("CmbAccountStatus");
                        // Statuses 1 and 2 open a binding screen only while the stored account
                        // status is not 2. For example, cmbStatus 1 with accountStatus 2 falls
                        // through to openLoanApply.
                        if (!isCmbBound() && 1 == cmbStatus) {
                            BindBankCardActivity.start(activity);
                        } else if (!isCmbBound() && 2 == cmbStatus) {
                            com.daldetec.loan.v3.ui.BindBankCardActivity.launch(activity);
                        } else if (3 == cmbStatus) {
                            BankWebViewActivity.launch(activity, content.getString("CmbOpenAccountURL"));
                        } else if (5 == cmbStatus) {
                            // The reason is read from the top-level object, not from Content.
                            String reason = jsonObject.getString("ResultMessage");
                            AppLifecycleTracker.getInstance().showMessage(reason);
                        } else {
                            openLoanApply(activity);
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, such as a missing Content or CmbAccountStatus key, falls
                    // back to the loan screen.
                    openLoanApply(activity);
                }
            }
        });
    }

    /**
     * Steps 1 and 4 launch with 2 and steps 3 and 5 launch with 1. Any other step opens nothing.
     */
    private void openLoanApply(Activity activity) {
        switch (loanStep) {
            case 1:
            case 4:
                LoanApplyActivity.launch(activity, 2);
                break;
            case 3:
            case 5:
                LoanApplyActivity.launch(activity, 1);
                break;
        }
    }

}
