/*
 * Shows a five-axis credit radar and a sentence with a highlighted percentage, and sends taps to
 * report, example, login and authorisation screens. Each time the fragment becomes visible, via
 * onResume when the saved marker equals "creditFragment" or via onHiddenChanged(false), a non-zero
 * uid starts loadCreditReport and a zero uid shows the logged-out layout with a flat radar.
 * loadCreditReport signs its URL from a timestamp and the sign key, posts the uid encrypted with
 * that key, decrypts the reply's "details" with the same key and passes the scores to updateRadar.
 * The other methods use the views initView looks up, so it must run first.
 */
package com.ixtetix.flashloan.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseFragment;
import com.ixtetix.flashloan.main.activity.CreditAuthActivity;
import com.ixtetix.flashloan.main.activity.H5CreditReportActivity;
import com.ixtetix.flashloan.main.activity.LoginActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.ixtetix.flashloan.view.RadarView;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreditFragment extends BaseFragment implements View.OnClickListener{
	private Button upgradeButton;
	private Button loginUpgradeButton;
	private LinearLayout checkReportLayout;
	private LinearLayout loginLayout;
	private TextView levelText;

	private RadarView radarView;
	private ImageView redDot;
	private TextView exampleText;

	private int pendingState=0;


	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_credit_fragment, container,false);
		upgradeButton = (Button)view.findViewById(R.id.credit_button);
		loginUpgradeButton = (Button)view.findViewById(R.id.credit_button1);
		checkReportLayout = (LinearLayout)view.findViewById(R.id.credit_check);
		loginLayout = (LinearLayout)view.findViewById(R.id.credit_login);
		levelText = (TextView)view.findViewById(R.id.credit_level);
		radarView = (RadarView)view.findViewById(R.id.credit_radar);
		redDot = (ImageView)view.findViewById(R.id.credit_red);
		exampleText = (TextView)view.findViewById(R.id.credit_example);
		return view;
	}

	@Override
	public void showLevelText() {
		// Characters 0–8 are the fixed prefix, so offset 9 with len 2 colours exactly the "0%"
		// that follows; changing the prefix text means changing offset too.
		String str = "您的信用超过了平台0%的用户，\n总体信用等级良好。";
		int offset = 9;
		int len = 2;
		SpannableString sp = new SpannableString(str);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#01cf99")), offset, offset+len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		levelText.setText(sp);
	}

	@Override
	public void setClickListeners() {
		upgradeButton.setOnClickListener(this);
		loginUpgradeButton.setOnClickListener(this);
		checkReportLayout.setOnClickListener(this);
		exampleText.setOnClickListener(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		SPUtil.put(getActivity(), "indexFragment", 0, 4);
		// Loading only happens when the stored "currentFragment" value is "creditFragment"; with
		// the "" default, a resume before that marker is written changes nothing.
		if(SPUtil.get(getActivity(), "currentFragment", "", 4)
				.equals("creditFragment")){
			int auth_uid = Integer.parseInt(NetConstantParams.getUid(getActivity()));
			// A uid of 0 means no login: the button leading to login is shown, the report layout
			// hidden, and five equal placeholder scores are drawn.
			if (auth_uid != 0) {
				loadCreditReport();
			} else {
				loginUpgradeButton.setVisibility(View.VISIBLE);
				loginLayout.setVisibility(View.GONE);
				// 1.5f is what updateRadar's scaling gives for a raw score of 30 (30 / 20f), one
				// value per axis.
				ArrayList<Float> data = new ArrayList<Float>();
				data.add(1.5f);
				data.add(1.5f);
				data.add(1.5f);
				data.add(1.5f);
				data.add(1.5f);
				updateRadar(0, data, null);
			}
		}
	}

	/**
	 * Status 0 sets only the fill values and then calls clearData; any other status also sets an
	 * outline, from data2 when the reply had old scores or else from five 1.5f placeholders. Each
	 * list holds five entries in the order zmop, insolvency_risk, mobile_degree, credit_history,
	 * relational_network.
	 */
	private void updateRadar(int status, ArrayList< Float> data , ArrayList<Float> data2){
		if (status == 0) {
			radarView.setFillValues(data);
			radarView.clearData();
		} else {
			radarView.setFillValues(data);
			if(data2 != null) {
				radarView.setOutlineValues(data2);
			} else {
				ArrayList<Float> data3 = new ArrayList<Float>();
				data3.add(1.5f);
				data3.add(1.5f);
				data3.add(1.5f);
				data3.add(1.5f);
				data3.add(1.5f);
				radarView.setOutlineValues(data3);
			}
		}
		radarView.invalidate();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.credit_check:
			TCAgent.onEvent(getActivity(), "完整评估报告");
			StatisticsUtil.onEvent("full_report", "");
			Intent intent_h5 = new Intent(getActivity(), H5CreditReportActivity.class);
			intent_h5.putExtra("url", NetConstantParams.creditReportUrl+NetConstantParams.getUid(getActivity()));
			startActivity(intent_h5);
			break;
			
		case R.id.credit_button:
			TCAgent.onEvent(getActivity(), "提升信用等级");
			StatisticsUtil.onEvent("upgrading_grade", "");
			
			Intent intent0 = new Intent(getActivity(), CreditAuthActivity.class);
			startActivity(intent0);
			break;

		// With uid 0 this opens login under request code 1001, which onActivityResult matches to
		// continue to CreditAuthActivity; a logged-in uid goes straight there, as credit_button
		// does.
		case R.id.credit_button1:
			TCAgent.onEvent(getActivity(), "提升信用等级");
			StatisticsUtil.onEvent("upgrading_grade", "");
			
			int auth_uid = Integer.parseInt(NetConstantParams.getUid(getActivity()));
			if (auth_uid == 0) {
				startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1001);
			} else {
				Intent intent = new Intent(getActivity(), CreditAuthActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.credit_example:
			TCAgent.onEvent(getActivity(), "报告样例");
			StatisticsUtil.onEvent("report_example", "");
			Intent intent = new Intent(getActivity(), CommonWebviewUtilActivity.class);
			intent.putExtra("title", "信用报告样例");
			intent.putExtra("url", NetConstantParams.creditReportSampleUrl);
			intent.putExtra("from", 1);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login from request 1001 goes on to authorisation; a cancelled login
		// leaves the user on this screen.
		if(Activity.RESULT_OK == resultCode && requestCode == 1001){
			startActivity(new Intent(getActivity(), CreditAuthActivity.class));
		}
	}

	/**
	 * Unlike onResume this does not check the currentFragment marker, and it logs a leave event
	 * when the fragment is hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			SPUtil.put(getActivity(), "indexFragment", 0, 4);
			String uid = NetConstantParams.getUid(getActivity());
			if(!uid.equals("0")){
				loadCreditReport();
			}else{
				loginUpgradeButton.setVisibility(View.VISIBLE);
				loginLayout.setVisibility(View.GONE);
				ArrayList<Float> data = new ArrayList<Float>();
				data.add(1.5f);
				data.add(1.5f);
				data.add(1.5f);
				data.add(1.5f);
				data.add(1.5f);
				updateRadar(0, data, null);
			}
		}else {
			StatisticsUtil.onEvent("credit_page_back", "");
		}
	}
	
	
	
	/**
	 * 获取信用报告
	 */
	public void loadCreditReport() {
		// With no network the dialog is dismissed and nothing is sent, leaving the current chart
		// and text as they are.
		boolean isNetConnected=NetWorkUtils.isNetworkConnected();
		if(!isNetConnected){
			LoadingDialog.dismiss();
			return;
		}
		// Seconds since the epoch; this one reading is both hashed into the signature and sent as
		// auth_tms, so the two always match.
		long timestamp = System.currentTimeMillis() / 1000L;
		final String key = NetConstantParams.getSignKey(getActivity());
		String signSource = timestamp + key;

		String auth_did = NetConstantParams.getDeviceIdOrDefault(getActivity());
		String auth_uid = NetConstantParams.getUid(getActivity());
		
		String MD5str1 = "" ;
		try {
			// The signature is the 16 characters at indexes 8–23 of the MD5 hex digest of the
			// timestamp followed by the key; if hashing throws, the trace is printed and the
			// request still goes out with MD5str1 as initialised.
			MD5str1 = MD5Util.md5(signSource).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String uri = NetConstantParams.radarUrl + MD5str1 + "&auth_tms="
				+ timestamp + "&auth_did=" + auth_did + "&auth_uid="+auth_uid;
		
		// The body map is encrypted with the same key by addEncryptedData below before sending.
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", auth_uid);

		PostRequest<String> request = new PostRequest<String>(uri, String.class,
				new OnVolleyResponseListener() {
					@Override
					public void onSuccess(Object response) {
						parseCreditResponse((String) response);
					}

					@Override
					public void onError(VolleyError error) {
						LoadingDialog.dismiss();
						showToast("很抱歉，没有找到网络！");
					}

					public void parseCreditResponse(String response) {
						
						// Dismissed before parsing, so the dialog closes even when the reply is
						// rejected or throws.
						LoadingDialog.dismiss();
						
						try {
							JSONObject json = new JSONObject(response);
							int rs_code = json.optInt("rs_code");
							String rs_msg = json.optString("rs_msg");
							// Only rs_code 1000 carries data; any other code shows rs_msg as a
							// toast and leaves the chart unchanged.
							if (rs_code == 1000) {
								String details = json.optString("details");
								// Decrypted with the key captured as final above; a wrong key or
								// malformed text throws into the catch below, which only prints
								// the trace.
								String detailsStr = AESUtil.getInstance().decrypt(key, details);
								json = new JSONObject(detailsStr);
								int status = json.optInt("status");
								int isRed = json.optInt("is_red");
								
								int zmop = json.optInt("zmop");
								int relational_network = json.optInt("relational_network");
								int credit_history = json.optInt("credit_history");
								int mobile_degree = json.optInt("mobile_degree");
								int insolvency_risk = json.optInt("insolvency_risk");
								
								String exceed = json.optString("exceed");
								json.optString("level");
								
								// Status 0 shows the login-style button and hides the report
								// layout, any other status swaps them; status also decides in
								// updateRadar whether an outline is drawn.
								if (status == 0) {
									loginUpgradeButton.setVisibility(View.VISIBLE);
									loginLayout.setVisibility(View.GONE);
								} else {
									loginUpgradeButton.setVisibility(View.GONE);
									loginLayout.setVisibility(View.VISIBLE);
								}

								// Each raw score is divided by 20f, e.g. 80 becomes 4.0f and 30
								// becomes 1.5f; a missing key reads as 0 through optInt and gives
								// 0f.
								ArrayList<Float> data = new ArrayList<Float>();
								data.add(zmop / 20f);
								data.add(insolvency_risk / 20f);
								data.add(mobile_degree / 20f);
								data.add(credit_history / 20f);
								data.add(relational_network / 20f);
								
								ArrayList<Float> data2 = null;
								
								// Without "old_radar", data2 stays null and updateRadar falls back
								// to five 1.5f outline values; the keys are read in the same order
								// as data so each index means the same axis.
								JSONObject old_radar = json.optJSONObject("old_radar");
								if (old_radar != null) {
									data2 = new ArrayList<Float>();
									data2.add(old_radar.optInt("zmop") / 20f);
									data2.add(old_radar.optInt("insolvency_risk") / 20f);
									data2.add(old_radar.optInt("mobile_degree") / 20f);
									data2.add(old_radar.optInt("credit_history") / 20f);
									data2.add(old_radar.optInt("relational_network") / 20f);
								}
								//设置雷达图数据
								updateRadar(status , data , data2);
								
								String str = "您的信用超过了平台"+exceed+"的用户，\n总体信用等级良好。";
								int offset = 9;
								// For exceed "85%" the coloured span covers indexes 9 up to 12,
								// the same start as in showLevelText.
								int len = exceed.length();
								SpannableString sp = new SpannableString(str);
								sp.setSpan(new ForegroundColorSpan(Color.parseColor("#01cf99")), offset, offset+len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								
								levelText.setText(sp);
								
								// Only is_red equal to 1 shows the red dot; a missing key reads as
								// 0 and hides it.
								if (isRed == 1) {
									redDot.setVisibility(View.VISIBLE);
								} else {
									redDot.setVisibility(View.GONE);
								}
								
							} else {
								showToast(rs_msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

		// The listener casts the reply to String and parses it itself, so automatic JSON parsing
		// is turned off.
		request.setParseJson(false);
		request.addEncryptedData(key, params);
		VolleyManager.addRequest(request, null);
	}
}
