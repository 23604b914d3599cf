/*
 * Asks for one of three marriage statuses and saves it to the server as marriageStatusId 1, 2 or
 * 3. A shared listener keeps the three RadioButtons mutually exclusive. After a successful save,
 * if the launching intent's action is "boot", the same intent is redirected to
 * RealNameAuthenticationActivity before this page closes.
 */
package com.daldetec.loan.v2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.daldetec.loan.R;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.util.ThemeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarriageActivity extends BaseActivity {

	private RadioButton marriageRadio1, marriageRadio2, marriageRadio3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_v2_activity_marriage);

		marriageRadio1 = (RadioButton) this.findViewById(R.id.marriage_radio_1);
		marriageRadio2 = (RadioButton) this.findViewById(R.id.marriage_radio_2);
		marriageRadio3 = (RadioButton) this.findViewById(R.id.marriage_radio_3);
		marriageRadio1.setOnCheckedChangeListener(checkedChangeListener);
		marriageRadio2.setOnCheckedChangeListener(checkedChangeListener);
		marriageRadio3.setOnCheckedChangeListener(checkedChangeListener);

		initTitleBar();
		pageTitle = "婚姻状况";

		ThemeUtil.tintViewBackground(findViewById(R.id.submit_btn), true);
	}

	@Override
	protected String getPageTitle() {
		return "拍拍贷";
	}

	public void onBtnClick(View v) {
		submitMarriageStatus();
	}

	/**
	 * Checking one button unchecks the other two, and an uncheck event does nothing, so at most
	 * one stays checked.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			if (id == R.id.marriage_radio_1) {
				if (isChecked) {
					// These setChecked(false) calls fire the listener again with isChecked false,
					// which is ignored, so the calls do not loop.
					marriageRadio2.setChecked(false);
					marriageRadio3.setChecked(false);
				}
			} else if (id == R.id.marriage_radio_2) {
				if (isChecked) {
					marriageRadio1.setChecked(false);
					marriageRadio3.setChecked(false);
				}
			} else if (id == R.id.marriage_radio_3) {
				if (isChecked) {
					marriageRadio1.setChecked(false);
					marriageRadio2.setChecked(false);
				}
			}
		}
	};

	private void submitMarriageStatus() {
		int selectedStatusId;
		Map<String, String> params = new HashMap<String, String>();
		// Buttons are tested in order 1, 2, 3, and the first checked one gives the ID; with none
		// checked, a prompt is shown and no request is sent.
		if (marriageRadio1.isChecked()) {
			selectedStatusId = 1;
		} else if (marriageRadio2.isChecked()) {
			selectedStatusId = 2;
		} else if (marriageRadio3.isChecked()) {
			selectedStatusId = 3;
		} else {
			appTracker.showMessage("请选择婚姻状况");
			return;
		}
		params.put("marriageStatusId", selectedStatusId + "");

		showLoading();
		apiClient.request(this, ApiEndpoints.getInstance().saveUserMarriageStatusUrl, params,
				new ProcessCallback() {

					@Override
					public void onResponse(int statusCode, String response) {
						hideLoading();

						try {
							JSONObject json = new JSONObject(response);

							// Success is judged by the callback's statusCode, not by a Result
							// field, and the Content string is shown as the message.
							if (statusCode == 0) {
								appTracker.showMessage(json.getString("Content"));
								Intent intent = MarriageActivity.this.getIntent();
								String action = intent.getAction();
								// Reusing the launching intent keeps its "boot" action and extras,
								// so the next page in the flow sees them too.
								if (!TextUtils.isEmpty(action) && action.equals("boot")) {
									// 引导流程中继续进入实名认证页面
									intent.setClass(MarriageActivity.this, RealNameAuthenticationActivity.class);
									MarriageActivity.this.startActivity(intent);
								}
								finish();
							} else {
								appTracker.showMessage(json.getString("ResultMessage"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
}
