/*
 * Shows a loan confirmation screen built from amounts, rates and a fee result that start puts in
 * the intent, or that come back from saved state after recreation. On creation it sends three
 * requests one after another: whether a repayment source is needed, which bank account is bound,
 * and which loan uses exist. Each answer fills a view or spinner, and each can arrive in any
 * order. Both spinners begin with a placeholder entry, and the confirm click rejects it. If a
 * repayment source is required, the confirm click first saves the chosen source and submits the
 * loan from that request's callback; otherwise it submits the loan directly.
 */
package com.daldetec.loan.v3.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.ArrayItemAdapter;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.model.PayFeeResult;
import com.daldetec.loan.model.Rates;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.session.CredentialStore;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.v2.ui.WithdrawalsSuccesActivity;
import com.daldetec.loan.v3.ProtocolWebViewActivity;
import com.daldetec.maf.util.Md5Utils;
import com.daldetec.maf.util.ToastHelper;
import com.daldetec.maf.widget.RetryLoadDataSpinner;
import com.daldetec.maf.widget.TitlableLayout;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.EventTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交借款
 * 
 * 需要还款来源时，先保存还款来源，再提交借款。
 */
public class LoanApplySubmitActivity extends BaseActivity {
	private TextView loanMoneyView;
	private TextView receiveMoneyView;
	private TextView transferBankView;
	private TextView repaymentMonthView;
	
	private CheckBox protocolCheck;
	private TextView protocolView;
	private TextView confirmView;
	private RetryLoadDataSpinner loanUseSpinner;	
	private RetryLoadDataSpinner repaymentSourceSpinner;
		
	private LoanUse selectedLoanUse;
	private RepaymentSource selectedRepaymentSource = new DefaultRepaymentSource();
	
	private String loanMoney;
	private String receiveMoney;
	private String listingType;
	private PayFeeResult payFeeResult;
	private Rates rates;
	private String aprLabel;

	private LoanUseAdapter loanUseAdapter;
	private RepaymentSourceAdapter repaymentSourceAdapter;
	
	private TitlableLayout repaymentSourceLayout;
	private boolean needRepaymentSource = false;
	
	/**
	 * Stores each value under the same keys that restoreData reads. listingType is turned into a
	 * String so that getStringExtra can read it back. aprLabel is added only when it is non-null,
	 * and a missing label reads back as null.
	 */
	public static void start(Context context, String loanMoney, String receiveMoney, int listingType, @Nullable String aprLabel, Rates rates, PayFeeResult result) {
		Intent starter = new Intent(context, LoanApplySubmitActivity.class);
		starter.putExtra("extra_loanMoney", loanMoney);
		starter.putExtra("extra_receiveMoney", receiveMoney);
		starter.putExtra("extra_listingType", "" + listingType);
		starter.putExtra("extra_payFeeResult", result);
		starter.putExtra("extra_rates", rates);
        if (aprLabel != null) {
            starter.putExtra("extra_apr_label", aprLabel);
        }
		context.startActivity(starter);
	}
	
	@Override
	protected String getPageTitle() {
		return "提交借款申请";
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the intent extras, so restoreData reads either source with the same
		// names.
		outState.putString("extra_loanMoney", loanMoney);
		outState.putString("extra_receiveMoney", receiveMoney);
		outState.putString("extra_listingType", listingType);
		outState.putParcelable("extra_payFeeResult", payFeeResult);
		outState.putParcelable("extra_rates", rates);
        if (aprLabel != null) {
            outState.putString("extra_apr_label", aprLabel);
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here: restoreData writes into views and sets adapters, so initViews must
		// find the views first. The listeners are attached after the adapters exist.
		setContentView(R.layout.ppd_activity_loan_apply_submit);
		initTitleBar();
		initViews();
		restoreData(savedInstanceState);
		initListeners();
	}

	private void initViews() {
		loanUseSpinner = (RetryLoadDataSpinner) findViewById(R.id.loan_use_spinner);
		repaymentSourceSpinner = (RetryLoadDataSpinner) findViewById(R.id.repayment_source_spinner);
		loanMoneyView = (TextView) findViewById(R.id.loan_money);
		receiveMoneyView = (TextView) findViewById(R.id.receive_money);
		transferBankView = (TextView) findViewById(R.id.transfer_bank);
		repaymentMonthView = (TextView) findViewById(R.id.repayment_month);
		repaymentSourceLayout = (TitlableLayout) findViewById(R.id.repayment_source_layout);
		protocolView = (TextView) findViewById(R.id.ppd_protocol);
		confirmView = (TextView) findViewById(R.id.confirm_view);
		protocolCheck = (CheckBox) findViewById(R.id.protocol_check);
		initProtocolText();
	}
	
	/** 借款协议 **/
	private void initProtocolText() {
		String readTipString = getResources().getString(R.string.ppd_loan_credit_protocol);
		protocolView.setMovementMethod(LinkMovementMethod.getInstance());
		// The string resource must hold at least 16 characters, or setSpan throws an
		// IndexOutOfBoundsException.
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(readTipString);
		Resources resources = getResources();
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(resources.getColor(R.color.ppd_new_primary)); 
		// The color span and the click span share the range 10 to 16 (end exclusive), which is six
		// characters, so the colored text is exactly the tappable text. LinkMovementMethod, set
		// above, is what delivers taps to the ClickableSpan.
		spanBuilder.setSpan(colorSpan, 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   
		ProtocolSpan protocolSpan = new ProtocolSpan();    
		spanBuilder.setSpan(protocolSpan, 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   
		protocolView.setText(spanBuilder); 
	}
	
	private void restoreData(Bundle savedInstanceState) {
		// A null bundle means a first launch, so the values come from the intent; otherwise they
		// come from onSaveInstanceState.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			loanMoney = intent.getStringExtra("extra_loanMoney");
			receiveMoney = intent.getStringExtra("extra_receiveMoney");
			listingType = intent.getStringExtra("extra_listingType");
			payFeeResult = intent.getParcelableExtra("extra_payFeeResult");
			rates = intent.getParcelableExtra("extra_rates");
			aprLabel = intent.getStringExtra("extra_apr_label");
		} else {
			loanMoney = savedInstanceState.getString("extra_loanMoney");
			receiveMoney = savedInstanceState.getString("extra_receiveMoney");
			listingType = savedInstanceState.getString("extra_listingType");
			payFeeResult = savedInstanceState.getParcelable("extra_payFeeResult");
			rates = savedInstanceState.getParcelable("extra_rates");
			aprLabel = savedInstanceState.getString("extra_apr_label");
		}
		
		loanUseAdapter = new LoanUseAdapter(this);
		// The loan-use list holds only the placeholder until loadLoanUses replaces it. The
		// repayment adapter starts empty and gets its placeholder only in
		// updateRepaymentSourceVisibility.
		loanUseAdapter.addItem(new DefaultLoanUse());
		loanUseSpinner.setAdapter(loanUseAdapter);
		
		repaymentSourceAdapter = new RepaymentSourceAdapter(this);
		repaymentSourceSpinner.setAdapter(repaymentSourceAdapter);
		
		// Assumes a whole-number string. For example, "5000" displays as "￥5000.00".
		loanMoneyView.setText("￥" + loanMoney + ".00");
		receiveMoneyView.setText(receiveMoney);
		// payFeeResult is dereferenced here, so the caller of start must supply it.
		repaymentMonthView.setText(payFeeResult.monthlyPayment);
        if (!TextUtils.isEmpty(aprLabel)) {
            // Appends a second line in small tinted text made of the label followed by rates.apr.
            // When a label is present, rates must be non-null.
            repaymentMonthView.append(Html
                    .fromHtml("<br><font color='#7585be'><small>" + aprLabel
                            + rates.apr + "</small></font>"));
        }
		
		// All three requests call showLoading and hideLoading on their own, and their callbacks
		// may run in any order.
		loadNeedRepaymentCheck();
		loadBankAccount();
		loadLoanUses();
	}
	
	private void initListeners() {
		loanUseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps whichever item the spinner last reported. Every list this adapter receives
				// has the placeholder at position 0.
				selectedLoanUse = (LoanUse) loanUseSpinner.getSelectedItem();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		loanUseSpinner.setOnTryLoadDataListener(new RetryLoadDataSpinner.OnTryLoadDataListener() {
			@Override
			public void onTryLoadData(int actionType) {
				// Only actionType 1 triggers a reload; any other value is ignored. The same rule
				// applies to the repayment spinner below.
				if (actionType == 1) {
					loadLoanUses();
				}
			}
		});
		
		repaymentSourceSpinner.setOnTryLoadDataListener(new RetryLoadDataSpinner.OnTryLoadDataListener() {
			@Override
			public void onTryLoadData(int actionType) {
				if (actionType == 1) {
					loadRepaymentSources();
				}
			}
		});
		
		repaymentSourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedRepaymentSource = (RepaymentSource) repaymentSourceSpinner.getSelectedItem();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: agreement checkbox, then loan-use placeholder, then
				// the repayment source, which is checked only when needRepaymentSource is true.
				// Placeholders are detected by their Default subclass type, because items parsed
				// from JSON are plain LoanUse or RepaymentSource objects.
				if (!protocolCheck.isChecked()){
					appTracker.showMessage("请先同意借款协议");
				} else if (selectedLoanUse instanceof DefaultLoanUse) {
					appTracker.showMessage("请选择借款用途");
				} else if (needRepaymentSource) {
					if (selectedRepaymentSource instanceof DefaultRepaymentSource) {
						appTracker.showMessage("请选择还款来源");
					} else {
						// The save request continues to submitLoanApply from its own callback, so
						// the loan is not submitted here.
						submitRepaymentSource();
					}
				} else {
					submitLoanApply();
				}
			}
		});
		findViewById(R.id.periodRepaymentLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the per-period schedule with payFeeResult.data, and does nothing while
				// payFeeResult is null.
				if (payFeeResult != null) {
					LoanPeriodRepaymentListActivity.start(v.getContext(), payFeeResult.data);
				}
			}
		});
	}
	
	
	/** 加载借款用途列表 **/
	private void loadLoanUses() {
		showLoading();
		// The endpoint takes no parameters, so an empty immutable map is passed.
		Map<String, String> params = Collections.emptyMap();
		apiClient.request(this, ApiEndpoints.getInstance().queryLoanUseUrl, params, new ProcessCallback() {
			@Override
			public void onResponse(int responseCode, String responseString) {
				hideLoading();
				onLoanUsesLoaded(responseCode, responseString);
			}
		}, new ErrorCallback() {	
			@Override
			public void error(VolleyError err) {
				hideLoading();
				// A failed request marks the spinner as failed, and its retry listener can then
				// call loadLoanUses again.
				loanUseSpinner.showLoadFailed();
			}
		});		
	}
	
	private void onLoanUsesLoaded(int responseCode, String responseString) {
		try {
			JSONObject response = new JSONObject(responseString);
			if (responseCode == 0) {
				// Reads Content.itemList with org.json and then parses it again with fastjson into
				// LoanUse objects, using the @JSONField key names. If Content or itemList is
				// missing, a NullPointerException follows, and the catch below marks the load as
				// failed.
				JSONArray repaymentList = response.optJSONObject("Content").optJSONArray("itemList");
				List<LoanUse> list = JSON.parseArray(repaymentList.toString(), LoanUse.class);
				// Putting the placeholder at index 0 makes the prompt the first row, so the
				// confirm check rejects the initial selection.
				list.add(0, new DefaultLoanUse());
				loanUseAdapter.setItems(list);
				loanUseSpinner.showLoadSuccess(); 
			} else {
				loanUseSpinner.showLoadFailed();
				// For a non-zero response code, the server's ResultMessage is shown to the user.
				String retMsg = response.optString("ResultMessage");	
				appTracker.showMessage(retMsg);
			}
		} catch (Exception e) {
			loanUseSpinner.showLoadFailed();
			e.printStackTrace();
		}
	}
	
	/** 通过接口判断是否需要更新还款账户 **/
	private void loadNeedRepaymentCheck() {
		showLoading();
		Map<String, String> params = Collections.emptyMap();
		apiClient.request(this, ApiEndpoints.getInstance().isNeedRepaymentUrl, params, new ProcessCallback() {	
			@Override
			public void onResponse(int responseCode, String responseString) {
				hideLoading();
				onNeedRepaymentCheckLoaded(responseCode, responseString);
			}
		}, new ErrorCallback() {	
			@Override
			public void error(VolleyError err) {
				hideLoading();
				// A network failure treats the repayment source as not needed, so the section
				// stays hidden and confirm skips that step.
				needRepaymentSource = false;
				updateRepaymentSourceVisibility();
			}
		});		
	}
	
	private void onNeedRepaymentCheckLoaded(int responseCode, String responseString) {
		// needRepaymentSource changes only when the code is 0 and Content.IsNeed can be read. A
		// missing IsNeed unboxes null and throws; the exception is swallowed, so the flag keeps
		// its earlier value, which starts as false. The visibility update runs in every case.
		if (responseCode == 0) {
			try {
				com.alibaba.fastjson.JSONObject response = com.alibaba.fastjson.JSONObject.parseObject(responseString);
				com.alibaba.fastjson.JSONObject content = response.getJSONObject("Content");
				needRepaymentSource = content.getBoolean("IsNeed");
			} catch (Exception e) {
			}
		} 
		
		updateRepaymentSourceVisibility();
	}
	
	private void updateRepaymentSourceVisibility() {
		if (needRepaymentSource) {
			repaymentSourceLayout.setVisibility(View.VISIBLE);
			// When a source is needed, the section is shown, the adapter is seeded with the
			// placeholder so the spinner has a prompt before the list arrives, and the list is
			// requested.
			repaymentSourceAdapter.addItem(new DefaultRepaymentSource());
			loadRepaymentSources();
		} else {
			repaymentSourceLayout.setVisibility(View.GONE);
		}
	}
	
	private void loadRepaymentSources() {
		showLoading();
		Map<String, String> params = Collections.emptyMap();
		apiClient.request(this, ApiEndpoints.getInstance().queryRepaymentListUrl, params, new ProcessCallback() {	
			@Override
			public void onResponse(int responseCode, String responseString) {
				hideLoading();
				onRepaymentSourcesLoaded(responseCode, responseString);
			}
		}, new ErrorCallback() {	
			@Override
			public void error(VolleyError err) {
				hideLoading();
				repaymentSourceSpinner.showLoadFailed();
			}
		});		
	}
	
	private void onRepaymentSourcesLoaded(int responseCode, String responseString) {
		// Parses with fastjson. With code 0, Content.itemList becomes RepaymentSource objects, and
		// the placeholder goes back to index 0 so the prompt stays first after the list is
		// replaced.
		com.alibaba.fastjson.JSONObject response = JSON.parseObject(responseString);
		if (responseCode == 0) {
			com.alibaba.fastjson.JSONObject content = response.getJSONObject("Content");
			com.alibaba.fastjson.JSONArray repaymentList = content.getJSONArray("itemList");
			List<RepaymentSource> list = JSON.parseArray(repaymentList.toString(), RepaymentSource.class);
			list.add(0, new DefaultRepaymentSource());
			repaymentSourceAdapter.setItems(list);
			repaymentSourceSpinner.showLoadSuccess(); 
		} else {
			repaymentSourceSpinner.showLoadFailed();
			// For a non-zero response code, the spinner is marked failed, which allows a retry,
			// and ResultMessage is shown.
			String retMsg = response.getString("ResultMessage");	
			appTracker.showMessage(retMsg);
		}
	}
	
	/** 获取绑定银行卡 **/
	private void loadBankAccount() {
		showLoading();
		Map<String, String> params = Collections.emptyMap();
		apiClient.request(this, ApiEndpoints.getInstance().queryUserBankAccountUrl, params, new ProcessCallback() {	
			@Override
			public void onResponse(int responseCode, String responseString) {
				hideLoading();
				onBankAccountLoaded(responseCode, responseString);
			}
		}, new ErrorCallback() {	
			@Override
			public void error(VolleyError err) {
				hideLoading();
				Log.e("BindBank", err.toString());
			}
		});		
	}
	
	/**
	 * Only the first entry of BankAccounts is used. Its CardNum goes through Md5Utils.decode, and
	 * the last four characters are put after the bank name. For example, a decoded 16-digit number
	 * ending in 7890 shows as the name followed by "(7890)". Failures only log and leave
	 * transferBankView unchanged.
	 */
	private void onBankAccountLoaded(int responseCode, String responseString) {
		try {
			JSONObject response = new JSONObject(responseString);
			if (responseCode == 0) {
				JSONObject content = response.optJSONObject("Content");
				JSONArray bankAccounts = content.getJSONArray("BankAccounts");
				// An empty BankAccounts array makes optJSONObject return null, and the
				// NullPointerException that follows is caught below. A decoded string shorter than
				// four characters makes substring throw, and that is caught too.
				JSONObject bankAccount = bankAccounts.optJSONObject(0);
				String cardNumber = Md5Utils.decode(bankAccount.optString("CardNum"));
				String last4Digits = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
				String bankNameAndSuffix = bankAccount.optString("BankName") + "(" + last4Digits + ")";
				transferBankView.setText(bankNameAndSuffix);
			} else {
				Log.e("BindBank", responseString);		
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("BindBank", responseString, e);			
		}
	}
	
	/** 更新还款账户 **/
	private void submitRepaymentSource() {
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		// Sends the selected source's type as a string. The confirm check guarantees it is not the
		// placeholder.
		params.put("RepaymentSourceType", "" + selectedRepaymentSource.getRepaymentSourceType());		
		apiClient.request(this, ApiEndpoints.getInstance().saveUserRepaymentUrl, params, new ProcessCallback() {	
			@Override
			public void onResponse(int responseCode, String responseString) {
				hideLoading();
				submitLoanApply();
			}
		}, new ErrorCallback() {	
			@Override
			public void error(VolleyError err) {
				hideLoading();
				ToastHelper.getInstance(LoanApplySubmitActivity.this).show("网络繁忙，请稍后重试");
			}
		});	
	}
	
	/** 确认提交 **/
	private void submitLoanApply() {
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ClientType", "3");
		params.put("Amount", loanMoney);
		params.put("PayType", "" + rates.payType);
		params.put("Months", "" + rates.month);
		params.put("Rate", "" + rates.yearRate);
		params.put("IsPay", rates.isPay ? "True" : "False");
		params.put("ChannelSource", CredentialStore.getInstance().getChannelId());
		params.put("ListingType", listingType);
		params.put("loanUse", "" + selectedLoanUse.getLoanUseCode());
		apiClient.request(this, ApiEndpoints.getInstance().createListingV2Url, params, new ProcessCallback() {
			@Override
			public void onResponse(int responseCode, String responseString) {
				hideLoading();
				try {
					JSONObject response = new JSONObject(responseString);
					// The CodeMsg match is checked before responseCode, so a response carrying
					// that code always opens the bank-binding status screen, even when its code is
					// 0.
					if (response.has("CodeMsg") && response.getString("CodeMsg").equals("loan-0038-01")) {
			    		appTracker.showMessage(response.getString("ResultMessage"));		    	
						QueryBankBindsStatusActivity.start(LoanApplySubmitActivity.this, false);
					} else if (responseCode == 0) {
						// On success, records a click event with status "0", opens the success
						// screen with amount, months, monthly payment and amount received, and
						// then calls finish so that Back does not return to this form.
						EventTracker.track(Event.newWizBuilder("wiz_ctr_cfm", Event.EventNames.click(new String[]{"ctr", "cfm"}), "确认发标接口-成功").status("0").build());
						Intent intent = new Intent(LoanApplySubmitActivity.this, WithdrawalsSuccesActivity.class);	
						// loanMoney must parse as a number here. A NumberFormatException is not
						// caught by the JSONException handler below.
						intent.putExtra("amount", appTracker.formatAmount(Double.parseDouble(loanMoney)));
						intent.putExtra("months", ""+rates.month);
						intent.putExtra("repayment", payFeeResult.monthlyPayment);
						intent.putExtra("arrival", receiveMoney);
						startActivity(intent);
						finish();
					} else {
						// Any other response code records the same event with status "1" and shows
						// ResultMessage.
						EventTracker.track(Event.newWizBuilder("wiz_ctr_cfm", Event.EventNames.click(new String[]{"ctr", "cfm"}), "确认发标接口-失败").status("1").build());
						appTracker.showMessage(response.getString("ResultMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorCallback() {
			@Override
			public void error(VolleyError err) {
				// A network failure records the event with an error description and status "1",
				// then shows a retry message.
				EventTracker.track(Event.newWizBuilder("wiz_ctr_cfm", Event.EventNames.click(new String[]{"ctr", "cfm"}), "确认发标接口-接口异常").status("1").build());
				hideLoading();
				appTracker.showErrorMessage("数据获取失败，请重试");
			}
		});
	}
	
	static class LoanUse {
		@JSONField(name = "loanUseCode")
		public int loanUseCode;

		@JSONField(name = "loanUseName")
		public String loanUseName;

		public int getLoanUseCode() {
			return loanUseCode;
		}
		
		public String getLoanUseName() {
			return loanUseName;
		}
		
		public void setLoanUseName(String loanUseName) {
			this.loanUseName = loanUseName;
		}
	}
	
	/**
	 * Placeholder with only a display name; its loanUseCode stays at the int default of 0. The
	 * confirm click recognizes it by its type, not by its code.
	 */
	final static class DefaultLoanUse extends LoanUse {
		public DefaultLoanUse() {
			setLoanUseName("请选择借款用途");
		}
	}
	
	/**
	 * Repayment-source option parsed from the server list. getRepaymentSourceType supplies the
	 * RepaymentSourceType parameter when the source is saved.
	 */
	static class RepaymentSource {
		@JSONField(name = "repaymentSourceType")
		public int repaymentSourceType;
	
		@JSONField(name = "repaymentSourceName")
		public String repaymentSourceName;

		public int getRepaymentSourceType() {
			return repaymentSourceType;
		}
		
		public String getRepaymentSourceName() {
			return repaymentSourceName;
		}
		
		public void setRepaymentSourceName(String repaymentSourceName) {
			this.repaymentSourceName = repaymentSourceName;
		}
	}
	
	/**
	 * Placeholder with only a display name; its repaymentSourceType stays at 0, and the confirm
	 * click recognizes it by its type.
	 */
	final static class DefaultRepaymentSource extends RepaymentSource {
		public DefaultRepaymentSource() {
			setRepaymentSourceName("请选择还款来源");
		}
	}
	
	/**
	 * Each row is Android's single-line list item: bindItem puts the item's name into text1 at
	 * 14sp. RepaymentSourceAdapter below does the same with the source name.
	 */
	public static class LoanUseAdapter extends ArrayItemAdapter<LoanUse> {
		public LoanUseAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1);
		}
		
		@Override
		protected void bindItem(int position, LoanUse bank) {
			TextView textView = (TextView) findViewInCurrent(android.R.id.text1);
			textView.setText(bank.getLoanUseName());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
	}
	
	public static class RepaymentSourceAdapter extends ArrayItemAdapter<RepaymentSource> {
		public RepaymentSourceAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1);
		}
		
		@Override
		protected void bindItem(int position, RepaymentSource bank) {
			TextView textView = (TextView) findViewInCurrent(android.R.id.text1);
			textView.setText(bank.getRepaymentSourceName());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
	}
	
	/** 协议点击 **/
	private class ProtocolSpan extends ClickableSpan {
		@Override
		public void onClick(View widget) {
			ProtocolWebViewActivity.start(LoanApplySubmitActivity.this, System.getProperty("flashloan.server", "http://m.loan-platform.example") + "/lending/act/agree/lenderProtocol.html", "借款协议");
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Keeps the link drawing from super but removes the underline.
			ds.setUnderlineText(false);
		}
	}
}
