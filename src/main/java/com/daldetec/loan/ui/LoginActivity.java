/*
 * Drives a phone-number sign-in screen where one SMS code either logs in an existing user or
 * registers a new one. The send-code button posts to a login or register code endpoint according
 * to isLoginMode, and the server's result code can flip that mode and resend the request.
 * Submitting the form then calls the login or register API, again chosen by isLoginMode. On
 * success both paths store tokens and the mobile, then move on to the user-status screen.
 * Analytics events are recorded at each click, success and failure.
 */
package com.daldetec.loan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.callback.SimpleTextWatcher;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.util.ChannelUtil;
import com.daldetec.loan.util.CountDownButtonTimer;
import com.daldetec.loan.util.ThemeUtil;
import com.daldetec.loan.v3.dialog.AcknowledgeDialog;
import com.daldetec.loan.v3.dialog.MessageDialog;
import com.daldetec.loan.v3.ui.CouponActivity;
import com.daldetec.loan.v3.ui.HybridWebClientActivity;
import com.daldetec.loan.v3.ui.QueryUserStatusActivity;
import com.daldetec.maf.util.DeviceInfo;
import com.daldetec.maf.util.Md5Utils;
import com.daldetec.maf.util.PreferenceUtil;
import com.daldetec.maf.util.ToastHelper;
import com.daldetec.maf.widget.MatchableEditText;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements MessageDialog.ButtonsClickCallback {

  /**
   * Text field with a regex match check; isMobileValid reads its isMatched result.
   */
  MatchableEditText mobileInput;
  TextView sendCodeButton;
  TextView voiceCodeButton;
  EditText smsCodeInput;
  /**
   * Counts down on sendCodeButton's own text; the text watcher reacts when this timer writes its
   * finish text.
   */
  CountDownButtonTimer sendCodeTimer;
  String deviceFingerprint;
  /**
   * Starts true, so the first code request and submit use the login endpoints; only
   * requestLoginCode and requestRegisterCode change it.
   */
  AtomicBoolean isLoginMode = new AtomicBoolean(true);

  public static void launch(Context context) {
    launchWithMessage(context, null);
  }

  /**
   * Passes the given string to UserSession.saveMobile before launching, so launch stores null this
   * way.
   */
  public static void launchWithMessage(Context context, String message) {
    UserSession.getInstance().saveMobile(context, message);
    context.startActivity(createIntent(context));
  }

  public static Intent createIntent(Context context) {
    Intent intent = new Intent(context, LoginActivity.class);
    // NEW_TASK allows starting from a non-activity context; CLEAR_TOP brings an existing instance
    // to the front instead of stacking a new one.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }

  @Override protected void onStop() {
    EventTracker.track(Event.newWizBuilder("wiz_reg", Event.Action.pageQuit(), "注册页面退出").toJson());
    super.onStop();
  }

  @Override protected void onStart() {
    super.onStart();
    EventTracker.track(Event.newWizBuilder("wiz_reg", Event.Action.pageView(), "注册页面进入").toJson());
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ppd_activity_login);
    initTitleBar();
    // Sent as DeviceFP in every code, login and register request.
    deviceFingerprint = DeviceInfo.getFingerprint(this);
    mobileInput = (MatchableEditText) findViewById(R.id.mobile);
    smsCodeInput = (EditText) findViewById(R.id.sms_code);
    sendCodeButton = (TextView) findViewById(R.id.send_code_btn);
    voiceCodeButton = (TextView) findViewById(R.id.voice_btn);
    // The voice-code option stays hidden until a text send fails or the countdown finishes.
    voiceCodeButton.setVisibility(View.GONE);
    // Accepts 11 digits starting with 1 whose second digit is 3, 5, 8, 4 or 7, e.g. 13812345678
    // matches but 12812345678 does not.
    mobileInput.setMatchPattern("^1([35847][0-9])\\d{8}$");
    sendCodeButton.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // The literal must equal the timer's finish text set below, otherwise the voice button
        // never appears after the countdown.
        if ("重新获取验证码" .equals(s.toString())) {
          showVoiceButton();
        }
      }
    });
    // 60_000 ms gives a 60-second countdown; the tick format pads seconds to two characters, e.g.
    // " 9".
    sendCodeTimer = new CountDownButtonTimer(sendCodeButton, 60_000L);
    sendCodeTimer.setFinishText("重新获取验证码");
    sendCodeTimer.setTickFormat("(%2ss)后可重新获取");
    // Runs after the pattern is set so the restored number is checked against it.
    fillSavedMobile();
    ChannelUtil.loadChannelImage((ImageView) findViewById(R.id.banner), 0);
    ThemeUtil.tintViewBackground(findViewById(R.id.submit_btn), true);
  }

  private void fillSavedMobile() {
    try {
      // Any failure, including a missing saved value, lands in the catch and leaves the field
      // empty.
      String text = Md5Utils.decode(UserSession.getInstance().getMobile(this));
      mobileInput.setText(text);
      // Places the cursor after the restored number.
      mobileInput.setSelection(text.length());
    } catch (Exception e) {
      mobileInput.setText(null);
    }
  }

  @Override protected String getPageTitle() {
    return "快借宝";
  }

  /**
   * Stops the countdown before the activity closes so it no longer updates the button.
   */
  @Override public void finish() {
    sendCodeTimer.release();
    super.finish();
  }

  public void onSendCodeBtnClick(View view) {
    EventTracker.track(
        Event.newWizBuilder("wiz_reg", Event.Action.click("idfycode"), "验证码点击").setResult("-1")
            .toJson());
    if (isMobileValid()) {
      // Both buttons stay disabled until the send callbacks re-enable them, which blocks repeated
      // taps while a request is in flight.
      sendCodeButton.setEnabled(false);
      voiceCodeButton.setEnabled(false);
      requestSmsCode(mobileInput.getText().toString(), false);
    }
  }

  /**
   * Shows a confirmation dialog only; the voice request itself is sent from onPositiveClick.
   */
  public void onSendVoiceCodeBtnClick(View view) {
    if (isMobileValid()) {
      MessageDialog.showDialog(getSupportFragmentManager(), AcknowledgeDialog.class,
          "我们将通过电话方式告知您验证码，请注意接听");
    }
  }

  /**
   * The click event is logged before validation, so invalid submits are still counted.
   */
  public void onSubmitBtnClick(View view) {
    if (isLoginMode.get()) {
      EventTracker.track(
          Event.newWizBuilder("wiz_reg", Event.Action.click("login"), "登录点击").setResult("-1")
              .toJson());
    }
    else {
      EventTracker.track(
          Event.newWizBuilder("wiz_reg", Event.Action.click("reg"), "注册点击").setResult("-1")
              .toJson());
    }
    if (isFormValid()) {
      String mobile = mobileInput.getText().toString();
      String code = smsCodeInput.getText().toString();
      showLoading();
      // The mode is whatever the last code request settled on, so a code issued by the register
      // endpoint is submitted to register.
      if (isLoginMode.get()) {
        requestLogin(mobile, code);
      }
      else {
        requestRegister(mobile, code);
      }
    }
  }

  /**
   * Shows a toast on failure so callers only need the boolean.
   */
  private boolean isMobileValid() {
    boolean valid = mobileInput.isMatched();
    if (!valid) {
      ToastHelper.getInstance(this).show("请输入正确的手机号");
    }
    return valid;
  }

  /**
   * Checks the mobile first; an empty code is reported only when the number is valid.
   */
  private boolean isFormValid() {
    if (!isMobileValid()) {
      return false;
    }
    if (TextUtils.isEmpty(smsCodeInput.getText())) {
      ToastHelper.getInstance(this).show("请输入验证码");
      return false;
    }
    return true;
  }

  /**
   * Opens the agreement page inside the in-app web activity, passing the title through an extra.
   */
  public void onServiceProtocolBtnClick(View view) {
    EventTracker.track(
        Event.newWizBuilder("wiz_reg", Event.Action.click("agmt", "usr"), "用户服务协议").toJson());
    Intent intent =
        HybridWebClientActivity.createIntent(this, "http://m.loanapp.example/act/sdk/service_protocol.html");
    intent.putExtra("extra_title", "用户服务协议");
    startActivity(intent);
  }

  public void onLoanProtocolBtnClick(View view) {
    EventTracker.track(
        Event.newWizBuilder("wiz_reg", Event.Action.click("agmt", "brw"), "借入者协议").toJson());
    Intent intent =
        HybridWebClientActivity.createIntent(this, "http://m.loanapp.example/act/sdk/loan_protocol.html");
    intent.putExtra("extra_title", "借入者协议");
    startActivity(intent);
  }

  /**
   * Sets the mode before requesting so requestSmsCode picks the login endpoint and the callbacks
   * log login labels.
   */
  private void requestLoginCode(final String mobile, final boolean isVoice) {
    isLoginMode.set(true);
    requestSmsCode(mobile, isVoice);
  }

  private void requestRegisterCode(final String mobile, final boolean isVoice) {
    isLoginMode.set(false);
    requestSmsCode(mobile, isVoice);
  }

  /**
   * Shows loading here; the response callback hides it and passes ResultCode to
   * handleSendCodeResult.
   */
  private void requestSmsCode(String mobile, final boolean isVoice) {
    showLoading();
    Map<String, String> params = new HashMap<>(2);
    params.put("Mobile", mobile);
    params.put("DeviceFP", deviceFingerprint);
    // ServiceType 2 asks for a voice code, 1 for a text code.
    params.put("ServiceType", isVoice ? "2" : "1");
    apiClient.request(
        this,
        isLoginMode.get() ? ApiEndpoints.getInstance().sendSmsAuthCodeUrl
            : ApiEndpoints.getInstance().sendSmsRegisterCodeUrl,
        params, new ProcessCallback() {
          @Override public void onResponse(int codes, String response) {
            hideLoading();
            try {
              JSONObject resp = new JSONObject(response);
              // getInt throws when ResultCode is absent, so a reply without it takes the same path
              // as unparsable JSON.
              handleSendCodeResult(mobile, resp.getInt("ResultCode"),
                  resp.optString("ResultMessage"), isVoice);
            }
            catch (JSONException e) {
              EventTracker.track(Event
                  .newExceptionBuilder(isLoginMode.get() ? "smsauth_exce" : "smsreg_exce",
                      String.format("【解析】发送%s验证码异常", isLoginMode.get() ? "登录" : "注册"))
                  .setDescription(String.format("【解析】发送%s验证码异常", isLoginMode.get() ? "登录" : "注册"))
                  .setDetail(response).toJson());
              // Re-enables sending and offers the voice option so the user can retry another way.
              sendCodeButton.setEnabled(true);
              showVoiceButton();
              e.printStackTrace();
              appTracker.showMessage("验证码发送失败");
            }
          }
        }, new ErrorCallback() {
          // Text and voice failures log different click events; only text failures add an
          // exception event, and only for ServerError.
          @Override public void error(VolleyError error) {
            String title = (isLoginMode.get() ? "登录" : "注册") + "验证码发送失败";
            if (isVoice) {
              EventTracker.track(
                  Event.newWizBuilder("wiz_reg", Event.Action.click("voice"), title+"【语音】")
                      .setDescription(String.format("发送%s语音验证码异常", isLoginMode.get() ? "登录" : "注册"))
                      .setResult("1").toJson());
            }
            else {
              EventTracker.track(
                  Event.newWizBuilder("wiz_reg", Event.Action.click("idfycode"), title).setResult("1")
                      .setDescription(isLoginMode.get() ? "登录" : "注册").toJson());
              if (error instanceof ServerError) {
                EventTracker.track(Event.newExceptionBuilder(
                    isLoginMode.get() ? "smsauth_exce" : "smsreg_exce",
                    String.format("发送%s验证码异常", isLoginMode.get() ? "登录" : "注册")).setDescription(
                    String.format("发送%s验证码异常", isLoginMode.get() ? "登录" : "注册"))
                    .setDetail(error.getClass().getSimpleName() + " : " + (error == null
                        ? null
                        : error.getMessage())).toJson());
              }
            }
            // Runs for every network failure, voice or text, so the user can always retry.
            sendCodeButton.setEnabled(true);
            showVoiceButton();
          }
        });
  }

  /**
   * Zero starts the countdown; -2002 and -2001 flip the mode and resend, e.g. in login mode a
   * -2002 calls requestRegisterCode, which sets the mode to false and posts to the register code
   * endpoint; any other code logs and toasts the server message.
   */
  private void handleSendCodeResult(String mobile, int code, String message, boolean isVoice) {
    if (code == 0) {
      ToastHelper.getInstance(this).show(isVoice ? "语音验证码发送成功" : "验证码发送成功");
      // The countdown starts only on success, so failed sends leave the button free to tap again.
      sendCodeTimer.start();
      smsCodeInput.requestFocus();
      if (isVoice) {
        EventTracker.track(
            Event.newWizBuilder("wiz_reg", Event.Action.click("voice"), "语音验证码发送成功")
                .setDescription(isLoginMode.get() ? "登录" : "注册")
                .setResult("0").toJson());
      }
      else {
        EventTracker.track(
            Event.newWizBuilder("wiz_reg", Event.Action.click("idfycode"), "验证码发送成功")
                .setDescription(isLoginMode.get() ? "登录" : "注册")
                .toJson());
      }
    }
    // 切换登录/注册模式后重新发送验证码
    else if (code == -2002) {
      sendCodeButton.setEnabled(true);
      if (isLoginMode.get()) {
        requestRegisterCode(mobile, isVoice);
      }
      else {
        requestLoginCode(mobile, isVoice);
      }
    }
    else if (code == -2001) {
      sendCodeButton.setEnabled(true);
      if (isLoginMode.get()) {
        requestRegisterCode(mobile, isVoice);
      }
      else {
        requestLoginCode(mobile, isVoice);
      }
    }
    else {
      // The server's code and message are kept in the event detail for diagnosis.
      if (isVoice) {
        EventTracker.track(Event.newWizBuilder("wiz_reg", Event.Action.click("voice"), "语音验证码发送异常")
            .setDescription(String.format("发送%s语音验证码异常", isLoginMode.get() ? "登录" : "注册"))
            .setResult("1").setDetail(code + " : " + message).toJson());
      }
      else {
        EventTracker.track(Event.newExceptionBuilder(
            isLoginMode.get() ? "smsauth_exce" : "smsreg_exce",
            String.format("发送%s验证码异常", isLoginMode.get() ? "登录" : "注册")).setDescription(
            String.format("发送%s验证码异常", isLoginMode.get() ? "登录" : "注册"))
            .setDetail(code + " : " + message).toJson());
      }
      sendCodeButton.setEnabled(true);
      showVoiceButton();
      ToastHelper.getInstance(this).show(message);
    }
  }

  /**
   * Unlike showVoiceButton this does not reveal the button; it only re-enables it if an earlier
   * failure or countdown already showed it.
   */
  private void enableVoiceButton() {
    if (voiceCodeButton.getVisibility() == View.VISIBLE) {
      voiceCodeButton.setEnabled(true);
    }
  }

  private void showVoiceButton() {
    voiceCodeButton.setVisibility(View.VISIBLE);
    voiceCodeButton.setEnabled(true);
  }

  /**
   * Loading was shown by onSubmitBtnClick; the response callback hides it.
   */
  private void requestLogin(final String mobile, String code) {
    final Map<String, String> params = new HashMap<>(2);
    params.put("Mobile", mobile);
    params.put("DeviceFP", deviceFingerprint);
    params.put("SMSAuthCode", code);
    apiClient.request(this, ApiEndpoints.getInstance().smsAuthCodeLoginUrl, params,
        new ProcessCallback() {
          @Override public void onResponse(int codes, String response) {
            hideLoading();
            try {
              // Any parse failure below, including a non-JSON reply, re-enables the code buttons
              // so the user can request a new code.
              handleLoginResult(new JSONObject(response), mobile);
            }
            catch (JSONException e) {
              appTracker.showMessage("登录失败，请重试");
              e.printStackTrace();
              EventTracker.track(Event.newWizBuilder("wiz_reg", Event.Action.click("login"), "解析失败")
                  .setResult("1").setDescription("解析失败").toJson());
              EventTracker.track(Event.newExceptionBuilder("login_exce", "【解析】登录异常")
                  .setDescription("【解析】登录异常").setDetail(response).toJson());
              sendCodeButton.setEnabled(true);
              enableVoiceButton();
            }
          }
        }, new ErrorCallback() {
          @Override public void error(VolleyError error) {
            EventTracker.track(Event.newWizBuilder("wiz_reg", Event.Action.click("login"), "登录接口异常").setResult("1")
                .setDescription("接口异常").toJson());
            if (error instanceof ServerError) {
              EventTracker.track(Event.newExceptionBuilder("login_exce", "登录异常").setDescription("登录异常")
                  .setDetail(error.getClass().getSimpleName() + " : " + (error == null ? null
                      : error.getMessage()))
                  .toJson());
            }
            // Lets the user request a fresh code after a network failure.
            sendCodeButton.setEnabled(true);
            enableVoiceButton();
          }
        });
  }

  private void handleLoginResult(JSONObject result, String mobile) {
    // A missing ResultCode defaults to -1, so it counts as failure rather than throwing.
    if (result.optInt("ResultCode", -1) == 0) {
      EventTracker.track(Event.newWizBuilder("wiz_reg", Event.Action.click("login"), "登录成功").toJson());
      saveLoginSession(result, mobile);
    }
    else {
      // Falls back to a generic retry message when the server gives none.
      String msg = result.optString("ResultMessage", "登录失败，请重试");
      appTracker.showMessage(msg);
      EventTracker.track(Event.newWizBuilder("wiz_reg", Event.Action.click("login"), msg).setResult("1").setDescription(msg)
          .toJson());
      EventTracker.track(
          Event.newExceptionBuilder("login_exce", "登录异常").setDescription("登录异常").setDetail(result.toString())
              .setExtra(mobile).toJson());
      sendCodeButton.setEnabled(true);
      enableVoiceButton();
    }
  }

  /**
   * Same flow as requestLogin but posts to the register endpoint with the code under the key Code
   * and a fixed Role.
   */
  private void requestRegister(final String mobile, String code) {
    final Map<String, String> params = new HashMap<>(2);
    params.put("Role", "8");
    params.put("Mobile", mobile);
    params.put("DeviceFP", deviceFingerprint);
    params.put("Code", code);
    apiClient.request(this, ApiEndpoints.getInstance().registerUrl, params,
        new ProcessCallback() {
          @Override public void onResponse(int codes, String response) {
            hideLoading();
            try {
              handleRegisterResult(new JSONObject(response), mobile);
            }
            catch (JSONException e) {
              appTracker.showMessage("注册失败，请重试");
              e.printStackTrace();
              EventTracker.track(Event.newWizBuilder("wiz_reg", Event.Action.click("reg"), "解析失败").setResult("1")
                  .setDescription("解析失败").toJson());
              EventTracker.track(Event.newExceptionBuilder("reg_exce", "【解析】注册异常")
                  .setDescription("【解析】注册异常").setDetail(response).toJson());
              sendCodeButton.setEnabled(true);
              enableVoiceButton();
            }
          }
        }, new ErrorCallback() {
          @Override public void error(VolleyError error) {
            EventTracker.track(Event.newWizBuilder("wiz_reg", Event.Action.click("reg"), "注册接口异常").setResult("1")
                .setDescription("接口异常").toJson());
            if (error instanceof ServerError) {
              EventTracker.track(
                  Event.newExceptionBuilder("reg_exce", "注册异常").setDescription("注册异常").setDetail(error.getClass()
                      .getSimpleName() + " : " + (error == null ? null : error.getMessage()))
                      .toJson());
            }
            sendCodeButton.setEnabled(true);
            enableVoiceButton();
          }
        });
  }

  /**
   * Mirrors handleLoginResult, adding a coupon call before the session is saved.
   */
  private void handleRegisterResult(JSONObject result, String mobile) {
    if (result.optInt("ResultCode", -1) == 0) {
      EventTracker.track(Event.newWizBuilder("wiz_reg", Event.Action.click("reg"), "注册成功").toJson());
      // Called only on a successful registration, never on login.
      CouponActivity.setCouponTimesOnce();
      saveLoginSession(result, mobile);
    }
    else {
      String msg = result.optString("ResultMessage", "注册失败，请重试");
      appTracker.showMessage(msg);
      EventTracker.track(Event.newWizBuilder("wiz_reg", Event.Action.click("reg"), msg).setResult("1").setDescription(msg)
          .toJson());
      EventTracker.track(
          Event.newExceptionBuilder("reg_exce", "注册异常").setDescription("注册异常").setDetail(result.toString()).setExtra(mobile)
              .toJson());
      sendCodeButton.setEnabled(true);
      enableVoiceButton();
    }
  }

  /**
   * optString yields an empty string for a missing field, so absent tokens are stored as empty
   * values rather than skipped.
   */
  private void saveLoginSession(JSONObject result, String mobile) {
    // Stored in preferences of the SDK-wide context rather than this activity.
    putPref("rt", result.optString("RefreshToken"));
    putPref("openid", result.optString("OpenID"));
    putPref("token", result.optString("AccessToken"));
    UserSession.getInstance().saveMobile(this, mobile);
    // Later analytics events carry the mobile as the user id.
    EventTracker.getInstance().setUserId(mobile);
    navigateAfterLogin();
  }

  private void putPref(String key, String value) {
    PreferenceUtil.putString(SdkContext.getContext(), key, value);
  }

  private void navigateAfterLogin() {
    // Clears cached session fields before the status screen loads, so it reads fresh data for the
    // new user.
    UserSession.getInstance().clearCachedFields(this);
    QueryUserStatusActivity.start(this);
  }

  /**
   * Positive button of the voice-code confirmation dialog.
   */
  @Override public void onPositiveClick(DialogFragment dialogFragment) {
    // Dismissing while allowing state loss avoids an exception if the activity state was already
    // saved.
    dialogFragment.dismissAllowingStateLoss();
    EventTracker.track(
        Event.newWizBuilder("wiz_reg", Event.Action.click("voice"), "语音验证码点击").setResult("-1")
            .toJson());
    // Disabled until a send callback re-enables it, which prevents duplicate voice requests.
    voiceCodeButton.setEnabled(false);
    requestSmsCode(mobileInput.getText().toString(), true);
  }

  /**
   * Declining the voice dialog leaves the buttons as they are.
   */
  @Override public void onNegativeClick(DialogFragment dialogFragment) {

  }
}
