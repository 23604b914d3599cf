/*
 * Shows a list of lending institutions fetched from the server, and opens a detail screen for the
 * one tapped. initData sets the title and calls loadPartners. loadPartners signs a URL with the
 * current time and a sign key, then posts encrypted parameters through Volley. On a success code
 * it decrypts the returned details with the same key and parses its data array into Institution
 * objects. The institutions list backs both the adapter and the click handler, so row positions
 * map straight to entries.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.adapter.PartnerAdapter;
import com.ixtetix.flashloan.main.bean.Institution;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.LogUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreLoanActivity extends BaseActivity {

	public static final String TAG = MoreLoanActivity.class.getSimpleName();
	TextView titleTv;
	ImageView backIv;
	ListView listView;
	PartnerAdapter partnerAdapter;

	Context context = this;
	/**
	 * Starts empty, so the list view has no rows to tap until a load succeeds. A successful parse
	 * replaces it with the very list handed to the adapter.
	 */
	private List<Institution> institutions = new ArrayList<>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_more_loan;
	}

	@Override
	public void initViews() {
		titleTv = (TextView) findViewById(R.id.title_tv);
		backIv = (ImageView) findViewById(R.id.title_back_iv);
		listView = (ListView) findViewById(R.id.listview);

	}

	@Override
	public void initListeners() {
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Records the tap twice: once to TCAgent, and once to StatisticsUtil tagged with
				// the institution id. position indexes institutions directly because the adapter
				// was built on that same list.
				TCAgent.onEvent(context, "产品列表", "");
				StatisticsUtil.onEvent("detail_page", "更多借款_" + institutions.get(position).getId());
				Intent intent = new Intent(context, PartnerDetailsActivity.class);
				intent.putExtra("id", institutions.get(position).getId());
				intent.putExtra("institutionName", institutions.get(position).getName());
				startActivity(intent);
			}
		});

	}

	@Override
	public void initData() {
		titleTv.setText("更多借款");

		loadPartners();
	}

	// 加载全部机构
	public void loadPartners() {
		long nowSecond;
		// Whole seconds since the epoch, e.g. 5,250 ms becomes 5. The same value goes into the
		// signature and into auth_tms, so both must come from this one reading.
		nowSecond = System.currentTimeMillis() / 1000;// 秒数
		final String signKey = NetConstantParams.getSignKey(context);
		String signString = nowSecond + signKey;
		String authId = NetConstantParams.getDeviceIdOrDefault(context);
		String md5 = "";
		try {
			// The signature is the substring from 8 up to 24 of the hash of seconds plus sign key,
			// 16 characters long. If hashing throws, md5 stays empty and the request is still
			// sent.
			md5 = MD5Util.md5(signString).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// md5 is appended straight after homePageUrl with no separator, followed by the timestamp
		// as auth_tms and the device id as auth_did.
		String url = NetConstantParams.homePageUrl + md5 + "&auth_tms=" + nowSecond + "&auth_did=" + authId;

		// Filter values for the server. They travel in the body, encrypted with signKey by
		// addEncryptedData below, not in the URL.
		Map<String, Object> params = new HashMap<>();
		params.put("xd_type", 1);
		params.put("order", "sort");
		params.put("pg_flag", 0);

		Log.e(TAG, url);
		PostRequest<String> listRequest = new PostRequest<String>(url, String.class, new OnVolleyResponseListener() {
			@Override
			public void onSuccess(Object response) {
				parseResponse((String) response);
			}

			@Override
			public void onError(VolleyError error) {
				LoadingDialog.dismiss();
				Log.e("volleyError", error.toString());

			}

			public void parseResponse(String response) {
				// Dismissed before parsing, so the dialog closes even when parsing throws and the
				// catch below swallows the error.
				LoadingDialog.dismiss();
				try {
					Log.e(TAG, response);

					JSONObject jsonObject = new JSONObject(response);
					int rsCode = jsonObject.optInt("rs_code");
					String rsMsg = jsonObject.optString("rs_msg");
					String details = jsonObject.optString("details");

					// Only code 1000 is handled. Any other code leaves the list as it was and
					// shows nothing to the user.
					if (rsCode == 1000) {
						if (TextUtils.isEmpty(details)) {
							listView.setVisibility(View.GONE);
							showMessage(rsMsg);
						} else {
							// 解析列表数据
							String decodeDetails = AESUtil.getInstance().decrypt(signKey, details);
							// The details field arrives encrypted and is decrypted with the same
							// signKey used to sign the URL and encrypt the parameters; the plain
							// JSON is logged in full.
							LogUtil.logLong(TAG, decodeDetails);

							JSONObject detailsJsonObject = new JSONObject(decodeDetails);
							JSONArray jsonArray = detailsJsonObject.optJSONArray("data");
							if (jsonArray != null) {
								Gson gson = new Gson();
								// The anonymous TypeToken subclass keeps the generic
								// List<Institution> type at runtime, which Gson needs to build
								// Institution elements.
								institutions = gson.fromJson(jsonArray.toString(), new TypeToken<List<Institution>>() {
								}.getType());

								// Giving the adapter this same list keeps adapter rows and the
								// click handler's indexes aligned.
								partnerAdapter = new PartnerAdapter(context, institutions, 0, null);
								listView.setAdapter(partnerAdapter);
							}
							// If data is absent, institutions keeps its previous contents and this
							// count reflects them.
							System.out.println(TAG + "更多机构＝" + institutions.size());

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listRequest.setParseJson(false);
		// Shown before the request is queued and closed by both onError and parseResponse.
		LoadingDialog.show(context, false);
		listRequest.addEncryptedData(signKey, params);
		VolleyManager.addRequest(listRequest, null);
	}

}
