/*
 * Runs the login screen, where a user signs in with either an SMS verification code or a password.
 * Text watchers enable the confirm button only when the phone field and the active credential
 * field have acceptable lengths. Requesting a code and logging in both build a URL signed from a
 * timestamp and an auth key, encrypt the form fields with that key, and queue a POST request. A
 * countdown service reports ticks to timerHandler, and static countdown fields shared with
 * SetPasswordActivity let onResume restart the countdown where either screen left it. A successful
 * login stores the decrypted user data and returns RESULT_OK with the uid.
 */
package com.ixtetix.flashloan.main.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.ACache;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.CheckPhone;
import com.ixtetix.flashloan.utils.CodeTimer;
import com.ixtetix.flashloan.utils.CodeTimerService;
import com.ixtetix.flashloan.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.PhoneUtil;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.CustomDialog;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.priderex.caesar.sdk.PriderexDidSdk;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every view registered in setListeners and dispatches on the view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Context context = this;
	private String logTag = "LoginActivity";
	private EditText verifyCodeEdit, passwordEdit;
	private Button confirmButton;
	private ImageView mobileCancelImage, titleBackImage;
	private LinearLayout getCodeLayout, verifyCodeLayout, passwordLayout;
	private CheckBox agreementCheckBox;
	private TextView titleText, countdownText, agreementText, findPwdText,
			tabPasswordText, tabVerifyText;
	private RelativeLayout tabVerifyLayout, tabPasswordLayout;
	private ProgressDialog progressDialog;
	private View verifyLine, passwordLine;
	/** 0为验证码登录,1为密码登录 **/
	private int loginMode = 0;
	private int xdId;
	private int isH5;
	private int whichForm;
	private int userId;
	private int makeOrder;
	private Context activityContext;
	/**
	 * Stays -1 until a successful login response supplies matching_xd, which is then also written
	 * to preferences.
	 */
	private int matchingXd = -1;
	
	/**
	 * Obtained in initData and released in onDestroy, which null-checks it in case the activity is
	 * destroyed before initData ran.
	 */
	PriderexDidSdk didSdk;

	// time
	long requestStartTime = 0;
	/**
	 * requestStartTime is set just before the login request is queued and responseTime when it
	 * succeeds; their difference in milliseconds is logged.
	 */
	long responseTime = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void initViews() {
		titleBackImage = (ImageView) findViewById(R.id.title_back_iv);
		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("登录");
		phoneEdit = (EditText) findViewById(R.id.phone_number_et);
		phoneEdit.addTextChangedListener(phoneWatcher);
		mobileCancelImage = (ImageView) findViewById(R.id.mobile_cancel_iv);
		verifyCodeEdit = (EditText) findViewById(R.id.verify_code_et);
		verifyCodeEdit.addTextChangedListener(verifyCodeWatcher);
		passwordEdit = (EditText) findViewById(R.id.password_et);
		passwordEdit.addTextChangedListener(passwordWatcher);
		getCodeLayout = (LinearLayout) findViewById(R.id.ll_get_verify_code_btn);
		agreementCheckBox = (CheckBox) findViewById(R.id.login_cb);
		agreementText = (TextView) findViewById(R.id.tv_agreement);
		agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreementText.getPaint().setAntiAlias(true);

		// Keeps only the part of the app name before the first '-', so a name "Foo-Bar" gives
		// "Foo" plus the agreement suffix; a name with no dash is used whole.
		agreementText.setText(getResources().getString(R.string.app_name)
				.split("-")[0] + "用户注册协议");

		confirmButton = (Button) findViewById(R.id.confirm_btn);
		codeTextView = (TextView) findViewById(R.id.tv_get_code);
		countdownText = (TextView) findViewById(R.id.tv_show_text);
		tabVerifyLayout = (RelativeLayout) findViewById(R.id.tab1_rl);
		tabPasswordLayout = (RelativeLayout) findViewById(R.id.tab2_rl);
		passwordLayout = (LinearLayout) findViewById(R.id.ll_pwd);
		verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_verify_code);
		findPwdText = (TextView) findViewById(R.id.tv_find_pwd);
		tabVerifyText = (TextView) findViewById(R.id.tv_verify_login);
		tabPasswordText = (TextView) findViewById(R.id.tv_pwd_login);
		verifyLine = findViewById(R.id.line1);
		passwordLine = findViewById(R.id.line2);
	}

	@Override
	public void setListeners() {
		titleBackImage.setOnClickListener(this);
		mobileCancelImage.setOnClickListener(this);
		getCodeLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		agreementCheckBox.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		tabVerifyLayout.setOnClickListener(this);
		tabPasswordLayout.setOnClickListener(this);
		findPwdText.setOnClickListener(this);
	}

	@Override
	public void initData() {
		didSdk = PriderexDidSdk.getInstance();
		MyApplication.getInstance().loginActivity = this;
		activityContext = this;
		// Each extra falls back to 0 when the caller did not supply it.
		xdId = getIntent().getIntExtra("xd_id", 0);
		isH5 = getIntent().getIntExtra("is_h5", 0);
		whichForm = getIntent().getIntExtra("which_form", 0);
		makeOrder = getIntent().getIntExtra("make_order", 0);
		// Needs the views from initViews, because it recolors the tab texts and toggles the input
		// rows.
		switchLoginMode(loginMode);
		findPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		findPwdText.getPaint().setAntiAlias(true);
	}

	/**
	 * Resets both tabs and then highlights only the requested one; mode 0 shows the code row, and
	 * mode 1 shows the password row plus the find-password link. Any other value leaves both tabs
	 * unhighlighted. It never writes loginMode, so callers must set that field themselves.
	 */
	private void switchLoginMode(int mode) {
		resetTabStyles();
		switch (mode) {
		case 0:// 验证码登录
			tabVerifyText.setTextColor(getResources().getColor(
					R.color.main_green));
			verifyLine.setVisibility(View.VISIBLE);
			verifyCodeLayout.setVisibility(View.VISIBLE);
			passwordLayout.setVisibility(View.GONE);
			findPwdText.setVisibility(View.GONE);
			StatisticsUtil.onEvent("sms_into", "");
			break;
		case 1:// 密码登录
			tabPasswordText.setTextColor(getResources().getColor(
					R.color.main_green));
			passwordLine.setVisibility(View.VISIBLE);
			verifyCodeLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.VISIBLE);
			findPwdText.setVisibility(View.VISIBLE);
			StatisticsUtil.onEvent("password_into", "");
			break;
		}

	}

	/**
	 * INVISIBLE rather than GONE keeps the underline views taking layout space while they are
	 * hidden.
	 */
	private void resetTabStyles() {
		tabVerifyText.setTextColor(getResources().getColor(
				R.color.font_normal_color));
		tabPasswordText.setTextColor(getResources().getColor(
				R.color.font_normal_color));
		verifyLine.setVisibility(View.INVISIBLE);
		passwordLine.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the clear icon once the field has text, but never hides it here; only the clear click
	 * hides it again.
	 */
	TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				mobileCancelImage.setVisibility(View.VISIBLE);
			}
			// Enables confirm only for an 11-character phone together with a 4-character code or
			// an 8–12-character password. Both fields are checked whatever the mode, so phone
			// "13800000000" with a 4-character code enables the button even on the password tab.
			if (s.length() == 11) {
				if (verifyCodeEdit.getText().toString().trim().length() == 4
						|| (passwordEdit.getText().toString().trim().length() >= 8 && passwordEdit
								.getText().toString().trim().length() <= 12)) {
					confirmButton.setTextColor(getResources().getColor(
							R.color.pure_white));
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
			} else {
				confirmButton.setEnabled(false);
			}
		}
	};

	/**
	 * Enables confirm at exactly 4 characters, as long as the phone field is non-empty; the phone
	 * length itself is not checked here.
	 */
	TextWatcher verifyCodeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 4
					&& !TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
				confirmButton.setTextColor(getResources().getColor(
						R.color.pure_white));
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setEnabled(false);
			}
		}
	};

	/**
	 * Accepts 8 to 12 characters inclusive: 7 disables the button and 12 enables it, provided the
	 * phone field is non-empty.
	 */
	TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() <= 12
					&& s.length() >= 8
					&& !TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
				confirmButton.setTextColor(getResources().getColor(
						R.color.pure_white));
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setEnabled(false);
			}
		}
	};

	/**
	 * Filled in onResume from the "phone" preference, which is written only after a phone passes
	 * format validation on a code request.
	 */
	private String cachedPhone = "";

	/**
	 * These fields are static, so they hold the views and countdown state of the most recently
	 * set-up instance and outlive it. codeCounting and remainingSeconds mirror
	 * SetPasswordActivity.isCounting and SetPasswordActivity.remainingSeconds.
	 */
	public static EditText phoneEdit;
	public static TextView codeTextView;
	public static boolean codeCounting = false;
	/** 暂存获取验证码倒计时 */
	public static String remainingSeconds = "";
	/**
	 * Rebuilt on every onResume; sendVerifyCode, onResume and the finish message all start or stop
	 * the countdown service through it.
	 */
	public static Intent codeTimerIntent;

	@SuppressLint("HandlerLeak")
	Handler timerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1001) {
				getCodeLayout.setEnabled(false);
				codeTextView.setText(msg.obj.toString() + "秒");
				remainingSeconds = msg.obj.toString();
				codeCounting = true;
				codeTextView.setTextColor(Color.parseColor("#FF892F"));
				countdownText.setText("后重发");
				countdownText.setTextColor(getResources().getColor(
						R.color.text_deep));
			} else if (msg.what == CodeTimer.FINISH_WHAT) {
				codeTextView.setTextColor(getResources().getColor(
						R.color.pure_white));
				remainingSeconds = "";
				// Clears SetPasswordActivity's copy of the countdown too, so a finished countdown
				// is not resumed from either screen.
				SetPasswordActivity.remainingSeconds = "";
				codeCounting = false;
				SetPasswordActivity.isCounting = false;
				codeTextView.setText(msg.obj.toString());
				countdownText.setVisibility(View.GONE);
				getCodeLayout.setEnabled(true);
				// Stops the countdown service once it reports completion, using the intent built
				// in onResume.
				stopService(codeTimerIntent);
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers the handler on each resume so service ticks update this instance's views.
		CodeTimerService.setHandler(timerHandler);
		codeTimerIntent = new Intent(this, CodeTimerService.class);
		cachedPhone = SPUtil.getString(context, "phone", "", 3);
		if (!TextUtils.isEmpty(cachedPhone)) {
			phoneEdit.setText(cachedPhone);
		}
		/** 判断是否有存在正在倒计时的验证码 */
		if (codeCounting || SetPasswordActivity.isCounting) {
			// Any running service is stopped first and started again with a "second" extra, so
			// only one countdown continues.
			stopService(codeTimerIntent);
			getCodeLayout.setEnabled(false);
			if (!remainingSeconds.equals("")
					&& !SetPasswordActivity.remainingSeconds.equals("")) {
				/** 校正显示时间 */
				if (Integer.parseInt(remainingSeconds) < Integer
						.parseInt(SetPasswordActivity.remainingSeconds)) {
					codeTextView.setText(remainingSeconds);
					codeTimerIntent.putExtra("second", remainingSeconds);
				} else {
					codeTextView
							.setText(SetPasswordActivity.remainingSeconds);
					codeTimerIntent.putExtra("second",
							SetPasswordActivity.remainingSeconds);
				}
				codeTextView.setTextColor(Color.parseColor("#FF892F"));
				countdownText.setVisibility(View.VISIBLE);
				countdownText.setText("后重发");
				countdownText.setTextColor(getResources().getColor(
						R.color.text_deep));
				startService(codeTimerIntent);
			} else {
				// When only one screen holds a remaining value, the countdown resumes from that
				// one.
				if (!remainingSeconds.equals("")) {
					codeTimerIntent.putExtra("second", remainingSeconds);
					codeTextView.setTextColor(Color.parseColor("#FF892F"));
					countdownText.setVisibility(View.VISIBLE);
					countdownText.setText("后重发");
					countdownText.setTextColor(getResources().getColor(
							R.color.text_deep));
					startService(codeTimerIntent);

				} else if (!SetPasswordActivity.remainingSeconds.equals("")) {
					codeTimerIntent.putExtra("second",
							SetPasswordActivity.remainingSeconds);
					codeTextView.setTextColor(Color.parseColor("#FF892F"));
					countdownText.setVisibility(View.VISIBLE);
					countdownText.setText("后重发");
					countdownText.setTextColor(getResources().getColor(
							R.color.text_deep));
					startService(codeTimerIntent);
				} else {
					// A counting flag with no stored seconds on either screen is treated as
					// finished, so both screens' buttons are reset to the initial label.
					getCodeLayout.setEnabled(true);
					codeTextView.setTextColor(getResources().getColor(
							R.color.pure_white));
					codeTextView.setText("获取验证码");
					SetPasswordActivity.codeTextView.setText("获取验证码");
					countdownText.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agreement:// 用户注册协议
			if (loginMode == 0) {
				TCAgent.onEvent(activityContext, "登录页", "用户协议验");
			} else {
				TCAgent.onEvent(activityContext, "登录页", "用户协议密");
			}
			Intent intent1 = new Intent(this, CommonWebviewUtilActivity.class);
			intent1.putExtra("title", "");
			intent1.putExtra("url", NetConstantParams.sdzcUrl);
			startActivity(intent1);
			break;
		case R.id.title_back_iv:
			TCAgent.onEvent(activityContext, "登录页", "返回");
			finish();
			break;
		case R.id.tab1_rl:
			TCAgent.onEvent(activityContext, "登录页", "验证码登录");
			// switchLoginMode takes the mode as an argument, so setting loginMode before or after
			// it gives the same result.
			switchLoginMode(0);
			loginMode = 0;
			break;
		case R.id.tab2_rl:
			TCAgent.onEvent(activityContext, "登录页", "密码登录");
			loginMode = 1;
			switchLoginMode(1);
			break;
		case R.id.mobile_cancel_iv:
			if (loginMode == 0) {
				TCAgent.onEvent(activityContext, "登录页", "清除手机验");
			} else {
				TCAgent.onEvent(activityContext, "登录页", "清除手机密");
			}
			// Emptying the phone field fires phoneWatcher, which disables confirm. The password is
			// cleared here too, but the verification code is kept.
			phoneEdit.setText("");
			mobileCancelImage.setVisibility(View.GONE);
			passwordEdit.setText("");
			break;
		case R.id.tv_find_pwd:// 找回密码
			TCAgent.onEvent(activityContext, "登录页", "找回密码");
			Intent intent = new Intent(this, SetPasswordActivity.class);
			intent.putExtra("tel", phoneEdit.getText().toString());
			// onActivityResult ignores the request code and finishes this screen on any RESULT_OK
			// from the password screen.
			startActivityForResult(intent, 102);
			break;
		case R.id.ll_get_verify_code_btn:// 获取验证码
			TCAgent.onEvent(activityContext, "登录页", "获取验证码");
			System.out
					.println("LoginActivity是否格式正确："
							+ CheckPhone.isMobileNumber(phoneEdit
									.getText().toString().trim())
							+ ":"
							+ phoneEdit.getText().toString().trim());
			// The phone is saved only when it passes format validation, so onResume never
			// pre-fills an invalid number.
			if (CheckPhone.isMobileNumber(phoneEdit.getText()
					.toString().trim())) {
				SPUtil.put(context, "phone", phoneEdit
						.getText().toString().trim(), 3);
				sendVerifyCode();
			} else {
				Toast.makeText(context, "请输入正确格式的手机号！", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.confirm_btn:
			if (loginMode == 0) {
				// Code mode re-validates the phone format here, because the watchers check only
				// lengths. The checks run in order: format, network, then agreement.
				if (CheckPhone.isMobileNumber(phoneEdit
						.getText().toString().trim())
						&& verifyCodeEdit
								.getText().toString().trim().length() == 4) {
					if (NetWorkUtils.isNetworkAvailable()) {
						if (agreementCheckBox.isChecked()) {
							login();
						} else {
							showMessage(getResources().getString(
									R.string.agreement));
							// This break leaves the switch, so the sms_login event below is
							// skipped only when the agreement box is unchecked.
							break;
						}
					} else {
						showMessage(getResources().getString(
								R.string.check_network));
					}
				} else {
					showMessage("请输入正确格式的手机号和验证码！");
				}
				StatisticsUtil.onEvent("sms_login", "");
			} else if (loginMode == 1) {// 密码登录
				// Password mode does no local format check and relies on the watchers having
				// enabled the button.
				if (NetWorkUtils.isNetworkAvailable()) {
					if (agreementCheckBox.isChecked()) {
						login();
					} else {
						showMessage(getResources().getString(
								R.string.agreement));
						break;
					}
				} else {
					showMessage(getResources().getString(
							R.string.check_network));
				}
				StatisticsUtil.onEvent("password_login", "");
			}
			break;
		}

	}

	private void login() {
		String url;
		Map<String, Object> postMap = new HashMap<String, Object>();
		// Uses seconds, not milliseconds; the same value is signed and sent as auth_tms.
		long timesStamp = System.currentTimeMillis() / 1000;
		// Declared final because the success callback decrypts the response details with the same
		// key.
		final String authKey = NetConstantParams.getAuthKey(context);
		String plaintext = timesStamp + authKey;
		String getDid = NetConstantParams.getDid(context);
		String sign = "";
		try {
			// The signature is characters 8 through 23 (16 characters) of the MD5 of the timestamp
			// followed by the auth key. If hashing throws, sign stays empty and the request is
			// still sent.
			sign = MD5Util.md5(plaintext).substring(8, 24);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String auth = sign + "&auth_tms=" + timesStamp + "&auth_did="
				+ getDid;
		url = NetConstantParams.loginUrl + auth;
		postMap.put("mobile", phoneEdit.getText().toString()
				.trim());
		postMap.put("sd_ref", PhoneUtil.getMetaData(activityContext, "UMENG_CHANNEL"));
		Log.e("sd_ref", PhoneUtil.getMetaData(activityContext, "UMENG_CHANNEL"));
		Log.e("mobile", phoneEdit.getText().toString()
				.trim());
		// Code mode sends checksms; password mode sends passwd with is_note_code fixed at "1".
		if (loginMode == 0) {
			postMap.put("checksms", verifyCodeEdit
					.getText().toString().trim());
		} else if (loginMode == 1) {
			postMap.put("passwd", passwordEdit.getText().toString().trim());
			postMap.put("is_note_code", "1");
		}
		PostRequest<String> loginStringRequest = new PostRequest<String>(url, String.class,
				new OnVolleyResponseListener<String>() {
					@Override
					public void onSuccess(String response) {
						responseTime = System.currentTimeMillis();
						Log.e("signin-time:", (responseTime - requestStartTime) + "");
						LoadingDialog.dismiss();
						System.out.println(logTag + "----" + response);
						try {
							JSONObject loginJson = new JSONObject(response);
							int rsCode = loginJson.optInt("rs_code");
							String rsMsg = loginJson.optString("rs_msg");
							String details = loginJson.optString("details");
							// Only rs_code 1000 counts as success, and the cache is cleared before
							// anything is stored. If details is empty, the screen still finishes
							// with RESULT_OK, and userId keeps its previous value, initially 0.
							if (rsCode == 1000) {
								ACache.get(context).clear();
								if (!details.equals("")) {
									String jsonStr = AESUtil.getInstance().decrypt(authKey, details);
									System.out.println(
											logTag + "---login success");
									JSONObject jsonObject = new JSONObject(jsonStr);
									JSONObject userInfo = jsonObject
											.optJSONObject("userinfo");
									JSONObject userData = jsonObject
											.optJSONObject("userdata");
									JSONObject share = jsonObject
											.optJSONObject("share");
									// If userdata or userinfo is absent, the exception raised
									// below is caught at the end. The screen then stays open, no
									// result is set and the loading dialog has already been
									// dismissed.
									userId = userData.optInt("uid");
									matchingXd = userData.optInt("matching_xd");
									int userStatus = userData.optInt("user_status");
									// The analytics label depends on the login mode and on whether
									// user_status equals 1.
									if (loginMode == 0) {
										if (userStatus == 1) {
											TCAgent.onEvent(activityContext, "登录页", "新用户确认登录验");
										} else {
											TCAgent.onEvent(activityContext, "登录页", "老用户确认登录验");
										}
									} else if(userStatus == 1) {
										TCAgent.onEvent(activityContext, "登录页", "新用户确认登录密");
									} else {
										TCAgent.onEvent(activityContext, "登录页", "老用户确认登录密");
									}
									TalkingDataAppCpa.onRegister("" + userId);
									int uid = userInfo.optInt("uid");
									Log.i("uid", userInfo.optInt("uid") + "");
									// The serialized user info is stored only when its uid is
									// non-zero; the share object is stored in every case.
									if (uid != 0) {
										Gson parseData = new Gson();
										String userStr = parseData
												.toJson(userInfo);
										SPUtil.put(context,
												"User", userStr, 2);
									}
									Gson parseShare = new Gson();
									SPUtil.put(context, "sharebean",
											parseShare.toJson(share), 3);
									SPUtil.put(
											context,
											"loan_cnt",
											userData.optInt("loan_cnt"), 2);
									SPUtil.put(
											context,
											"uid",
											userData.optInt("uid"), 2);
									SPUtil.put(
											context,
											"tel",
											userData.optString("tel"), 2);
									SPUtil.put(
											context,
											"is_passwd",
											userData.optInt("is_passwd"), 2);
									SPUtil.put(
											context,
											"matching_xd",
											matchingXd, 2);
									SPUtil.put(
											context,
											"user_status",
											userData.optInt("user_status"), 2);
									System.out.println("已经保存！");
									StatisticsUtil.flush();
								}
								Intent intent = new Intent();
								// The caller receives the uid from userdata, not the one from
								// userinfo.
								intent.putExtra("uid", userId);
								setResult(RESULT_OK, intent);
								finish();

							} else if (loginMode == 0) {
								Toast.makeText(context, rsMsg,
										Toast.LENGTH_LONG).show();
							} else {
								new CustomDialog(context, rsMsg, new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										verifyCodeEdit.setText("");
										passwordEdit.setText("");
										phoneEdit.requestFocus();
										mobileCancelImage.setVisibility(View.GONE);
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						// Network errors dismiss the loading dialog and show a generic failure
						// toast without touching the fields.
						LoadingDialog.dismiss();
						Toast.makeText(LoginActivity.this.context, "登录失败稍后再试",
								Toast.LENGTH_LONG).show();
					}
				});
		// The success callback parses the raw response string itself.
		loginStringRequest.setParseJson(false);
		// The form fields are encrypted with the same auth key that was used for the signature.
		loginStringRequest.addEncryptedData(authKey, postMap);
		// Shown before the request is queued; both callbacks dismiss it.
		LoadingDialog.show(activityContext, false);
		requestStartTime = System.currentTimeMillis();

		VolleyManager.addRequest(loginStringRequest, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK from any started activity, this screen passes an empty RESULT_OK to its own
		// caller and finishes.
		Intent intent = new Intent();
		if (RESULT_OK == resultCode) {// 回调
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SDK instance obtained in initData.
		if(didSdk!=null){
			didSdk.destroy();
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendVerifyCode() {
		progressDialog = new ProgressDialog(context);
		// Signs the URL the same way as login. The key need not be final here because the callback
		// does not decrypt anything.
		long timesStamp = System.currentTimeMillis() / 1000;
		String authKey = NetConstantParams.getAuthKey(context);
		String plaintext = timesStamp + authKey;
		String getDid = NetConstantParams.getDid(context);
		String sign = "";
		try {
			sign = MD5Util.md5(plaintext).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String auth = sign + "&auth_tms=" + timesStamp + "&auth_did="
				+ getDid;
		String url = NetConstantParams.verifyCodeUrl + auth;
		Map<String, Object> map = new HashMap<String, Object>();
		int versionCode;
		try {
			// Falls back to versionCode 0 if the package lookup fails, so app_v is always sent.
			versionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = 0;
		}
		map.put("app_v", versionCode + "");
		map.put("mobile", phoneEdit.getText().toString()
				.trim());
		// telid and uid are sent as the fixed strings "1" and "0".
		map.put("telid", "1");
		map.put("uid", "0");
		PostRequest<String> getVerifyCodePost = new PostRequest<String>(url,
				String.class, new OnVolleyResponseListener<String>() {
					@Override
					public void onSuccess(String response) {
						LoadingDialog.dismiss();
						System.out.println("getVerifyCodePost==========" + response);
						try {
							JSONObject json = new JSONObject(response);
							int rsCode = json.optInt("rs_code");
							String rsMsg = json.optString("rs_msg");
							// On rs_code 1000, the countdown starts from CodeTimer.TOTAL_SECONDS
							// through the intent built in onResume, and the get-code button is
							// disabled until the finish message arrives.
							if (rsCode == 1000) {
								Toast.makeText(context, "已发送！",
										Toast.LENGTH_LONG).show();
								codeTimerIntent.putExtra("second", CodeTimer.TOTAL_SECONDS + "");
								startService(codeTimerIntent);
								getCodeLayout.setEnabled(false);
								countdownText.setVisibility(View.VISIBLE);
							} else {
								// Any other code shows the server message, and the button stays
								// enabled for another attempt.
								showMessage(rsMsg);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						// Dismisses the loading dialog, logs the error and reports a network
						// problem; no countdown starts.
						LoadingDialog.dismiss();
						Log.e("getVerifyCodePost ", error.toString());
						showMessage("很抱歉，没有找到网络！");
					}
				});
		getVerifyCodePost.setParseJson(false);
		getVerifyCodePost.addEncryptedData(authKey, map);
		LoadingDialog.show(activityContext, false);
		VolleyManager.addRequest(getVerifyCodePost, null);
	}
}
