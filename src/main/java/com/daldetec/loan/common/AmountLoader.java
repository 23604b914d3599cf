package com.daldetec.loan.common;

import android.content.Context;

import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户额度: 当前额度 (GetCurrentUserAmount) 与借款页的可用余额 (GetAvailableBalance)
 */
public class AmountLoader {

    /** 额度回调, 按需覆盖 */
    public static abstract class LocationCallback {
        /** 可用额度, 总额度, 本次可借额度 */
        public void onAmountLoaded(double availableAmount, double amountLimit, double thisAmountLimit) {
        }

        /** 总额度, 可提现额度, 已借额度 */
        public void onLoaded(double maxAmount, double withdrawlAmount, double loanedAmount) {
        }

        /** 可用余额, 收益率, 预借额度 */
        public void onLocationChanged(double usableAmount, double yieldRate, double advance) {
        }
    }

    private static final AmountLoader instance = new AmountLoader();

    public static AmountLoader getInstance() {
        return instance;
    }

    private AmountLoader() {
    }

    public void load(final Context context, final LocationCallback callback) {
        request(context, ApiEndpoints.getInstance().getCurrentUserAmountUrl, new ContentCallback() {
            @Override
            void onContent(JSONObject content) {
                double available = content.optDouble("AvailableAmount", 0);
                double limit = content.optDouble("AmountLimit", 0);
                callback.onAmountLoaded(available, limit, content.optDouble("ThisAmountLimit", available));
                callback.onLoaded(limit, available, Math.max(0, limit - available));
            }
        });
    }

    public void requestLocation(final Context context, final LocationCallback callback, boolean showLoading) {
        if (showLoading) {
            LoadingManager.getInstance().show(context);
        }
        request(context, ApiEndpoints.getInstance().getAvailableBalanceUrl, new ContentCallback() {
            @Override
            void onContent(JSONObject content) {
                callback.onLocationChanged(content.optDouble("UsableAmount", 0), content.optDouble("YieldRate", 0),
                        content.optDouble("Advance", 0));
            }
        });
    }

    private void request(Context context, String url, final ContentCallback callback) {
        callback.context = context;
        ApiClient.getInstance().sendWithCallback(context, url, new HashMap<String, String>(0), callback);
    }

    private static abstract class ContentCallback implements ProcessCallback {
        Context context;

        abstract void onContent(JSONObject content);

        @Override
        public void onResponse(int code, String message) {
            LoadingManager.getInstance().hide(context);
            try {
                JSONObject content = new JSONObject(message).optJSONObject("Content");
                if (code == 0 && content != null) {
                    onContent(content);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
