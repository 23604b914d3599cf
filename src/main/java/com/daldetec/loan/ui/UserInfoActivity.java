/*
 * Shows and submits a personal-details form: real name, ID number, QQ, three dictionary choices,
 * and a direct and an other contact, each with a relation, a name and a phone. onCreate binds the
 * views, attaches dictionary adapters to the five spinners and calls loadUserInfo. Its server
 * reply fills the fields and stores the two contact IDs that submit sends back later. The next
 * button opens a confirmation dialog that leads to submit, which validates in a fixed order and
 * posts the collected map to the save endpoint. The two contact buttons open a picker, and
 * onActivityResult writes the chosen number into the matching phone field.
 */
package com.daldetec.loan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.DictionarySpinnerAdapter;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.model.Contact;
import com.daldetec.loan.model.Dictionary;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.session.UserSession;
import com.daldetec.loan.util.ThemeUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	private EditText userNameEdit;
	private EditText idCardEdit;
	private EditText qqEdit;

	private EditText directNameEdit;
	private EditText directPhoneEdit;
	private EditText otherNameEdit;
	private EditText otherPhoneEdit;

	private Spinner educationSpinner;
	private Spinner marriageSpinner;
	private Spinner employmentSpinner;
	private Spinner directRelationSpinner;
	private Spinner otherRelationSpinner;

	private Button nextButton;

	/**
	 * Intent action, set to an empty string when absent; only the value "1" keeps the layout's own
	 * button text.
	 */
	private String action;

	/**
	 * Accepts one or more characters from the CJK unified ideograph range or the middle-dot and
	 * bullet characters, so Latin letters or digits fail the match.
	 */
	private static String nameRegex= "[\\u4e00-\\u9fa5\\\u00b7\\\u2022]+";
	/**
	 * Matches either exactly 15 digits, or 17 digits followed by one final digit or x/X; 16 digits
	 * fail both branches.
	 */
	private static  String idCardRegex= "(^\\d{15}$)|(^\\d{17}([0-9]||[xX])$)";

	private EditText idCardField;

	/**
	 * Server-side contact identifiers, filled only when loadUserInfo succeeds and sent back
	 * unchanged by submit; they stay null if loading fails.
	 */
	private String immediateContentId;
	private String otherContentId;


	@Override
	protected String getPageTitle() {
		return "个人信息";
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.ppd_activity_userinfo);

		this.action = this.getIntent().getAction();
		// Setting null to an empty string lets the equals check below run without a null guard.
		if (this.action == null) {
			this.action = "";
		}

		this.userNameEdit = (EditText) this.findViewById(R.id.user_name);
		// Values prefilled from the session; loadUserInfo overwrites them when the server answers
		// with code 0.
		this.userNameEdit.setText(UserSession.getUrn(this));

		this.idCardEdit = (EditText) this.findViewById(R.id.user_card);
		this.idCardEdit.setText(UserSession.getUserInfo(this));

		this.qqEdit = (EditText) this.findViewById(R.id.user_qq);

		this.directNameEdit = (EditText) this.findViewById(R.id.direct_name);

		this.otherNameEdit = (EditText) this.findViewById(R.id.other_name);

		this.directPhoneEdit = (EditText) this.findViewById(R.id.direct_number);
		this.otherPhoneEdit = (EditText) this.findViewById(R.id.other_number);

		this.idCardField = (EditText) this.findViewById(R.id.user_card);

		this.nextButton = (Button) this.findViewById(R.id.next_btn);
		ThemeUtil.tintViewBackground(this.nextButton, true);

		if (!this.action.equals("1")) {
			this.nextButton.setText("保存");
		}

		this.educationSpinner = (Spinner) this.findViewById(R.id.cultures_spinner);
		this.marriageSpinner = (Spinner) this.findViewById(R.id.marriages_spinner);
		this.employmentSpinner = (Spinner) this.findViewById(R.id.employmentStatus_spinner);
		this.directRelationSpinner = (Spinner) this.findViewById(R.id.direct_spinner);
		this.otherRelationSpinner = (Spinner) this.findViewById(R.id.other_spinner);
		//学历
		this.educationSpinner.setAdapter(new DictionarySpinnerAdapter(this, 2));
		//婚姻
		this.marriageSpinner.setAdapter(new DictionarySpinnerAdapter(this, 1));
		//就业
		this.employmentSpinner.setAdapter(new DictionarySpinnerAdapter(this, 5));
		//关系
		this.directRelationSpinner.setAdapter(new DictionarySpinnerAdapter(this, 7));
		// The other relation spinner is built with the same dictionary type as the direct one.
		this.otherRelationSpinner.setAdapter(new DictionarySpinnerAdapter(this, 7));

		initTitleBar();
		// Loading runs after the adapters are set because selectSpinnerItem finds positions
		// through each spinner's adapter and skips a spinner that has none.
		loadUserInfo();
	}

	/**
	 * Dispatches on view id; request codes 21 and 22 tell onActivityResult which phone field
	 * receives the picked number.
	 */
	public void onBtnClick(View view) {
		int id = view.getId();
		if (id == R.id.next_btn) {
			confirmManualReview();
		} else if (id == R.id.direct_jump_contacts) {
			Intent intent = new Intent(this, ContactPickerActivity.class);
			startActivityForResult(intent, 21);
		} else if (id == R.id.other_jump_contacts) {
			//弹出手机联系人
			Intent intent = new Intent(this, ContactPickerActivity.class);
			startActivityForResult(intent, 22);
		}
	}

	//人工审核确认提示
	protected void confirmManualReview() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("进行人工审核将持续1-2周，审核期间将无法申请提现。是否继续进行人工审核？");
		// The negative button carries the confirm label and is the one that starts submit; the
		// positive button runs the onCancel hook.
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				submit();

			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				onCancel();
			}
		});
		builder.show();
	}

	/**
	 * Empty hook; a subclass may override it to react to the cancel choice.
	 */
	protected void onCancel() {

	}

	/**
	 * Checks fields top to bottom and returns after a toast at the first failure, so no request is
	 * sent until every check passes.
	 */
	protected void submit() {
		HashMap<String, String> params = new HashMap<String, String>();
		// These may hold null values if loadUserInfo has not yet succeeded.
		params.put("immediatecontentid", this.immediateContentId);
		params.put("othercontentid", this.otherContentId);
		String userName = this.userNameEdit.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			appTracker.showToast("名字不能为空");
			return;
			//匹配中文
		}
		if (!userName.matches(nameRegex)) {
			appTracker.showToast("请输入中文名字");
			return;
		}
		params.put("realname", userName);

		String idCard = this.idCardEdit.getText().toString();
		//判断空
		if (TextUtils.isEmpty(idCard)) {
			appTracker.showToast("身份证不能为空");
			return;
		}
		//判断是否符合规定
		//18位验证：^\d{17}([0-9]||[xX])$
		if (!idCard.matches(idCardRegex)) {
			appTracker.showToast("身份证不符合规范");
			return;
		}
		params.put("idnumber", idCard);
		String qq = this.qqEdit.getText().toString();
		//判空
		if (TextUtils.isEmpty(qq)) {
			appTracker.showToast("QQ号码不能为空");
			return;
		}
		// Only the length is checked: 4 characters fail, while 5 through 11 characters pass.
		if (qq.length() < 5 || qq.length() > 11) {
			appTracker.showToast("QQ号格式错误！");
			return;
		}
		params.put("qq", qq);

		Dictionary dictionary = (Dictionary) this.educationSpinner.getSelectedItem();
		if (dictionary != null) {
			// A value of -1 marks the unselected entry and blocks submission; a null selection
			// just leaves this key out of the map.
			if (dictionary.getValue() == -1) {
				appTracker.showToast("请选择文化程度");
				return;
			}
			params.put("education", "" + dictionary.getValue());
		}
		dictionary = (Dictionary) this.marriageSpinner.getSelectedItem();
		if (dictionary != null) {
			if (dictionary.getValue() == -1) {
				appTracker.showToast("请选择婚姻状况");
				return;
			}
			params.put("marriage", "" + dictionary.getValue());
		}
		dictionary = (Dictionary) this.employmentSpinner.getSelectedItem();
		if (dictionary != null) {
			if (dictionary.getValue() == -1) {
				appTracker.showToast("请选择就业状态");
				return;
			}
			params.put("employmentstatus", "" + dictionary.getValue());
		}
		//--------------------联系人-----------------------------------------

		//直属
		dictionary = (Dictionary) this.directRelationSpinner.getSelectedItem();
		//未选中直属关系时不提交
		if (dictionary == null) {
			// Unlike the other spinners, a missing direct relation stops submission with no toast.
			return;
		}
		if (dictionary.getValue() == -1) {
			appTracker.showToast("请选择直属联系人关系");
			return;
		}
		params.put("immediatecontenttype", "" + dictionary.getValue());
		//直属姓名
		String directName = this.directNameEdit.getText().toString();
		if (TextUtils.isEmpty(directName)) {
			appTracker.showToast("直属联系人名字不能为空");
			return;
		}
		params.put("immediatecontentname", directName);
		//直属电话
		String directPhone = this.directPhoneEdit.getText().toString();
		if (TextUtils.isEmpty(directPhone)) {
			appTracker.showToast("直属联系人手机号码不能为空");
			return;
		}
		//判断是否正确的手机格式
		String phoneRegEx="^1([3584][0-9])\\d{8}$";
		if(!directPhone.matches(phoneRegEx)){
			appTracker.showToast("直属联系人手机号码格式不正确！");
			return;
		}
		params.put("immediatecontentphone", directPhone);
		//其他
		dictionary = (Dictionary) this.otherRelationSpinner.getSelectedItem();
		if (dictionary != null) {
			if (dictionary.getValue() == -1) {
				appTracker.showToast("请选择其他联系人关系");
				return;
			}
			params.put("othercontenttype", "" + dictionary.getValue());
		}
		//其他姓名
		String otherName = this.otherNameEdit.getText().toString();
		if (TextUtils.isEmpty(otherName)) {
			appTracker.showToast("其他联系人名字不能为空");
			return;
		}
		params.put("othercontentname", otherName);
		//其他电话
		String otherPhone = this.otherPhoneEdit.getText().toString();

		//判断是否与直属电话重复
		if (otherPhone.equals(directPhone)) {
			appTracker.showToast("直属联系人与其他联系人手机号码重复");
			return;
		}
		if (TextUtils.isEmpty(otherPhone)) {
			appTracker.showToast("其他联系人手机号码不能为空");
			return;
		}
		//判断是否正确的手机格式
		if(!otherPhone.matches(phoneRegEx)){
			appTracker.showToast("其他联系人手机号码格式不正确！");
			return;
		}
		params.put("othercontentphone", otherPhone);

		//提交资料
		this.showLoading();
		this.apiClient.request(this, ApiEndpoints.getInstance().saveUserDetailUrl, params, new ProcessCallback() {

			@Override
			public void onResponse(int s, String response) {
				UserInfoActivity.this.hideLoading();
				try {
					JSONObject jsResult = new JSONObject(response);
					// Status 0 finishes the activity through onSubmitSuccess, and any other status
					// passes 0 to onSubmitResult. On both paths the server's ResultMessage is then
					// shown as a toast.
					if (s == 0) {
						onSubmitSuccess();
					} else {
						onSubmitResult(0);
					}
					appTracker.showToast(jsResult.getString("ResultMessage"));
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON reports 1, and a network error below reports
					// 2.
					onSubmitResult(1);
				}
			}
		}, new ErrorCallback() {
			@Override
			public void error(VolleyError error) {
				onSubmitResult(2);
			}
		});
	}

	protected void onSubmitSuccess() {
		this.finish();
	}


	/**
	 * Empty hook that receives 0, 1 or 2 as set in submit; a subclass may override it.
	 */
	protected void onSubmitResult(int result) {

	}

	private void loadUserInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		this.apiClient.request(this, ApiEndpoints.getInstance().getUserDetailByUserIdUrl, params, new ProcessCallback() {

			@Override
			public void onResponse(int code, String response) {
				try {
					JSONObject jsResult = new JSONObject(response);
					if (code == 0) {
						// Each key is read with getString or getInt, so a missing key throws and
						// leaves every later field unfilled, while fields set earlier keep their
						// new values.
						JSONObject content = jsResult.getJSONObject("Content");
						UserInfoActivity.this.userNameEdit.setText(content.getString("realname"));
						UserInfoActivity.this.idCardEdit.setText(content.getString("idnumber"));
						UserInfoActivity.this.qqEdit.setText(content.getString("qq"));
						//身份证审核通过后就不允许再进行编辑
						 if(content.getInt("isidnumberpass")==1) {
							 UserInfoActivity.this.userNameEdit.setEnabled(false);
							 UserInfoActivity.this.idCardEdit.setEnabled(false);
						 }
						UserInfoActivity.this.immediateContentId= content.getString("immediatecontentid");
						UserInfoActivity.this.otherContentId= content.getString("othercontentid");
						UserInfoActivity.this.directNameEdit.setText(content.getString("immediatecontentname"));
						UserInfoActivity.this.setPhoneText(UserInfoActivity.this.directPhoneEdit, content.getString("immediatecontentphone"));
						UserInfoActivity.this.otherNameEdit.setText(content.getString("othercontentname"));
						UserInfoActivity.this.setPhoneText(UserInfoActivity.this.otherPhoneEdit, content.getString("othercontentphone"));
						UserInfoActivity.this.selectSpinnerItem(content.getInt("education"), UserInfoActivity.this.educationSpinner);
						UserInfoActivity.this.selectSpinnerItem(content.getInt("marriage"), UserInfoActivity.this.marriageSpinner);
						UserInfoActivity.this.selectSpinnerItem(content.getInt("employmentstatus"), UserInfoActivity.this.employmentSpinner);
						UserInfoActivity.this.selectSpinnerItem(content.getInt("immediatecontenttype"), UserInfoActivity.this.directRelationSpinner);
						UserInfoActivity.this.selectSpinnerItem(content.getInt("othercontenttype"), UserInfoActivity.this.otherRelationSpinner);
					} else {
						UserInfoActivity.this.appTracker.showToast(jsResult.getString("ResultMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setPhoneText(TextView textView1, String phone) {
		// A stored phone of "0" is shown as an empty field.
		textView1.setText("0".equals(phone) ? null : phone);
	}

	private void selectSpinnerItem(int value, Spinner spinner) {
		DictionarySpinnerAdapter dsa = (DictionarySpinnerAdapter) spinner.getAdapter();
		if (dsa != null) {
			// A result of -1 means no entry has that value, so the current selection stays.
			int index = dsa.findPositionByValue(value);
			if (index != -1) {
				spinner.setSelection(index);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Both the request code and RESULT_OK must match, so a cancelled picker leaves the
			// field unchanged.
			if (requestCode == 21 && resultCode == RESULT_OK) {
				Contact contact = (Contact) data.getSerializableExtra("contact");
				if (contact != null && !TextUtils.isEmpty(contact.getNumber())) {
					// Strips hyphens and spaces, so 138-0000 0000 becomes 13800000000, which then
					// matches the phone pattern in submit.
					this.directPhoneEdit.setText(contact.getNumber().replace("-", "").replace(" ", ""));
				}
			} else if (requestCode == 22 && resultCode == RESULT_OK) {
				Contact contact = (Contact) data.getSerializableExtra("contact");
				if (contact != null && !TextUtils.isEmpty(contact.getNumber())) {
					this.otherPhoneEdit.setText(contact.getNumber().replace("-", "").replace(" ", ""));
				}
			}
		} catch (Exception ex) {

		}
	}


}
