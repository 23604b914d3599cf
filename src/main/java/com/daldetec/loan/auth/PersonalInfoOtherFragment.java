/*
 * Collects a loan applicant's remaining personal details (email, emergency contact, education,
 * marital status and province/city) and submits them. Text watchers on the fields reveal the form
 * in stages: the area row appears once email, degree and marital status are filled, the more-info
 * row appears once the area text is set, and the complete button is enabled only when all four
 * values are non-empty. On complete, the form checks the email, contact and agreement, then calls
 * the credit amount endpoint; on success, or on the "evaluating" message, it posts the details and
 * moves to the progress screen. The area comes from a picker dialog, or is prefilled from the
 * device location through reverse geocoding and a local province/city database lookup whose
 * connection is closed in onDestroy.
 */
package com.daldetec.loan.auth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daldetec.loan.R;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.callback.SimpleTextWatcher;
import com.daldetec.loan.db.DaldeTecDBHelper;
import com.daldetec.loan.db.DaldeTecDao;
import com.daldetec.loan.model.db.City;
import com.daldetec.loan.model.db.Province;
import com.daldetec.loan.polling.PollingScheduler;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.ui.PersonalInfoActivity;
import com.daldetec.loan.util.ThemeUtil;
import com.daldetec.loan.v3.ProtocolWebViewActivity;
import com.daldetec.loan.v3.ui.PhoneNumberPicker;
import com.daldetec.loan.v3.ui.ProgressActivity;
import com.daldetec.loan.v3.ui.entry.MobileAuthEntry;
import com.daldetec.loan.v3.ui.entry.MoreInfoEntry;
import com.daldetec.maf.app.AppLifecycleTracker;
import com.daldetec.maf.util.NetworkUtil;
import com.daldetec.maf.util.PreferenceUtil;
import com.daldetec.maf.util.ToastHelper;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

/**
 * 完善个人信息Fragment
 */
@RuntimePermissions
public class PersonalInfoOtherFragment extends BaseFragment2 implements PhoneNumberPicker.PhoneNumberCallback {
	private static String emailPattern = "\\w+([-+.]\\w+)*(@|＠)\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	/**
	 * Eleven digits starting with 1, such as "13812345678"; checked only after dashes and
	 * whitespace have been stripped from the picked number.
	 */
	private static String phonePattern = "^1\\d{10}$";

	private EditText emailEdit;
	private TextView contactText;
	private ImageView clearEmailButton;
	private LinearLayout degreeLayout, maritalStatusLayout, provinceAndCityLayout, provinceLayout, moreInfoOutsideLayout, moreInfoInsideLayout, contactLayout;
	private TextView degreeText, maritalStatusText, provinceText, mobileAuthStatusText;
	private Button completeButton;
	private TextView agreementText;
	private CheckBox protocolCheckBox;
	private View optionalInfoContainer;
	private View mobileAuthLayout;

	/**
	 * Currently selected area, written only by updateArea; submitPersonalInfo posts only when both
	 * province and city are non-null.
	 */
	private Province province;
	private City city;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only binds views here; listeners are attached later in onActivityCreated, so the prefill
		// below does not fire any text watcher.
		View view = inflater.inflate(R.layout.ppd_fragment_personal_info_other, container, false);

		emailEdit = (EditText) view.findViewById(R.id.et_personal_info_other_email);
		prefillEmail();
		contactLayout = (LinearLayout) view.findViewById(R.id.ll_personal_info_other_contact);
		contactText = (TextView) view.findViewById(R.id.tv_personal_info_other_contact);
		clearEmailButton = (ImageView) view.findViewById(R.id.iv_personal_info_other_clear_email);
		degreeLayout = (LinearLayout) view.findViewById(R.id.ll_personal_info_other_degree_choose);
		degreeText = (TextView) view.findViewById(R.id.tv_personal_info_other_degree);
		maritalStatusLayout = (LinearLayout) view.findViewById(R.id.ll_personal_info_other_marital_status_choose);
		maritalStatusText = (TextView) view.findViewById(R.id.tv_personal_info_other_marital_status);
		provinceAndCityLayout = (LinearLayout) view.findViewById(R.id.ll_personal_info_other_province_and_city);
		provinceLayout = (LinearLayout) view.findViewById(R.id.ll_personal_info_other_province_choose);
		provinceText = (TextView) view.findViewById(R.id.tv_personal_info_other_province);
		moreInfoOutsideLayout = (LinearLayout) view.findViewById(R.id.ll_personal_info_other_complete_more_info_outside);
		moreInfoInsideLayout = (LinearLayout) view.findViewById(R.id.ll_personal_info_other_complete_more_info_inside);
		mobileAuthLayout = view.findViewById(R.id.ll_personal_info_other_complete_more_info_mobile_auth);
		mobileAuthStatusText = (TextView) view.findViewById(R.id.tv_personal_info_mobile_auth_status);
		optionalInfoContainer = view.findViewById(R.id.optional_info_container);
		completeButton = (Button) view.findViewById(R.id.btn_personal_info_other_complete);
		agreementText = (TextView) view.findViewById(R.id.certificate_authorization);
		protocolCheckBox = (CheckBox) view.findViewById(R.id.protocol_check);

		ThemeUtil.tintViewBackground(completeButton, true);

		return view;
	}

	/**
	 * Fills the field only when the stored email already matches emailPattern; otherwise the field
	 * is left untouched.
	 */
	public void prefillEmail() {
		String email = UserSession.getEmail(getActivity());
		if (email != null && email.matches(emailPattern)) {
			fillEmailField(emailEdit, email);
		}
	}

	private void fillEmailField(EditText emailEdit, String email) {
		emailEdit.setText(email);
		// Moves the cursor to the end of the prefilled text; skipped when the text is empty.
		if (!TextUtils.isEmpty(email)) {
			emailEdit.setSelection(email.length());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initListeners();

		// For apps targeting API 23 or higher, the helper runs the runtime permission flow, which
		// ends in requestLocation; older targets have the permission granted at install and call
		// it directly.
		if (PermissionUtils.getTargetSdkVersion(getActivity()) >= Build.VERSION_CODES.M) {
			LocationPermissionHelper.requestLocationPermission(this);
		} else {
			requestLocation();
		}
		// The watchers did not see the prefilled email, so visibility is evaluated once here for
		// the initial values.
		updateAreaVisibility();
		updateMoreInfoVisibility();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result so the permission helper can dispatch to requestLocation or the
		// rationale handler.
		LocationPermissionHelper.onPermissionResult(this, requestCode, grantResults);
	}

	private void initListeners() {
		setupEmailListeners();
		setupContactListener();
		setupDegreeListener();
		setupMaritalListener();
		setupProvinceListener();
		setupMoreInfoListener();
		setupSubmitListener();
		setupAgreement();
	}

	private void setupAgreement() {
		// Only the title is coloured, but the whole TextView is clickable and opens the agreement
		// page.
		Spanned text = Html.fromHtml("已阅读并同意<font color='blue'>《通讯录信息使用授权书》</font>,授权示例平台可联系任何人");
		agreementText.setText(text);
		agreementText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openAgreement();
			}
		});
	}

	private void openAgreement() {
		ProtocolWebViewActivity.start(getActivity(), "http://m.lender.example/act/app/loan/protocol/agreement_txl.html", "通讯录信息使用授权书");
	}

	@Override
	public void onStart() {
		super.onStart();
		EventTracker.track(Event
				.newWizBuilder("wiz_info_basic",
						Event.EventNames.pageView(), "完善信息页面进入")
				.build());

		// Runs on every start, so the mobile auth status is reloaded each time the user comes
		// back, for example from MobileAuthEntry.
		setupMobileAuth();
	}

	@Override
	public void onStop() {
		EventTracker.track(Event
				.newWizBuilder("wiz_info_basic",
						Event.EventNames.pageQuit(), "完善信息页面退出")
				.build());
		super.onStop();
	}

	private void setupEmailListeners() {
		//email field
		emailEdit.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the field has text.
				if (TextUtils.isEmpty(s.toString())) {
					clearEmailButton.setVisibility(View.GONE);
				} else {
					clearEmailButton.setVisibility(View.VISIBLE);
				}
				// Each email edit re-evaluates both the area row and the complete button.
				updateAreaVisibility();
				updateSubmitEnabled();
			}
		});

		clearEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher above, which hides this button again.
				emailEdit.setText(null);
			}
		});
	}

	private void setupContactListener() {
		contactLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneNumberPicker.startPhoneNumberPick(PersonalInfoOtherFragment.this);
			}
		});
	}

	@Override
	public void onPhoneNumberPicked(String number, String name) {
		// String.valueOf turns a null number into "null", which fails the pattern and leads to the
		// toast; "138-1234 5678" becomes "13812345678".
		final String phoneNum = String.valueOf(number).replaceAll("-|\\s", "");
		if (!phoneNum.matches(phonePattern)) {
			appTracker.showToast("您选择的联系人手机号格式有误");
		} else {
			// Shown as "name/number"; this non-empty text is what the submit check looks at.
			contactText.setText(name + "/" + phoneNum);

			HashMap<String, String> pairs = new HashMap<>(3);
			pairs.put("RealName", name);
			pairs.put("MobilePhone", phoneNum);
			pairs.put("BusinessType", "4");

			// The response is ignored, so the contact stays displayed whether or not the save
			// succeeded.
			apiClient.sendWithCallback(getActivity(), ApiEndpoints.getInstance().saveRemergentContactUrl, pairs, new ProcessCallback() {
				@Override
				public void onResponse(int result, String data) {

				}
			});
		}
	}

	private void setupDegreeListener() {
		degreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Loaded from the same array resource passed to setItems, so the index "which"
				// refers to the same entry.
				final String[] degrees = getResources().getStringArray(R.array.ppd_degree_all_array);
				builder.setTitle(R.string.ppd_school_roll_spinner_adapter_title).setItems(R.array.ppd_degree_all_array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EventTracker.track(Event
								.newWizBuilder("wiz_info_basic",
										Event.EventNames.click("opt", "edu"), "学历选择-完成")
								.value(degrees[which]).build());
						// Setting the text fires the watcher below; toDegreeCode later maps this
						// same text to a code.
						degreeText.setText(degrees[which]);
					}
				});
				builder.create().show();
			}
		});
		degreeText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateAreaVisibility();
				updateSubmitEnabled();
			}
		});
	}

	private void setupMaritalListener() {
		maritalStatusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				final String[] maritals = getResources().getStringArray(R.array.ppd_marital_status_array);
				builder.setTitle(R.string.ppd_string_personal_info_other_marital_status_spinner_title).setItems(R.array.ppd_marital_status_array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EventTracker.track(Event
								.newWizBuilder("wiz_info_basic",
										Event.EventNames.click("opt", "marry"), "婚姻选择-完成")
								.value(maritals[which]).build());
						// Setting the text fires the watcher below; toMaritalCode later maps this
						// same text to a code.
						maritalStatusText.setText(maritals[which]);
					}
				});
				builder.create().show();
			}
		});
		maritalStatusText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateAreaVisibility();
				updateSubmitEnabled();
			}
		});

	}

	private void setupProvinceListener() {
		provinceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProvincePicker();
			}
		});
		// The area text alone decides the more-info row, and it is also one of the four values
		// needed to enable the button.
		provinceText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateMoreInfoVisibility();
				updateSubmitEnabled();
			}
		});
	}

	private void openProvincePicker() {
		// The request code 0x123 must match the check in onActivityResult.
		LocationChooseDialog.show(getFragmentManager(), this, 0x123);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker dialog returns the chosen province and city under "out_province" and
		// "out_city"; every other result goes to the phone number picker and then to super.
		if (requestCode == 0x123 && resultCode == Activity.RESULT_OK) {
			Province p = data.getParcelableExtra("out_province");
			City c = data.getParcelableExtra("out_city");
			updateArea(p, c);
		} else {
			PhoneNumberPicker.handlePhoneNumberResult(requestCode, resultCode, data, this);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setupMoreInfoListener() {
		moreInfoInsideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.track(Event
						.newWizBuilder("wiz_info_basic",
								Event.EventNames.click("auth", "more"), "补充更多信息-按钮点击")
						.status("-1").build());
				MoreInfoEntry.open(getActivity());
			}
		});
	}

	private void setupMobileAuth() {
		// Hidden until the bind status response decides whether the row applies.
		mobileAuthLayout.setVisibility(View.GONE);
		mobileAuthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.track(Event
						.newWizBuilder("wiz_info_basic",
								Event.EventNames.click("auth", "mobile"), "手机认证-按钮点击")
						.status("-1").build());
				MobileAuthEntry.open(getActivity());
			}
		});
		loadBindStatus();
	}

	private void loadBindStatus() {
		Map<String, String> pairs = new HashMap<String, String>(1);
		pairs.put("ThirdBindsSource", "106");
		apiClient.sendWithCallback(getActivity(), ApiEndpoints.getInstance().getBindThirdPartyChannelsUrl, pairs, new ProcessCallback() {

			@Override
			public void onResponse(int code, String result) {
				try {
					if (code == 0) {
						// Expects a "Content" array whose first element has used_status and
						// bind_status, where "1" means true. A missing key or an empty array
						// throws, and the catch hides the row.
						JSONArray content = JSON.parseObject(result).getJSONArray("Content");
						JSONObject accountInfo = content.getJSONObject(0);
						updateMobileAuth("1".equals(accountInfo.getString("used_status")), "1".equals(accountInfo.getString("bind_status")));
					} else {
						updateMobileAuth(false, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					updateMobileAuth(false, false);
				}
			}
		});
	}

	private void updateMobileAuth(boolean used, boolean bound) {
		// The row appears only when the channel is used. Once bound, the status text reads
		// complete and the click listener is removed so the entry cannot be reopened.
		mobileAuthLayout.setVisibility(used ? View.VISIBLE : View.GONE);
		mobileAuthStatusText.setText(bound ? getString(R.string.ppd_string_personal_info_other_text_complete) : null);
		if (bound) {
			mobileAuthLayout.setOnClickListener(null);
		}
		updateOptionalContainer();
	}

	private synchronized void updateOptionalContainer() {
		// The container is shown if either optional row is visible and hidden only when both are
		// gone.
		if (moreInfoOutsideLayout.getVisibility() == View.VISIBLE || mobileAuthLayout.getVisibility() == View.VISIBLE) {
			optionalInfoContainer.setVisibility(View.VISIBLE);
		} else {
			optionalInfoContainer.setVisibility(View.GONE);
		}
	}

	private void setupSubmitListener() {
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.track(Event
						.newWizBuilder("wiz_info_basic",
								Event.EventNames.click("finish"), "完成按钮点击")
						.status("-1").build());
				// Checks run in order: email format, then the contact if its row is visible, then
				// the agreement checkbox. The first failure shows a message and stops, and the
				// credit check starts only after all three pass.
				if (!validateEmail(emailEdit.getText().toString())) {
					return;
				}

				if(contactLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(contactText.getText())  ){
					AppLifecycleTracker.getInstance().showToast("请选择紧急联系人");
					return;
				}

				if (!protocolCheckBox.isChecked()) {
					ToastHelper.with(getActivity()).show("请先同意通讯录信息使用授权书");
					return;
				}

				checkCredit();
			}
		});
	}

	private void submitPersonalInfo() {
		((PersonalInfoActivity) getActivity()).requestDataCollection();
		// Degree and marital text are converted to numeric codes here; text that is not a known
		// label becomes -1.
		String email = emailEdit.getText().toString();
		int education = toDegreeCode(degreeText.getText().toString());
		int maritalStatus = toMaritalCode(maritalStatusText.getText().toString());
		// Area is required at this point; without it nothing is posted and the user is asked to
		// add it.
		if (province != null && city != null) {
			postPersonalInfo(email, education, maritalStatus, province.getProvinceId(), city.getCityID());
		} else {
			loadingManager.hideLoading(getActivity());
			AppLifecycleTracker.getInstance().showToast("请补充地区信息");
		}
	}

	/**
	 * Sends every field as a string, for example Education "2" for the second degree label and
	 * Marriage "5" for the third marital label.
	 */
	private void postPersonalInfo(String email, int education, int maritalStatus, int provId, int cityId) {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("UserId", PreferenceUtil.getString(getActivity(), "userid"));
		pairs.put("Email", email);
		pairs.put("Education", String.valueOf(education));
		pairs.put("Marriage", String.valueOf(maritalStatus));
		pairs.put("ProvinceId", String.valueOf(provId));
		pairs.put("CityId", String.valueOf(cityId));
		loadingManager.showLoading(getActivity());
		apiClient.sendWithCallback(getActivity(), ApiEndpoints.getInstance().saveNewUserDataUrl, pairs, new ProcessCallback() {
			@Override
			public void onResponse(int resultcode, String result) {
				// The callback can arrive after the fragment lost its activity, so it returns
				// early before touching the UI.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				loadingManager.hideLoading(getActivity());
				// On success the host activity is finished after starting ProgressActivity, so
				// going back does not return to this form.
				if (resultcode == 0) {
					Intent intent = new Intent(getActivity(), ProgressActivity.class);
					startActivity(intent);
					getActivity().finish();
				} else {
					try {
						// Shows the server's ResultMessage, falling back to a generic network
						// message when the field is absent or the body is not JSON.
						String msg = new org.json.JSONObject(result).optString("ResultMessage", "网络请求异常，请稍后重试！");
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "网络请求异常，请稍后重试！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	private void checkCredit() {
		loadingManager.showLoading(getActivity());
		HashMap<String, String> pairs = new HashMap<>();
		// Sent with an empty parameter map; the loading shown above is hidden in the response
		// callback or in the error callback.
		apiClient.sendWithErrorCallback(getActivity(), ApiEndpoints.getInstance().initAppAmountUrl, pairs, new ProcessCallback() {
			@Override
			public void onResponse(int resultcode, String result) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				loadingManager.hideLoading(getActivity());
				if (resultcode == 0) {
					EventTracker.track(Event
							.newWizBuilder("wiz_info_basic",
									Event.EventNames.click("finish"), "额度接口-成功")
							.status("0").build());
					// Polling is started before submitting, and only on this success path.
					startPolling();
					submitPersonalInfo();
				} else {
					try {
						String msg = new org.json.JSONObject(result).optString("ResultMessage", "网络请求异常，请稍后重试！");
						// This exact server message means an evaluation is already running; it is
						// treated as permission to submit, but polling is not started.
						if ("正在评估中,请耐心等待".equals(msg)) {
							EventTracker.track(Event
									.newWizBuilder("wiz_info_basic",
											Event.EventNames.click("finish"), "额度接口-正在评估")
									.value("running").build());
							submitPersonalInfo();
						} else {
							EventTracker.track(Event
									.newWizBuilder("wiz_info_basic",
											Event.EventNames.click("finish"), "额度接口-正在评估")
									.status("1").value("running").build());
							Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						EventTracker.track(Event
								.newWizBuilder("wiz_info_basic",
										Event.EventNames.click("finish"), "额度接口-解析异常")
								.status("1").value("running").build());
						Toast.makeText(getActivity(), "网络请求异常，请稍后重试！", Toast.LENGTH_LONG).show();
					}
				}
			}
		}, new ErrorCallback() {
			@Override
			public void error(VolleyError error) {
				// On a network error the loading is hidden and the event tracked, but no message
				// is shown to the user.
				loadingManager.hideLoading(getActivity());
				EventTracker.track(Event
						.newWizBuilder("wiz_info_basic",
								Event.EventNames.click("finish"), "额度接口-异常")
						.status("1").build());
			}
		});
	}

	private void startPolling() {
		PollingScheduler.getInstance().start(getActivity());
	}

	private boolean validateEmail(String text) {
		//email check
		if (TextUtils.isEmpty(text) || !text.matches(emailPattern)) {
			Toast.makeText(getActivity(), "请输入正确格式的邮箱地址！", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void updateArea(Province p, City c) {
		province = p;
		city = c;
		// Formats as the province name, four spaces, then the city name; with names "A" and "B"
		// the text is "A    B".
		String provinceStr = province == null ? "" : p.getProvinceName();
		String cityStr = province == null ? "" : c.getCityName();
		provinceText.setText(String.format("%s    %s", provinceStr, cityStr));

		// The selection event is tracked only when both names are non-empty.
		if (!TextUtils.isEmpty(provinceStr) && !TextUtils.isEmpty(cityStr)) {
			EventTracker.track(Event
					.newWizBuilder("wiz_info_basic",
							Event.EventNames.click("opt", "area"), "地区选择-完成")
					.value(provinceStr + "  " + cityStr).build());
		}
	}

	private void updateAreaVisibility() {
		boolean gone = TextUtils.isEmpty(emailEdit.getText().toString()) ||
				TextUtils.isEmpty(degreeText.getText()) ||
				TextUtils.isEmpty(maritalStatusText.getText())
				;

		if (gone) {
			provinceAndCityLayout.setVisibility(View.GONE);
		} else {
			// When the row first becomes visible, the stored area is re-applied so provinceText is
			// refreshed and its watcher re-runs.
			if (provinceAndCityLayout.getVisibility() != View.VISIBLE) {
				provinceAndCityLayout.setVisibility(View.VISIBLE);
				updateArea(province, city);
			} else {
				provinceAndCityLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void updateMoreInfoVisibility() {
		// Any non-empty area text shows the more-info row; the shared container is then
		// recomputed.
		if (!TextUtils.isEmpty(provinceText.getText())) {
			moreInfoOutsideLayout.setVisibility(View.VISIBLE);
		} else {
			moreInfoOutsideLayout.setVisibility(View.GONE);
		}
		updateOptionalContainer();
	}

	private void updateSubmitEnabled() {
		// The button is enabled only when email, degree, marital status and area text are all
		// non-empty; the contact and agreement are checked only on click.
		boolean gone = TextUtils.isEmpty(emailEdit.getText().toString()) ||
				TextUtils.isEmpty(degreeText.getText()) ||
				TextUtils.isEmpty(maritalStatusText.getText()) ||
				TextUtils.isEmpty(provinceText.getText())
				;
		if (gone) {
			completeButton.setEnabled(false);
		} else {
			completeButton.setEnabled(true);
		}
	}

	@OnShowRationale
	void showRationale(PermissionRequest request) {
		// Continues straight to the system permission dialog without showing an explanation.
		request.proceed();
	}

	/**
	 * The same method handles grant, denial and never-ask-again, so it re-checks the permission
	 * itself and does nothing unless it is granted.
	 */
	@NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
	@OnNeverAskAgain()
	@OnPermissionDenied()
	void requestLocation() {
		if (PermissionChecker.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
			// Nothing is requested without a last known location or a network connection; the area
			// then stays empty until the user picks it.
			Location location = getLastLocation();
			if (location == null) {
				return;
			}

			if (!NetworkUtil.isConnected(getActivity())) {
				return;
			}

			// A new request queue is created on every call.
			RequestQueue mQueue = Volley.newRequestQueue(getActivity());
			// Sends latitude then longitude, with the coordinate type set to gcj02.
			String url = "https://api.map.baidu.com/geocoder?location=" + location.getLatitude() + "," + location.getLongitude() + "&coord_type=gcj02&output=json&src=示例平台理财";
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							parseAddress(response);
						}

						void parseAddress(String response) {
							try {
								JSONObject result = JSON.parseObject(response);
								if (result == null) {
									return;
								}

								// Reads result.addressComponent.province and .city; a missing
								// object throws and the empty catch drops it, leaving the area
								// unchanged.
								JSONObject addressComponent = result.getJSONObject("result").getJSONObject("addressComponent");
								String province = addressComponent.getString("province");
								String city = addressComponent.getString("city");
								resolveArea(province, city);
							} catch (Exception e) {

							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(com.android.volley.VolleyError error) {
				}
			});

			// 10000 ms timeout, zero retries and a backoff multiplier of 1, so a slow response
			// fails once with no retry.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
			mQueue.add(stringRequest);
		}
	}

	//解析地区信息
	private void resolveArea(String pName, String cName) {
		// Each name needs at least two characters, because only its first two characters are used
		// as lookup prefixes; "ABC" becomes "AB".
		if (TextUtils.isEmpty(pName) || TextUtils.isEmpty(cName) || pName.length() < 2 || cName.length() < 2) {
			return;
		}
		final String pPrefix = pName.substring(0, 2);
		final String cPrefix = cName.substring(0, 2);
		// Opened lazily and kept in the shared field so later lookups reuse it; onDestroy closes
		// it.
		if (database == null) {
			database = DaldeTecDBHelper.getInstance().openDatabase();
		}
		LocationChooseDialog.LocationLoadTask<Object[]> locationTask = new LocationChooseDialog.LocationLoadTask<Object[]>(database, new LocationChooseDialog.LocationLoadTask.ResultCallback2<Object[]>() {

			@Override
			public void onResult(Object[] result) {
				// A null result means no match or a failed lookup, and the current area is kept.
				if (result != null) {
					updateArea((Province) result[0], (City) result[1]);
				}
			}
		}) {
			@Override
			protected Object[] loadData(SQLiteDatabase db) {
				return loadProvinceCity(db);
			}

			protected Object[] loadProvinceCity(SQLiteDatabase db) {
				try {
					Province p = DaldeTecDao.getProvinceByName(db, pPrefix);
					if (p != null) {
						// The city is searched only within the matched province, using the
						// province id as a string.
						City c = DaldeTecDao.getProvinceCityByName(db, p.getProvinceId() + "", cPrefix);
						if (c != null) {
							return new Object[]{p, c};
						}
					}
				} catch (Exception e) {
				}
				return null;
			}
		};
		locationTask.execute();
	}

	/**
	 * Null until resolveArea first opens it; onDestroy passes it to closeDatabase whether or not
	 * it was opened.
	 */
	SQLiteDatabase database;

	@Override
	public void onDestroy() {
		super.onDestroy();
		((LocationManager) SdkContext.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		DaldeTecDBHelper.closeDatabase(database);
	}

	/**
	 * Every callback is empty; the listener exists only to be passed to requestLocationUpdates and
	 * removed in onDestroy.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}
	};

	private Location getLastLocation() {
		Location location = null;
		try {
			LocationManager locationManager = (LocationManager) SdkContext.getContext().getSystemService(Context.LOCATION_SERVICE);
			// Tries the GPS last-known fix first. If GPS is off or has no fix, it registers
			// network updates (1000 ms, 0 m) and reads the network last-known fix. Any exception
			// yields null.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
							locationListener);
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			} else {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
						locationListener);
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			location = null;
		}
		return location;
	}


	/**
	 * Maps the six degree labels to codes 1 to 6 in list order; an empty or unknown label returns
	 * -1.
	 */
	private int toDegreeCode(String degreeName) {
		if (degreeName.equals("研究生及以上")) {
			return 1;
		}
		if (degreeName.equals("本科")) {
			return 2;
		}
		if (degreeName.equals("大专")) {
			return 3;
		}
		if (degreeName.equals("高中")) {
			return 4;
		}
		if (degreeName.equals("中专")) {
			return 5;
		}
		if (degreeName.equals("初中及以下")) {
			return 6;
		}
		return -1;
	}

	/**
	 * Maps the three marital labels to 1, 2 and 5; anything else, including empty text, returns
	 * -1.
	 */
	private int toMaritalCode(String maritalName) {
		if (maritalName.equals("未婚")) {
			return 1;
		}
		if (maritalName.equals("已婚")) {
			return 2;
		}
		if (maritalName.equals("其他")) {
			return 5;
		}
		return -1;
	}
}
