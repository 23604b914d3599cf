package com.daldetec.loan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.verify.VerifyCodeCountdown;
import com.daldetec.maf.app.AppLifecycleTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 充值短信验证对话框: 以试算得到的交易号向绑定的银行卡发起代扣 (CreateChargeTrade), 银行向预留手机发送验证码;
 * 用户填写验证码后确认
 */
public class VerifyCodeDialog extends Dialog {

  public interface ButtonListener {
    void onClick();
  }

  private String amount;
  private String feeTradeId;
  private String tradeId;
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
    ((TextView) findViewById(R.id.verify_amount)).setText(amount + "元");
    codeInput = (EditText) findViewById(R.id.verify_code);
    sendButton = (Button) findViewById(R.id.verify_send);
    countdown = new VerifyCodeCountdown(sendButton);
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (countdown.isIdle()) {
          sendVerifyCode(feeTradeId);
        }
      }
    });
    findViewById(R.id.verify_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (backListener != null) {
          backListener.onClick();
        }
      }
    });
    findViewById(R.id.verify_confirm).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (confirmListener != null) {
          confirmListener.onClick();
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

  public void setAmountAndTradeId(String amount, String tradeId) {
    this.amount = amount;
    this.feeTradeId = tradeId;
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

  /** 代扣交易号, 验证码发送成功前为空 */
  public String getTradeId() {
    return tradeId;
  }

  public String getVerifyCode() {
    return codeInput == null ? null : codeInput.getText().toString().trim();
  }

  /** 发起代扣交易, 银行发送验证码 */
  public void sendVerifyCode(String feeTradeId) {
    Map<String, String> params = new HashMap<>(3);
    params.put("TradeID", feeTradeId);
    params.put("UserBankAccountID", bankAccountId);
    params.put("Amount", amount);
    countdown.start();
    ApiClient.getInstance().sendWithErrorCallback(getContext(), ApiEndpoints.getInstance().createChargeTradeUrl, params,
        new ProcessCallback() {
          @Override
          public void divisionSystemProcess(int code, String result) {
            try {
              JSONObject json = new JSONObject(result);
              if (code == 0) {
                tradeId = json.getString("Content");
                codeInput.requestFocus();
              } else {
                resetSendButton();
              }
              AppLifecycleTracker.getInstance().showMessage(json.optString("ResultMessage"));
            } catch (Exception e) {
              resetSendButton();
            }
          }
        }, new ErrorCallback() {
          @Override
          public void error(VolleyError error) {
            resetSendButton();
            AppLifecycleTracker.getInstance().showMessage("验证码发送失败，请重试");
          }
        });
  }

  private void resetSendButton() {
    countdown.stop();
    countdown.setStatus(0);
    sendButton.setEnabled(true);
    sendButton.setText("发送验证码");
  }
}
