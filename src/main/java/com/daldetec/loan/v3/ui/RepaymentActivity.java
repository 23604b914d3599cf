package com.daldetec.loan.v3.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.daldetec.loan.R;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.model.BaseResponse;
import com.daldetec.loan.model.Coupon;
import com.daldetec.loan.model.CouponEntity;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.v3.dialog.CouponChooseDialog;
import com.daldetec.loan.verify.BankCardBinder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 还款: 显示本期应还 (GetCurrentMonthRepayment), 可选一张还款优惠券 (CouponChooseDialog);
 * 立即还款时先从绑定的银行卡代扣充值应还减去优惠的金额 (BankCardBinder), 再还款 (SubRepaymentV2)
 */
public class RepaymentActivity extends BaseActivity implements CouponChooseDialog.CouponSelectListener {

    private TextView amountText;
    private TextView dateText;
    private TextView couponText;
    private String amount;
    private ArrayList<CouponEntity> coupons = new ArrayList<>();
    private Coupon coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_repayment);
        initTitleBar();
        amountText = (TextView) findViewById(R.id.repayment_amount);
        dateText = (TextView) findViewById(R.id.repayment_date);
        couponText = (TextView) findViewById(R.id.repayment_coupon);
        couponText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!coupons.isEmpty()) {
                    CouponChooseDialog.showCouponPanel(getSupportFragmentManager(), coupons);
                }
            }
        });
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repay();
            }
        });
        loadRepayment();
    }

    @Override
    protected String getPageTitle() {
        return "还款";
    }

    private void loadRepayment() {
        showLoading();
        apiClient.request(this, ApiEndpoints.getInstance().getCurrentMonthRepaymentUrl, new HashMap<String, String>(0), new ProcessCallback() {
            @Override
            public void onResponse(int code, String result) {
                hideLoading();
                try {
                    JSONObject content = new JSONObject(result).getJSONObject("Content");
                    amount = content.optString("Amount", "0");
                    amountText.setText(amount + "元");
                    dateText.setText(content.optString("RepaymentDate"));
                } catch (Exception e) {
                    amount = null;
                    amountText.setText(null);
                    dateText.setText(null);
                    appTracker.showMessage("暂无待还款");
                }
            }
        });
        loadCoupons();
    }

    /** 可用的还款优惠券 */
    private void loadCoupons() {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("StatusId", "0");
        apiClient.request(this, ApiEndpoints.getInstance().getRepaymentCouponUrl, params, new ProcessCallback() {
            @Override
            public void onResponse(int code, String result) {
                try {
                    BaseResponse<List<CouponEntity>> response = JSON.parseObject(result,
                            new TypeReference<BaseResponse<List<CouponEntity>>>() {
                            }.getType());
                    coupons = response.data == null ? new ArrayList<CouponEntity>() : new ArrayList<>(response.data);
                } catch (Exception e) {
                    coupons = new ArrayList<>();
                }
                onCouponSelected(null);
            }
        });
    }

    @Override
    public void onCouponSelected(Coupon selected) {
        coupon = selected instanceof CouponEntity ? selected : null;
        couponText.setText(coupon != null ? "优惠券抵扣 " + coupon.getValue() + " 元"
                : coupons.isEmpty() ? "暂无可用优惠券" : coupons.size() + " 张优惠券可用");
    }

    private void repay() {
        if (amount == null || Double.parseDouble(amount) <= 0) {
            appTracker.showMessage("暂无待还款");
            return;
        }
        BigDecimal charge = new BigDecimal(amount).subtract(coupon == null ? BigDecimal.ZERO : new BigDecimal(coupon.getValue()));
        if (charge.signum() <= 0) {
            submitRepayment();
            return;
        }
        new BankCardBinder(this, charge.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString(), new BankCardBinder.FlowListener() {
            @Override
            public void onSuccess() {
                submitRepayment();
            }

            @Override
            public void onFailure(String errorMessage) {
                appTracker.showMessage(errorMessage);
            }
        }).bindBankCard();
    }

    private void submitRepayment() {
        showLoading();
        HashMap<String, String> params = new HashMap<>(2);
        params.put("Amount", amount);
        if (coupon != null) {
            params.put("CouponCode", coupon.getId());
        }
        apiClient.request(this, ApiEndpoints.getInstance().subRepaymentV2Url, params, new ProcessCallback() {
            @Override
            public void onResponse(int code, String result) {
                hideLoading();
                try {
                    appTracker.showMessage(new JSONObject(result).optString("ResultMessage", code == 0 ? "还款成功" : "还款失败"));
                } catch (Exception ignored) {
                }
                loadRepayment();
            }
        });
    }
}
