package com.daldetec.loan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.verify.VerifyCodeCountdown;
import com.daldetec.maf.app.AppLifecycleTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 代扣还款的短信验证: 显示金额, 向银行卡预留手机发送验证码 (CreateChargeTrade), 输入验证码后确认
 */
public class VerifyCodeDialog extends Dialog {

    public interface ButtonListener {
        void onClick();
    }

    private String amount;
    private String tradeId;
    private String sentTradeId;
    private String bankAccountId;
    private ButtonListener backListener;
    private ButtonListener confirmListener;
    private EditText codeInput;
    private Button sendButton;
    private VerifyCodeCountdown countdown;

    public VerifyCodeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_dialog_verify_code);
        ((TextView) findViewById(R.id.amount)).setText(amount + "元");
        codeInput = (EditText) findViewById(R.id.verify_code);
        sendButton = (Button) findViewById(R.id.send_code_btn);
        countdown = new VerifyCodeCountdown(sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode(tradeId);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onClick();
                }
            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick();
                }
            }
        });
    }

    public void setAmountAndTradeId(String amount, String tradeId) {
        this.amount = amount;
        this.tradeId = tradeId;
    }

    public void setBankAccountId(String bankAccountId) {
        this.bankAccountId = bankAccountId;
    }

    public void setOnBackListener(ButtonListener listener) {
        this.backListener = listener;
    }

    public void setOnConfirmListener(ButtonListener listener) {
        this.confirmListener = listener;
    }

    /** 验证码已发出的交易号; 未发送时为空 */
    public String getTradeId() {
        return sentTradeId;
    }

    public String getVerifyCode() {
        return codeInput == null ? null : codeInput.getText().toString().trim();
    }

    /** 为交易向银行卡预留手机发送验证码, 并开始倒计时 */
    public void sendVerifyCode(final String tradeId) {
        if (!countdown.isIdle()) {
            return;
        }
        countdown.start();
        Map<String, String> params = new HashMap<>(3);
        params.put("TradeID", tradeId);
        params.put("UserBankAccountID", bankAccountId);
        params.put("Amount", amount);
        ApiClient.getInstance().sendWithCallback(getContext(), ApiEndpoints.getInstance().createChargeTradeUrl, params, new ProcessCallback() {
            @Override
            public void onResponse(int code, String result) {
                if (code == 0) {
                    sentTradeId = tradeId;
                    return;
                }
                countdown.stop();
                countdown.setStatus(0);
                sendButton.setEnabled(true);
                sendButton.setText("发送验证码");
                try {
                    AppLifecycleTracker.getInstance().showMessage(new JSONObject(result).optString("ResultMessage", "验证码发送失败"));
                } catch (Exception e) {
                    AppLifecycleTracker.getInstance().showMessage("验证码发送失败");
                }
            }
        });
    }

    @Override
    public void dismiss() {
        if (countdown != null) {
            countdown.stop();
        }
        super.dismiss();
    }
}
