/*
 * Shows and edits a user's asset and loan answers as a list of tappable rows. onCreateView binds
 * each row, then fills the rows from a JSON string saved through SPUtil under "User". A tap on a
 * row opens either a text editor or a single-choice screen for a result, under a request code
 * unique to that row. onActivityResult sends the answer back to the same row and, for choice rows,
 * stores the chosen Option in a public field. The choice lists come from static lists on
 * MyDataActivity, and both saved and returned loan-record key 1 shows the other-loan row.
 */
package com.ixtetix.flashloan.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.MyDataActivity;
import com.ixtetix.flashloan.mine.activity.ChangeEdittextActivity;
import com.ixtetix.flashloan.mine.activity.ChangeSingleSelectedActivity;
import com.ixtetix.flashloan.mine.bean.Option;
import com.ixtetix.flashloan.utils.SPUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资产信息fragment
 */
public class AssetsInformationFragment extends Fragment implements View.OnClickListener {

    //页面控件
    private RelativeLayout workIncomeLayout;// 工作收入
    private RelativeLayout otherIncomeLayout;// 其他收入
    private RelativeLayout carInfoLayout;// 车产信息
    private RelativeLayout houseLayout;//房产信息
    private RelativeLayout withoutHouseLoanLayout;//是否有房贷
    private RelativeLayout withoutCreditLayout; // 有无信用卡
    private RelativeLayout withoutSuccessLoanRecordLayout;//是否有成功贷款记录
    private TextView workIncomeText;
    private TextView otherIncomeText;
    private TextView carInfoText;
    private TextView houseText;
    private TextView withoutHouseLoanText;
    private TextView withoutCreditText;
    private TextView withoutSuccessLoanRecordText;
    /**
     * Set from getActivity() in onCreateView. It serves SPUtil reads, building intents and TCAgent
     * events, so it must be set before showSavedInfo runs.
     */
    private Context context;
    private Button nextButton;//下一步
    private RelativeLayout creditAmountLayout; // 信用卡额度
    private TextView creditCardAmountText;
    private RelativeLayout otherLoanLayout; // 其他贷款
    private TextView otherLoanText;
    /**
     * The Option now chosen for each choice row. Each stays null until either a saved key matches
     * an entry in its list or a choice screen returns one.
     */
    public Option carOption, houseOption, houseLoanOption, creditCardOption, loanRecordOption;
    private Gson gson = new Gson();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.third_page_view, container, false);
        context = getActivity();
        // Binding must come before showSavedInfo, which writes into the TextViews that bindViews
        // looks up.
        bindViews(view);
        showSavedInfo();
        return view;
    }

    /**
     * 绑定id
     **/
    private void bindViews(View view) {
        // Each cast assumes the layout holds that id as the matching widget type. A missing id
        // gives null and then fails at setOnClickListener below.
        workIncomeLayout = (RelativeLayout) view.findViewById(R.id.work_income_rl);
        otherIncomeLayout = (RelativeLayout) view.findViewById(R.id.other_income_rl);
        carInfoLayout = (RelativeLayout) view.findViewById(R.id.car_infor_rl);
        houseLayout = (RelativeLayout) view.findViewById(R.id.house_rl);
        withoutHouseLoanLayout = (RelativeLayout) view.findViewById(R.id.without_house_loan_rl);
        withoutCreditLayout = (RelativeLayout) view.findViewById(R.id.without_credit_rl);
        creditAmountLayout = (RelativeLayout) view.findViewById(R.id.credit_amount_rl);
        withoutSuccessLoanRecordLayout = (RelativeLayout) view.findViewById(R.id.without_success_loan_record_rl);
        otherLoanLayout = (RelativeLayout) view.findViewById(R.id.other_loan_rl);
        workIncomeText = (TextView) view.findViewById(R.id.work_income_tv);
        otherIncomeText = (TextView) view.findViewById(R.id.other_income_tv);
        carInfoText = (TextView) view.findViewById(R.id.car_infor_tv);
        houseText = (TextView) view.findViewById(R.id.house_tv);
        withoutHouseLoanText = (TextView) view.findViewById(R.id.without_house_loan_tv);
        withoutCreditText = (TextView) view.findViewById(R.id.without_credit_card_tv);
        creditCardAmountText = (TextView) view.findViewById(R.id.credit_card_amount_tv);
        otherLoanText = (TextView) view.findViewById(R.id.other_loan_tv);
        withoutSuccessLoanRecordText = (TextView) view.findViewById(R.id.without_success_loan_record_tv);
        nextButton = (Button) view.findViewById(R.id.next_btn);
        // Every row and the next button share this fragment's onClick, which tells them apart by
        // view id.
        workIncomeLayout.setOnClickListener(this);
        otherIncomeLayout.setOnClickListener(this);
        carInfoLayout.setOnClickListener(this);
        houseLayout.setOnClickListener(this);
        withoutHouseLoanLayout.setOnClickListener(this);
        withoutCreditLayout.setOnClickListener(this);
        creditAmountLayout.setOnClickListener(this);
        withoutSuccessLoanRecordLayout.setOnClickListener(this);
        otherLoanLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);

    }

    /**
     * Fills the rows from the saved user JSON. The stored JSON must hold an object under
     * "nameValuePairs", because optJSONObject gives null otherwise and the reads below need it.
     */
    private void showSavedInfo() {
        // An empty string means nothing is saved, and every row then keeps its layout text.
        String json = SPUtil.getValue(context, "User", "", 2);
        if (!json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject nameValuesObject = jsonObject.optJSONObject("nameValuePairs");
                // optInt gives 0 for a missing or non-numeric value, which shows as blank; 5000
                // shows as "5000/月".
                workIncomeText.setText(nameValuesObject.optInt("salary_bank_public") == 0 ? "" : nameValuesObject.optInt("salary_bank_public") + "/月");
                otherIncomeText.setText(nameValuesObject.optString("salary_bank_other"));
                int carTypeKey = nameValuesObject.optInt("car_type");
                // The saved key is matched against the static list, and a null or empty list
                // leaves the row and carOption unset. The loop does not stop at a match, so if two
                // options share a key, the later one wins.
                List<Option> carOptions = MyDataActivity.carTypeOptions;

                if (carOptions != null && carOptions.size() > 0) {

                    for (int i = 0; i < carOptions.size(); i++) {
                        if (carTypeKey == carOptions.get(i).getKey()) {
                            carOption = carOptions.get(i);
                            carInfoText.setText(carOption.getName());
                        }
                    }
                }

                int houseTypeKey = nameValuesObject.optInt("house_type");
                List<Option> houseOptions = MyDataActivity.houseTypeOptions;
                if (houseOptions != null && houseOptions.size() > 0) {

                    for (int i = 0; i < houseOptions.size(); i++) {
                        if (houseTypeKey == houseOptions.get(i).getKey()) {
                            houseOption = houseOptions.get(i);
                            houseText.setText(houseOption.getName());

                        }
                    }
                }
                int houseLoanKey = nameValuesObject.optInt("house_loan");
                // House loan and loan record, below, both draw their choices from the same
                // unassignedOptions list.
                List<Option> houseLoanOptions = MyDataActivity.unassignedOptions;
                if (houseLoanOptions != null && houseLoanOptions.size() > 0) {

                    for (int i = 0; i < houseLoanOptions.size(); i++) {
                        if (houseLoanKey == houseLoanOptions.get(i).getKey()) {
                            houseLoanOption = houseLoanOptions.get(i);
                            withoutHouseLoanText.setText(houseLoanOption.getName());

                        }
                    }
                }
                int creditCardKey = nameValuesObject.optInt("credit_card");
                List<Option> creditCardOptions = MyDataActivity.creditCardOptions;
                if (creditCardOptions != null && creditCardOptions.size() > 0) {

                    for (int i = 0; i < creditCardOptions.size(); i++) {
                        if (creditCardKey == creditCardOptions.get(i).getKey()) {
                            creditCardOption = creditCardOptions.get(i);
                            withoutCreditText.setText(creditCardOption.getName());

                        }
                    }
                }
                // Empty or missing gives a blank row; "20000" becomes "20000/月".
                creditCardAmountText.setText(TextUtils.isEmpty(nameValuesObject.optString("credit_limit")) ? "" : nameValuesObject.optString("credit_limit") + "/月");
                otherLoanText.setText(nameValuesObject.optString("otherloan"));
                int loanRecordKey = nameValuesObject.optInt("has_loan");
                List<Option> loanRecordOptions = MyDataActivity.unassignedOptions;
                if (loanRecordOptions != null && loanRecordOptions.size() > 0) {

                    for (int i = 0; i < loanRecordOptions.size(); i++) {
                        if (loanRecordKey == loanRecordOptions.get(i).getKey()) {
                            loanRecordOption = loanRecordOptions.get(i);
                            withoutSuccessLoanRecordText.setText(loanRecordOption.getName());
                            // Key 1 shows the other-loan row and any other matching key hides it.
                            // With no match, visibility stays as the layout set it.
                            if (loanRecordOption.getKey() == 1) {
                                otherLoanLayout.setVisibility(View.VISIBLE);
                            } else {
                                otherLoanLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure only prints the trace. Rows filled before the failure keep their
                // values.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen changes nothing. With RESULT_OK, data and its extras are read without
        // a null check, so every editor must return them.
        if (resultCode == Activity.RESULT_OK) {
            Log.i("返回数据", "");
            switch (requestCode) {

                case 12: // 工作收入
                    // The text editor returns a plain string under "result". The "/月" added here
                    // is the suffix that onClick strips off before editing again.
                    String workString = data.getExtras().getString("result");
                    workIncomeText.setText(workString + "/月");
                    break;

                case 13: // 其他收入
                    String otherString = data.getExtras().getString("result");
                    otherIncomeText.setText(otherString + "/月");
                    break;

                case 14: // 车产信息
                    // The choice screen returns the picked Option as a Serializable extra under
                    // "result". It is cast back and kept for later reads of carOption.
                    carOption = (Option) data.getSerializableExtra("result");
                    carInfoText.setText(carOption.getName());
                    break;
                case 15: // 房产信息
                    houseOption = (Option) data.getSerializableExtra("result");
                    houseText.setText(houseOption.getName());

                    break;
                case 16: // 有无房贷
                    houseLoanOption = (Option) data.getSerializableExtra("result");
                    withoutHouseLoanText.setText(houseLoanOption.getName());
                    break;
                case 17: // 信用卡
                    creditCardOption = (Option) data.getSerializableExtra("result");
                    withoutCreditText.setText(creditCardOption.getName());
                    // Key 1 shows the credit-amount row; any other key hides it.
                    if (creditCardOption.getKey() == 1) {
                        creditAmountLayout.setVisibility(View.VISIBLE);
                    } else {
                        creditAmountLayout.setVisibility(View.GONE);
                    }
                    break;
                case 18: // 成功贷款记录
                    loanRecordOption = (Option) data.getSerializableExtra("result");
                    withoutSuccessLoanRecordText.setText(loanRecordOption.getName());
                    if (loanRecordOption.getKey() == 1) {
                        otherLoanLayout.setVisibility(View.VISIBLE);
                    } else {
                        otherLoanLayout.setVisibility(View.GONE);
                    }

                    break;
                case 102: // 其他贷款
                    String otherLoan = data.getExtras().getString("result");
                    otherLoanText.setText(otherLoan + "/月");

                    break;
                case 107: // 信用卡总额度
                    String creditCardAmount = data.getExtras().getString("result");
                    creditCardAmountText.setText(creditCardAmount + "/月");
                    break;


            }
        }
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        // Each case builds its own intent and passes the same request code both as an extra and to
        // startActivityForResult, so the result lands in the matching onActivityResult case.
        Intent intent = null;
        String preString;
        switch (v.getId()) {

            case R.id.work_income_rl:
                TCAgent.onEvent(context, "个人资产信息", "工作收入");
                preString = workIncomeText.getText().toString().trim();
                intent = new Intent(context, ChangeEdittextActivity.class);
                intent.putExtra("title", getResources().getString(R.string.work_income_str));
                // This drops the last two characters, the "/月" suffix. For example, "3000/月"
                // (length 7) becomes "3000", while text of two characters or fewer goes through
                // whole.
                if (preString.length() > 2) {
                    intent.putExtra("content", preString.substring(0, preString.length() - 2));
                } else {
                    intent.putExtra("content", preString);
                }
                intent.putExtra("requestCode", 12);
                startActivityForResult(intent, 12);

                break;
            case R.id.other_income_rl:
                // Unlike work income, this sends no title and sends the text unstripped.
                preString = otherIncomeText.getText().toString().trim();
                intent = new Intent(context, ChangeEdittextActivity.class);

                intent.putExtra("content", preString);

                intent.putExtra("requestCode", 13);
                startActivityForResult(intent, 13);

                break;
            case R.id.car_infor_rl:
                TCAgent.onEvent(context, "个人资产信息", "车产信息");
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("", getResources().getString(R.string.car_information_str));
                intent.putExtra("content", carInfoText.getText());
                // The cast needs the static list to be a Serializable implementation such as
                // ArrayList, or it throws ClassCastException. A null list is passed as null.
                intent.putExtra("options", (Serializable) MyDataActivity.carTypeOptions);
                intent.putExtra("requestCode", 14);
                startActivityForResult(intent, 14);

                break;
            case R.id.house_rl:
                TCAgent.onEvent(context, "个人资产信息", "房产信息");
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("", getResources().getString(R.string.house_information_str));
                intent.putExtra("content", houseText.getText());
                intent.putExtra("options", (Serializable) MyDataActivity.houseTypeOptions);
                intent.putExtra("requestCode", 15);
                startActivityForResult(intent, 15);

                break;
            // No TCAgent event and no title are sent for this row.
            case R.id.without_house_loan_rl:
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("content", withoutHouseLoanText.getText());
                intent.putExtra("options", (Serializable) MyDataActivity.unassignedOptions);
                intent.putExtra("requestCode", 16);
                startActivityForResult(intent, 16);

                break;
            case R.id.without_credit_rl:
                TCAgent.onEvent(context, "个人资产信息", "有无信用卡");
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("", getResources().getString(R.string.without_credit_card_str));
                intent.putExtra("content", withoutCreditText.getText());
                intent.putExtra("options", (Serializable) MyDataActivity.creditCardOptions);
                intent.putExtra("requestCode", 17);
                startActivityForResult(intent, 17);

                break;
            case R.id.without_success_loan_record_rl:
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("options", (Serializable) MyDataActivity.unassignedOptions);
                intent.putExtra("content", withoutSuccessLoanRecordText.getText());
                intent.putExtra("requestCode", 18);
                startActivityForResult(intent, 18);

                break;
            case R.id.other_loan_rl: // 其他贷款
                intent = new Intent(context, ChangeEdittextActivity.class);
                String otherLoan = otherLoanText.getText().toString().trim();
                // The suffix is stripped only when present. The placeholder "填写" sends no content
                // extra, so the editor opens empty.
                if (otherLoan.endsWith("/月")) {
                    intent.putExtra("content", otherLoan.substring(0, otherLoan.length() - 2));
                } else if (!otherLoan.equals("填写")) {
                    intent.putExtra("content", otherLoan);
                }

                intent.putExtra("requestCode", 102);
                startActivityForResult(intent, 102);

                break;
            case R.id.credit_amount_rl:
                TCAgent.onEvent(context, "个人资产信息", "信用卡额度");
                intent = new Intent(context, ChangeEdittextActivity.class);
                String creditCardAmount = creditCardAmountText.getText().toString();

                intent.putExtra("title", getResources().getString(R.string.credit_card_amount_str));
                if (creditCardAmount.length() > 2) {
                    // The cut uses the TextView's length, which equals creditCardAmount's length.
                    // "20000/月" becomes "20000".
                    intent.putExtra("content", creditCardAmount.substring(0, creditCardAmountText.getText().length() - 2));
                } else {
                    intent.putExtra("content", creditCardAmount);
                }

                intent.putExtra("requestCode", 107);
                startActivityForResult(intent, 107);

                break;

        }

    }

}
