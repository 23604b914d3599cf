/*
 * Builds the settings screen, where every row click goes through one onClick switch that logs
 * analytics events and then opens a screen, the app store, a version check or a share popup.
 * initData hides the logout button when the stored uid is 0 and fetches share text, which fills
 * shareBean for the popup. Logging out sends an unbind request and a logout request, each signed
 * the same way from a seconds timestamp and the sign key. On success the logout callback clears
 * caches, preferences, cookies and the static code-timer state before going back to MainActivity.
 * Share outcomes come back through the platform callbacks and are posted to handleMessage.
 */
package com.ixtetix.flashloan.mine.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.activity.LoginActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.activity.SetPasswordActivity;
import com.ixtetix.flashloan.main.bean.ShareBean;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.net.RefConfig;
import com.ixtetix.flashloan.utils.ACache;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.CheckVersionUtil;
import com.ixtetix.flashloan.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.SharePopupWindow;
import com.mob.tools.utils.UIHandler;
import com.daldetec.loan.PPDLoanAgent;
import com.tendcloud.tenddata.TCAgent;
import com.galsanex.gfdagent.sdk.GFDAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
		PlatformActionListener{
	private TextView titleView, aboutShandaiTv;
	private ImageView titleBackView;
	private RelativeLayout messageSettingLayout, shareLayout, aboutLayout, helpLayout,
		gradeLayout, versionCheckLayout, loginPswLayout;
	private Button exitLoginBtn;
	private SharePopupWindow sharePopupWindow;
	private ShareBean shareBean;
	/**
	 * Set at construction to this activity, so the network callbacks and toasts below use the
	 * activity as their Context.
	 */
	private Context context = this;
	private String tag = "SettingActivity";
	/**
	 * Read from preferences in initData and used only to decide whether the logout button is
	 * shown; synchroUser declares its own local uid instead.
	 */
	private int uid = 0;

	@Override
	public void beforeInit() {
		super.beforeInit();
		// Runs in beforeInit, ahead of view setup, so the share SDK is ready before any share row
		// is clicked.
		ShareSDK.initSDK(SettingActivity.this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	public void initViews() {
		titleBackView = (ImageView) findViewById(R.id.title_back_iv);
		titleView = (TextView) findViewById(R.id.title_tv);
		aboutShandaiTv = (TextView) findViewById(R.id.tv_about_shandai);
		titleView.setText(getResources().getString(R.string.sm_setting_str));
		messageSettingLayout = (RelativeLayout) findViewById(R.id.rl_message_setting);
		shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
		aboutLayout = (RelativeLayout) findViewById(R.id.rl_about_shandai);
		helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
		gradeLayout = (RelativeLayout) findViewById(R.id.rl_grade);
		versionCheckLayout = (RelativeLayout) findViewById(R.id.rl_version_check);
		loginPswLayout = (RelativeLayout) findViewById(R.id.rl_login_psw);
		exitLoginBtn = (Button) findViewById(R.id.exit_login_btn);

		//按包名设置“关于”文案
		switch (getPackageName()){
			case "com.ixtetix.flashloan":
				aboutShandaiTv.setText(getResources().getString(R.string.sm_setting_about_str));
				break;
			case "com.ixtetix.flashloanpre":
				aboutShandaiTv.setText(getResources().getString(R.string.sm_setting_about_str_pre));
				break;
			case "com.ixtetix.flashloanhdk":
				shareLayout.setVisibility(View.GONE);
				aboutShandaiTv.setText(getResources().getString(R.string.sm_setting_about_str_hdk));
				break;
			default:
				shareLayout.setVisibility(View.GONE);
				aboutShandaiTv.setText("关于" + getResources().getString(R.string.app_name).split("-")[0]);
				break;
		}
	}

	@Override
	public void setListeners() {
		// Every row shares this activity as its listener, so a view only acts if the onClick
		// switch has a case for its id.
		titleBackView.setOnClickListener(this);
		messageSettingLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		versionCheckLayout.setOnClickListener(this);
		loginPswLayout.setOnClickListener(this);
		exitLoginBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		//显示退出按钮
		uid = SPUtil.getInt(context, "uid", 0, 2);
		if (uid == 0) {
			exitLoginBtn.setVisibility(View.GONE);
		}
		// A uid of 0 means no login is stored, so the logout button is hidden; any other value
		// shows it.
		if ( uid == 0) {
			exitLoginBtn.setVisibility(View.GONE);
		} else{
			exitLoginBtn.setVisibility(View.VISIBLE);
		}

		//请求分享文案信息
		requestShareInfo();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key logs the same event as the title back arrow, then the default
		// handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			StatisticsUtil.onEvent("setting_back", "");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.title_back_iv:
				StatisticsUtil.onEvent("setting_back", "");
				TCAgent.onEvent(context, "导航设置", "返回");
				finish();
				break;
			case R.id.rl_share:
				// A new popup is built on each click. shareBean stays null until requestShareInfo
				// succeeds, so a click before that passes null to the popup.
				sharePopupWindow = new SharePopupWindow(this);
				sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						sharePopupWindow.dismiss();
					}
				});
				//回调
				sharePopupWindow.setPlatformActionListener(this);
				sharePopupWindow.setShareBean(shareBean);
				sharePopupWindow.initView();
				sharePopupWindow.showAsDropDown(findViewById(R.id.view_temp));
				StatisticsUtil.onEvent("share_click", "");
				break;
			case R.id.rl_message_setting:
				//消息设置
				TCAgent.onEvent(context, "导航设置", "消息设置");
				StatisticsUtil.onEvent("setting_msg_tip", "");
				startActivity(new Intent(this, MessageSettingActivity.class));
				break;
			case R.id.rl_about_shandai:
				//关于闪贷
				TCAgent.onEvent(context, "导航设置", "关于闪贷");
				StatisticsUtil.onEvent("setting_about", "");
				Intent intent = new Intent(this, CommonWebviewUtilActivity.class);
				intent.putExtra("title", "" + getResources().getString(R.string.app_name).split("-")[0]);
				intent.putExtra("from", 2);
				// Each URL starts with shandaiUrl plus the version name, e.g. "&v=1.0". The pre
				// package adds ref=android_pro. Every other package gets a ref looked up for the
				// fixed string "com.xiao.zs", whatever package is actually running.
				if("com.ixtetix.flashloan".equals(getPackageName())){
					intent.putExtra("url", NetConstantParams.shandaiUrl + "&v=" + getVersionName());
				} else if("com.ixtetix.flashloanpre".equals(getPackageName())){
					intent.putExtra("url", NetConstantParams.shandaiUrl + "&v=" + getVersionName() + "&ref=android_pro");
				} else {
					intent.putExtra("url", NetConstantParams.shandaiUrl + "&v=" + getVersionName() + "&ref=" + RefConfig.getRefByPackage("com.xiao.zs"));
				}
				startActivity(intent);
				break;
			case R.id.rl_help:
				//帮助中心
				TCAgent.onEvent(context, "导航设置", "帮助中心");
				StatisticsUtil.onEvent("setting_help", "");
				Intent intent1 = new Intent(this, CommonWebviewUtilActivity.class);
				intent1.putExtra("title", "帮助中心");
				intent1.putExtra("url", NetConstantParams.helpUrl);
				intent1.putExtra("from", 3);
				startActivity(intent1);
				break;
			case R.id.rl_grade:
				//我的评分
				TCAgent.onEvent(context, "导航设置", "我的评分");
				StatisticsUtil.onEvent("setting_grade", "");
				try {
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent2);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(context, "无法启动应用市场！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rl_version_check:
				//版本检测
				TCAgent.onEvent(context, "导航设置", "版本检测");
				StatisticsUtil.onEvent("setting_version_check", "");
				new CheckVersionUtil(this).checkVersion(1);
				break;
			case R.id.rl_login_psw:
				//登录密码
				StatisticsUtil.onEvent("setting_password", "");
				startActivity(new Intent(context, com.ixtetix.flashloan.main.activity.SetPasswordActivity.class));
				break;
			case R.id.exit_login_btn:
				//退出登录
				TCAgent.onEvent(context, "导航设置", "退出登录");
				StatisticsUtil.onEvent("setting_logout", "");
				// Both requests read the uid and sign key before the logout callback clears
				// preferences. logout is called as soon as synchroUser returns, and no callback
				// links the two.
				synchroUser();
				logout();
				break;
		}
	}

	//解绑账号和app
	private void synchroUser(){
		// This local uid comes from NetConstantParams and shadows the field of the same name.
		String uid = NetConstantParams.getUid(this);
		// The signature is the seconds timestamp joined with the sign key, hashed by MD5Util.md5,
		// keeping the 16 characters at indexes 8 to 23. For example, timestamp 1234 and key "abc"
		// hash "1234abc". If hashing throws, md5Sign stays "".
		long timeStamp = System.currentTimeMillis() / 1000;
		final String signKey = NetConstantParams.getSignKey(this);
		String authSign = timeStamp + signKey;
		String authDid = NetConstantParams.getDeviceId(this);
		String md5Sign = "";
		try {
			md5Sign = MD5Util.md5(authSign).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// md5Sign is appended directly after synchroUserUrl, followed by the timestamp, device id
		// and uid as auth_ query parameters.
		String url = NetConstantParams.synchroUserUrl + md5Sign + "&auth_tms=" + timeStamp + "&auth_did=" + authDid + "&auth_uid=" + uid;
		Map<String, Object> map = new HashMap<>();
		// This body map is encrypted with the sign key by addEncryptedData before the request is
		// queued.
		map.put("dz", 3);
		map.put("uid", uid);
		PostRequest request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
			@Override
			public void onSuccess(String s) {
				System.out.println("response:" + s);
				try {
					JSONObject object = new JSONObject(s);
					int rsCode = object.optInt("rs_code");
					String details = object.optString("details");
					// The details are decrypted only to be printed. Once the JSON parses,
					// cachedUser is cleared whatever rs_code says.
					if(rsCode == 1000){
						if(!TextUtils.isEmpty(details)){
							String decrypted = AESUtil.getInstance().decrypt(signKey, details);
							System.out.println("details:" + decrypted);
						}
					}
					MainActivity.cachedUser = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Network errors are ignored, and cachedUser is left as it was.
			@Override
			public void onError(VolleyError volleyError) {

			}
		});
		request.setParseJson(false);
		request.addEncryptedData(signKey, map);
		VolleyManager.addRequest(request,null);
	}

	//获取分享文案信息
	private void requestShareInfo() {
		long timeStamp = System.currentTimeMillis() / 1000;
		final String signKey = NetConstantParams.getSignKey(context);
		String authSign = timeStamp + signKey;
		String deviceId = NetConstantParams.getDeviceIdOrDefault(context);
		String md5Sign = "";
		try {
			md5Sign = MD5Util.md5(authSign).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = NetConstantParams.articleOtherUrl + md5Sign + "&auth_tms=" + timeStamp + "&auth_did=" + deviceId + "&auth_uid=" + NetConstantParams.getUid(context);
		Map<String, Object> map = new HashMap<>();
		map.put("temp", "temp");
		PostRequest request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject object = new JSONObject(s);
					int rsCode = object.optInt("rs_code");
					String rsMsg = object.optString("rs_msg");
					String details = object.optString("details");
					if (rsCode == 1000) {
						//解密
						String ids = null;
						// details is decrypted with the same sign key that signed the request. If
						// decryption or parsing throws, the catch below leaves shareBean
						// unchanged.
						ids = AESUtil.getInstance().decrypt(signKey, details);
						Log.e(tag + "分享：", ids);

						JSONObject object1 = new JSONObject(ids).optJSONObject("share");
						// With no "share" object in the response, shareBean keeps its earlier
						// value, which is null on first load.
						if (object1 != null) {
							shareBean = new ShareBean();
							shareBean.setImageUrl(object1.optString("share_img"));
							shareBean.setText(object1.optString("introduce"));
							shareBean.setTitle(object1.optString("title"));
							shareBean.setUrl(object1.optString("jump_url"));
						}
					} else {
						// Any rs_code other than 1000 shows the server's rs_msg.
						showToast(rsMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError volleyError) {
				Toast.makeText(context, "很抱歉，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
		request.setParseJson(false);
		request.addEncryptedData(signKey, map);
		VolleyManager.addRequest(request,null);
	}

	//退出登录
	public void logout() {
		long timeStamp = System.currentTimeMillis() / 1000;
		final String signKey = NetConstantParams.getSignKey(context);
		String authSign = timeStamp + signKey;
		String deviceId = NetConstantParams.getDeviceIdOrDefault(context);

		String md5Sign = "";
		try {
			md5Sign = MD5Util.md5(authSign).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = NetConstantParams.logoutUrl + md5Sign + "&auth_tms=" + timeStamp + "&auth_did=" + deviceId + "&auth_uid=" + NetConstantParams.getUid(this);
		System.out.println("did+++++++" + deviceId);
		Map map = new HashMap<>();
		// The uid goes in as a String here, while synchroUser puts its local uid in as returned.
		map.put("uid", "" + NetConstantParams.getUid(this));
		PostRequest request = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
			@Override
			public void onSuccess(String s) {
				System.out.println(tag + "***********" + s);
				try {
					JSONObject object = new JSONObject(s);
					int rsCode = object.optInt("rs_code");
					String rsMsg = object.optString("rs_msg");
					// Cleanup runs only when rs_code is 1000. Other codes and a JSONException
					// leave the local login state untouched.
					if (rsCode == 1000) {
						showToast("退出成功！");
						// Statistics are flushed before the cache and preferences are wiped.
						StatisticsUtil.flush();
						//清除缓存
						ACache.get(context).clear();

						//GFD SDK 退出
						GFDAgent.getInstance().logout();
						//拍拍贷 SDK 退出
						PPDLoanAgent.getInstance().logout(SettingActivity.this);

						//清除本地存储
						SPUtil.clear(context, 3);
						// Preference stores 3 and 2 are cleared, and only then is showTips written
						// back into store 2; reversing the order would erase it.
						SPUtil.clear(context, 2);
						//重新显示提示
						SPUtil.putBoolean(context, "showTips", true, 2);

						//清除cookie
						clearCookies();
						//隐藏按钮
						exitLoginBtn.setVisibility(View.GONE);

						//重置验证码倒计时
						boolean loginCounting = LoginActivity.codeCounting;
						// Both flags are saved before being reset, because the saved values decide
						// below whether each timer service must be stopped.
						boolean passwordCounting = SetPasswordActivity.isCounting;
						LoginActivity.remainingSeconds = "";
						SetPasswordActivity.remainingSeconds = "";
						LoginActivity.codeCounting = false;
						SetPasswordActivity.isCounting = false;
						// codeTextView is static and may be null if the login screen was never
						// created, hence the check.
						if(LoginActivity.codeTextView != null) {
							LoginActivity.codeTextView.setText("获取验证码");
						}
						if(loginCounting){
							stopService(LoginActivity.codeTimerIntent);
						}
						if(passwordCounting){
							stopService(SetPasswordActivity.timerIntent);
						}

						// A fresh MainActivity is started and this screen finished, so the user
						// lands back on the main screen logged out.
						Intent intent = new Intent(context, MainActivity.class);
						startActivity(intent);
						finish();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError volleyError) {

			}
		});
		request.setParseJson(false);
		request.addEncryptedData(signKey, map);
		VolleyManager.addRequest(request,null);
	}

	@Override
	public void onCancel(Platform platform, int i) {
		// Each share callback only posts a message to handleMessage via UIHandler: what 0 for
		// cancel, 1 for error, 2 for complete.
		Message msg = new Message();
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		// The success event is logged here. arg1, arg2 and obj are set on the message, but
		// handleMessage reads only what.
		StatisticsUtil.onEvent("share_success","");

		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 1;
		msg.arg2 = i;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);

	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		Message msg = new Message();
		msg.what = 1;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Only a cancel shows a toast. Every message, including error and complete, dismisses the
		// popup if one exists.
		if (msg.what == 0) {
			showToast("取消分享");
		}

		if (sharePopupWindow != null) {
			sharePopupWindow.dismiss();
		}

		return false;
	}

	public String getVersionName() {
		// Returns "" if the package lookup throws NameNotFoundException, so the URL then carries
		// "&v=" with no value.
		String curVersionName = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			curVersionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return curVersionName;
	}

	/**
	 * 清除cookie
	 */
	private void clearCookies() {
		// Session cookies and then all cookies are removed, and sync flushes the change;
		// setAcceptCookie(true) keeps cookies enabled for later pages.
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		cookieSyncManager.sync();

	}

}
