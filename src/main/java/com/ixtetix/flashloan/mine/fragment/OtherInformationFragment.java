/*
 * Shows and edits the "other information" page of the user profile: loan usage, account type,
 * marital status, children status, emergency contact name and phone, and relationship to that
 * contact. When the view is created, it reads the cached user JSON through SPUtil. For each coded
 * field it finds the Option whose key equals the stored number in the matching MyDataActivity
 * list, then shows that option's name. Tapping a row starts ChangeSingleSelectedActivity or
 * ChangeEdittextActivity for a result under request codes 19 to 25, and onActivityResult routes
 * each code back to the same field and TextView. The chosen Option objects are kept in fields, so
 * the current choice survives between these calls.
 */
package com.ixtetix.flashloan.mine.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.SPUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 其他信息
 */
public class OtherInformationFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, taken in onCreateView. SPUtil, the picker Intents and the TCAgent events all
     * use it, so it is null until the view has been created.
     */
    private Context context;
    private View loanUsageLayout;
    private RelativeLayout accountTypeLayout;
    private RelativeLayout maritalStatusLayout;
    private RelativeLayout withoutChildrenLayout;
    private RelativeLayout emergencyContactNameLayout;
    private RelativeLayout contactPhoneLayout;
    private RelativeLayout withYouRelationshipLayout;

    private TextView loanUsageText;
    private TextView accountTypeText;

    private TextView maritalStatusText;
    private TextView withoutChildrenText;

    private TextView emergencyContactNameText;
    private TextView contactPhoneText;
    private TextView withYouRelationshipText;

    private Button saveAndSubmitButton;

    /**
     * Current choice for each coded row. Each starts null and is set either by loadSavedOptions
     * from a key match or by onActivityResult from the picker's "result" extra, so any of them may
     * stay null if nothing matched.
     */
    public Option loanUsageOption,        accountTypeOption,  maritalStatusOption   ,   relationshipOption    ;
    /**
     * Same rule as the fields above, for the children status row.
     */
    private Option childStatusOption;

    private String tag = OtherInformationFragment.class.getSimpleName();
    private String requestParams;


    private String tempPhotoName = "temp_photo.jpg";
    private int lastRequestCode = -1;
    private Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fourth_page_view, container, false);

        context = getActivity();

        // initViews must run before loadSavedOptions, because the loader writes into the TextViews
        // that initViews looks up; in the other order those fields are still null and setText
        // throws NullPointerException.
        initViews(view);
        loadSavedOptions();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        // Each id must exist in fourth_page_view as a RelativeLayout or TextView, as cast;
        // otherwise the cast throws ClassCastException or the later setOnClickListener throws on
        // null.
        loanUsageLayout = (RelativeLayout) view.findViewById(R.id.loan_usage_rl);
        accountTypeLayout = (RelativeLayout) view.findViewById(R.id.account_type_rl);

        maritalStatusLayout = (RelativeLayout) view.findViewById(R.id.marital_status_rl);
        withoutChildrenLayout = (RelativeLayout) view.findViewById(R.id.without_children_rl);

        emergencyContactNameLayout = (RelativeLayout) view.findViewById(R.id.emergency_contact_person_name_rl);
        contactPhoneLayout = (RelativeLayout) view.findViewById(R.id.contact_phone_rl);
        withYouRelationshipLayout = (RelativeLayout) view.findViewById(R.id.with_you_relationship_rl);

        loanUsageText = (TextView) view.findViewById(R.id.loan_usage_tv);
        accountTypeText = (TextView) view.findViewById(R.id.account_type_tv);

        maritalStatusText = (TextView) view.findViewById(R.id.marital_status_tv);
        withoutChildrenText = (TextView) view.findViewById(R.id.without_children_tv);

        emergencyContactNameText = (TextView) view.findViewById(R.id.emergency_contact_person_name_tv);
        contactPhoneText = (TextView) view.findViewById(R.id.contact_phone_tv);
        withYouRelationshipText = (TextView) view.findViewById(R.id.with_you_relationship_tv);

        saveAndSubmitButton = (Button) view.findViewById(R.id.save_and_submit_btn);

        // Every row and the button send taps to the one onClick below, which tells them apart by
        // view id.
        loanUsageLayout.setOnClickListener(this);
        accountTypeLayout.setOnClickListener(this);

        maritalStatusLayout.setOnClickListener(this);
        withoutChildrenLayout.setOnClickListener(this);

        contactPhoneLayout.setOnClickListener(this);
        withYouRelationshipLayout.setOnClickListener(this);
        emergencyContactNameLayout.setOnClickListener(this);
        contactPhoneLayout.setOnClickListener(this);

        saveAndSubmitButton.setOnClickListener(this);


    }

    /**
     * Fills the page from the user record cached under "User", whose fields sit inside a
     * nameValuePairs object. An empty string means nothing is cached, and the page is left blank.
     * Each coded field is an int key looked up in a static list on MyDataActivity, which must
     * already be filled; a null list throws, the catch swallows it, and the fields after it stay
     * unfilled.
     */
    public void loadSavedOptions() {
        String userJson = SPUtil.getString(context, "User", "", 2);

        if(!userJson.equals("")){
            try {
                // If the record has no nameValuePairs entry, optJSONObject gives null, so the next
                // line throws NullPointerException and the catch ends the fill with nothing set.
                JSONObject userObject = (new JSONObject(userJson)).optJSONObject("nameValuePairs");
                Log.e("user=" , userObject.toString());
                // optInt gives 0 when the key is missing or not numeric, so a missing value still
                // matches an option whose key is 0. Example: a stored usage of 3, with an option
                // of key 3 in usageOptions, selects that option and shows its name.
                int loan_usage_id = userObject.optInt("usage");
                Log.e("贷款用途=" ,""+loan_usage_id);
                List<Option> usages = MyDataActivity.usageOptions;
                // The loop does not stop at the first hit, so if two options share a key the later
                // one wins. With no hit, the field and its text are left unchanged.
                for (int i = 0; i < usages.size(); i++) {
                    if(loan_usage_id == usages.get(i).getKey()){
                        loanUsageOption = usages.get(i);
                        loanUsageText.setText(loanUsageOption.getName());
                        Log.e("贷款用途=" ,loanUsageOption.getName());
                    }
                }
                int register_type = userObject.optInt("register_type");
                List<Option> register_types = MyDataActivity.registerTypeOptions;
                for (int i = 0; i < register_types.size(); i++) {
                    if(register_type == register_types.get(i).getKey()){
                        accountTypeOption = register_types.get(i);
                        accountTypeText.setText(accountTypeOption.getName());
                    }
                }
                int marriage = userObject.optInt("marriage");

                List<Option> marriages = MyDataActivity.marriageOptions;
                for (int i = 0; i < marriages.size(); i++) {
                    if(marriage == marriages.get(i).getKey()){
                        maritalStatusOption = marriages.get(i);
                        maritalStatusText.setText(maritalStatusOption.getName());
                    }
                }

                int child_status = userObject.optInt("child_status");
                Log.e(" 子女状况=" ,""+child_status);
                List<Option> child_statuss = MyDataActivity.childStatusOptions;
                for (int i = 0; i < child_statuss.size(); i++) {
                    if(child_status == child_statuss.get(i).getKey()){
                        childStatusOption = child_statuss.get(i);
                        withoutChildrenText.setText(childStatusOption.getName());
                        Log.e(" 子女状况=" ,childStatusOption.getName());
                    }
                }

                // Name and phone are plain strings. optString returns an empty string when the key
                // is missing, which blanks the row.
                emergencyContactNameText.setText(userObject.optString("sos_name"));
                contactPhoneText.setText(userObject.optString("sos_phone"));

                int sos_nexus = userObject.optInt("sos_nexus");
                List<Option> sos_nexuss = MyDataActivity.sosNexusOptions;
                for (int i = 0; i < sos_nexuss.size(); i++) {
                    if(sos_nexus == sos_nexuss.get(i).getKey()){
                        relationshipOption = sos_nexuss.get(i);
                        withYouRelationshipText.setText(relationshipOption.getName());
                    }
                }
            } catch (Exception e) {
                // Any parse or lookup failure stops the fill at that point; rows filled before it
                // keep their values.
                e.printStackTrace();
            }



        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestParams = NetConstantParams.getUid(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Receives the picker's answer. Only result code -1 (Activity.RESULT_OK) is handled, so a
     * cancelled picker leaves the row unchanged. The request code matches the one sent in onClick:
     * 19 usage, 20 account type, 21 marital status, 22 children and 25 relationship each carry a
     * Serializable Option under "result", while 23 and 24 carry a String. data must be non-null
     * whenever the result is OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (-1 == resultCode) {
            Log.i("返回数据", "");
            switch (requestCode) {

                case 19:
                    // The cast throws ClassCastException if the picker returns anything other than
                    // an Option under "result".
                    loanUsageOption = (Option) data.getSerializableExtra("result");
                    loanUsageText.setText(loanUsageOption.getName());
                    break;

                case 20:
                    accountTypeOption = (Option) data.getSerializableExtra("result");
                    accountTypeText.setText(accountTypeOption.getName());
                    break;

                case 21:
                    maritalStatusOption = (Option) data.getSerializableExtra("result");
                    maritalStatusText.setText(maritalStatusOption.getName());
                    break;

                case 22:
                    childStatusOption = (Option) data.getSerializableExtra("result");
                    withoutChildrenText.setText(childStatusOption.getName());
                    break;

                case 23:
                    // The name and phone rows read "result" from the extras Bundle as a String,
                    // unlike the Option rows.
                    String emergency = data.getExtras().getString("result");
                    emergencyContactNameText.setText(emergency);
                    break;

                case 24:
                    String phone = data.getExtras().getString("result");
                    contactPhoneText.setText(phone);
                    break;

                case 25:
                    relationshipOption = (Option) data.getSerializableExtra("result");
                    withYouRelationshipText.setText(relationshipOption.getName());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Dispatches row taps by view id. Each Intent carries the row's current text under "content",
     * and the single-choice rows also pass their whole option list under "options". The request
     * code is sent both as an extra and as the startActivityForResult code, and onActivityResult
     * uses it to route the answer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.loan_usage_rl:

                TCAgent.onEvent(context, "个人其他信息", "贷款用途");      // 统计贷款用途
                Intent intent8 = new Intent(context, ChangeSingleSelectedActivity.class);
                intent8.putExtra("",getResources().getString(R.string.loan_usage_str));
                intent8.putExtra("content",loanUsageText.getText());
                // The cast needs the list object to be Serializable at runtime, for example an
                // ArrayList; otherwise the tap throws ClassCastException.
                intent8.putExtra("options", (Serializable) MyDataActivity.usageOptions);
                intent8.putExtra("requestCode", 19);
                startActivityForResult(intent8, 19);
                break;

            case R.id.marital_status_rl:

                TCAgent.onEvent(context, "个人其他信息", "婚姻状况");      // 统计婚姻状况

                Intent intent9 = new Intent(context, ChangeSingleSelectedActivity.class);
                intent9.putExtra("",getResources().getString(R.string.marital_status_str));
                intent9.putExtra("content",maritalStatusText.getText());
                intent9.putExtra("options", (Serializable) MyDataActivity.marriageOptions);
                intent9.putExtra("requestCode", 21);
                startActivityForResult(intent9, 21);
                break;

            case R.id.without_children_rl:

                TCAgent.onEvent(context, "个人其他信息", "有无子女");      // 统计有无子女
                Intent intent10 = new Intent(context, ChangeSingleSelectedActivity.class);
                intent10.putExtra("",getResources().getString(R.string.without_children_str));
                intent10.putExtra("content",withoutChildrenText.getText());
                intent10.putExtra("options", (Serializable) MyDataActivity.childStatusOptions);
                intent10.putExtra("requestCode", 22);
                startActivityForResult(intent10, 22);
                break;

            // Free-text rows use ChangeEdittextActivity and send no option list.
            case R.id.emergency_contact_person_name_rl:
                Intent intent11 = new Intent(context, ChangeEdittextActivity.class);

                intent11.putExtra("content",emergencyContactNameText.getText());
                intent11.putExtra("requestCode", 23);
                startActivityForResult(intent11, 23);

                break;

            case R.id.contact_phone_rl:
                Intent intent12 = new Intent(context, ChangeEdittextActivity.class);
                intent12.putExtra("content",contactPhoneText.getText());
                intent12.putExtra("requestCode", 24);
                startActivityForResult(intent12, 24);
                break;

            case R.id.with_you_relationship_rl:
                Intent intent13 = new Intent(context, ChangeSingleSelectedActivity.class);
                intent13.putExtra("content",withYouRelationshipText.getText());
                intent13.putExtra("options", (Serializable) MyDataActivity.sosNexusOptions);
                intent13.putExtra("requestCode", 25);
                startActivityForResult(intent13, 25);
                break;

            case R.id.account_type_rl:

                TCAgent.onEvent(context, "个人其他信息", "户口类型");      // 统计户口类型

                Intent intent15 = new Intent(context, ChangeSingleSelectedActivity.class);
                intent15.putExtra("",getResources().getString(R.string.account_type_str));
                intent15.putExtra("content",accountTypeText.getText());
                intent15.putExtra("options", (Serializable) MyDataActivity.registerTypeOptions);
                intent15.putExtra("requestCode", 20);
                startActivityForResult(intent15, 20);
                break;

            case R.id.save_and_submit_btn:

                getActivity().finish();

                break;
        }
    }



}
