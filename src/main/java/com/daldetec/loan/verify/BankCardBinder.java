/*
 * Runs a bank-card charge flow in four steps. It finds the user's first available bank account,
 * asks the server for a trade ID for the amount, shows a dialog that sends and collects a
 * verification code, and then submits the code with the trade ID. Each step starts only from the
 * previous step's success callback, so the order is fixed. Any failure ends the flow through the
 * wrapping listener, which hides the loading indicator before it forwards to the caller. Closing
 * the dialog with its back button hides the loading indicator but reports neither success nor
 * failure.
 */
package com.daldetec.loan.verify;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.dialog.VerifyCodeDialog;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.common.LoadingManager;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.v3.ui.QueryBankBindsStatusActivity;
import com.daldetec.maf.app.AppLifecycleTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡充值流程控制
 */
public class BankCardBinder {
  /**
   * Sent as the Amount parameter and shown in the verification dialog.
   */
  private String amount;
  private Context context;
  /**
   * Holds the dialog currently shown; showVerifyDialog replaces it each time it runs.
   */
  private VerifyCodeDialog dialog;

  private FlowListener listener;

  public interface FlowListener {
    void onSuccess();

    void onFailure(String errorMessage);
  }

  public BankCardBinder(Context context, String amount, final FlowListener callback) {
    this.context = context;
    this.amount = amount;

    // Wraps the caller's listener so the loading indicator is hidden on every outcome reported
    // through it.
    this.listener = new FlowListener() {
      @Override
      public void onSuccess() {
        hideLoading();
        callback.onSuccess();
      }

      @Override
      public void onFailure(String errorMessage) {
        hideLoading();
        callback.onFailure(errorMessage);
      }
    };
  }

  /**
   * 开始充值流程
   */
  public void bindBankCard() {
    // The loading indicator stays up until the wrapping listener fires or the dialog's back button
    // is pressed.
    showLoading();

    queryBankAccount(new ValueCallback2<String>() {
      @Override
      public void onValue(final String userBankAccountID) {
        fetchVerifyToken(new ValueCallback2<String>() {
          @Override
          public void onValue(final String tradeID) {
            showVerifyDialog(tradeID, userBankAccountID, new ValueCallback2<String[]>() {
              @Override
              public void onValue(String[] result) {
                // result[0] is the verification code and result[1] the trade ID, as packed by the
                // confirm handler.
                submitVerifyCode(result[0], result[1]);
              }
            });
          }
        });
      }
    });
  }

  private void queryBankAccount(final ValueCallback2<String> callback) {
    ApiClient.getInstance().sendWithErrorCallback(context, ApiEndpoints.getInstance().queryUserBankAccountUrl, Collections.EMPTY_MAP, new ProcessCallback() {
      @Override
      public void onResponse(int code, String result) {

        try {
          JSONObject json = new JSONObject(result);
          // A nonzero code is reported with the server's ResultMessage text.
          if (code == 0) {
            String userBankAccountID = null;
            JSONArray bankAccounts = json.getJSONObject("Content").getJSONArray("BankAccounts");
            // Takes the first account whose BeUsedTag is "0". For tags "1","0","0" the second
            // account's ID is used, and an empty array leaves the ID null.
            for (int i = 0; i < bankAccounts.length(); i++) {
              JSONObject bankAccount = bankAccounts.getJSONObject(i);
              if ("0".equals(bankAccount.getString("BeUsedTag"))) {
                userBankAccountID = bankAccount.getString("UserBankAccountID");
                break;
              }
            }

            if (userBankAccountID == null) {
              // With no usable account, opens the bank binding status screen and ends the flow as
              // a failure.
              QueryBankBindsStatusActivity.start(context, false);
              listener.onFailure("请先绑定银行卡");
            } else {
              callback.onValue(userBankAccountID);
            }
          } else {
            listener.onFailure(json.getString("ResultMessage"));
          }
        } catch (Exception e) {
          e.printStackTrace();
          listener.onFailure("还款失败，请重试");
        }
      }
    }, new ErrorCallback() {
      @Override
      public void error(VolleyError error) {
        listener.onFailure("网络请求失败");
      }
    });
  }

  /**
   * 获取交易号
   */
  private void fetchVerifyToken(final ValueCallback2<String> callback) {
    HashMap<String, String> params = new HashMap<>();
    params.put("Amount", amount);
    params.put("FeeType", "1");

    ApiClient.getInstance().sendWithErrorCallback(context, ApiEndpoints.getInstance().calculateWithholdFeeMoneyUrl, params,
            new ProcessCallback() {
              @Override
              public void onResponse(int code, String result) {

                try {
                  JSONObject json = new JSONObject(result);

                  if (code == 0) {
                    // The Content field is read as a string and used as the trade ID.
                    final String tradeID = json.getString("Content");
                    callback.onValue(tradeID);
                  } else {
                    listener.onFailure(json.getString("ResultMessage"));
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  listener.onFailure("还款失败，请重试");
                }
              }
            }, new ErrorCallback() {
              @Override
              public void error(VolleyError error) {
                listener.onFailure("网络请求失败");
              }
            });
  }

  private void showVerifyDialog(final String tradeID, String bankAcountID, final ValueCallback2<String[]> callback) {
    // Closes any dialog left from an earlier run before a new one replaces the field.
    dismissDialog();
    dialog = new VerifyCodeDialog(context, R.style.ppd_loading_dialog_2);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setAmountAndTradeId(amount, tradeID);
    dialog.setBankAccountId(bankAcountID);
    // Dismisses the dialog and hides loading without calling the listener, so the caller gets no
    // result.
    dialog.setOnBackListener(new VerifyCodeDialog.ButtonListener() {
      @Override
      public void onClick() {    // 返回
        dialog.dismiss();
        hideLoading();
      }
    });
    // Neither the system back key nor an outside touch closes the dialog, so only its own buttons
    // end it.
    dialog.setCancelable(false);
    dialog.setOnConfirmListener(new VerifyCodeDialog.ButtonListener() {
      @Override
      public void onClick() {
        // Reads the trade ID back from the dialog rather than the one passed in; an empty value
        // prompts the user to send a code first.
        if (TextUtils.isEmpty(dialog.getTradeId())) {
          AppLifecycleTracker.getInstance().showMessage("请先发送验证码");
        } else if (TextUtils.isEmpty(dialog.getVerifyCode())) {
          AppLifecycleTracker.getInstance().showMessage("验证码不能为空");
        } else {
          dismissDialog();
          // The dialog object is still readable after dismiss, so its entered values remain
          // available here.
          callback.onValue(new String[] { dialog.getVerifyCode(), dialog.getTradeId() });
        }
      }
    });

    dialog.show();
    // Posting to the decor view queues the send for the UI thread, so it runs after show has
    // finished.
    dialog.getWindow().getDecorView().post(new Runnable() {
      @Override
      public void run() {
        dialog.sendVerifyCode(tradeID);
      }
    });
  }

  /**
   * 提交验证码
   */
  private void submitVerifyCode(String verifyCode, String tradeID) {
    Map<String, String> params = new HashMap<>(2);
    params.put("VerifyCode", verifyCode);
    params.put("TradeID", tradeID);

    ApiClient.getInstance().sendWithErrorCallback(context, ApiEndpoints.getInstance().completeChargeUrl,
        params, new ProcessCallback() {
          @Override
          public void onResponse(int code, String result) {

            try {
              JSONObject json = new JSONObject(result);

              if (code == 0) {
                listener.onSuccess();
              } else {
                listener.onFailure(json.getString("ResultMessage"));
              }
            } catch (JSONException e) {
              e.printStackTrace();
              listener.onFailure("充值失败，请重试");
            }
          }
        }, new ErrorCallback() {
          @Override
          public void error(VolleyError error) {
            listener.onFailure("充值失败，请重试");
          }
        });
  }

  /**
   * Skips a null dialog or one that is already hidden.
   */
  private void dismissDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  private void showLoading() {
    LoadingManager.getInstance().show(context);
  }

  private void hideLoading() {
    LoadingManager.getInstance().hide(context);
  }

  /**
   * A single-value callback used to chain the flow's asynchronous steps.
   */
  interface ValueCallback2<T> {

    void onValue(T value);
  }
}
