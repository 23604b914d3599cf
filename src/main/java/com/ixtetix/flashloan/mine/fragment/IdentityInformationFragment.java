/*
 * Shows and edits the user's identity and work details: identity type, company name, type, city
 * and address, school name, school system and work grade. onCreateView binds the views and then
 * immediately loads the "User" JSON record from SPUtil. Fields are read from its nested
 * "nameValuePairs" object, and numeric codes are matched against the option lists held statically
 * on MyDataActivity. Row clicks open single-choice, text-edit or city activities under distinct
 * request codes (6, 7, 8, 30–33, 110). onActivityResult writes the returned "result" extra back to
 * the row and field that match the code.
 */
package com.ixtetix.flashloan.mine.fragment;

import android.app.Activity;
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
import com.ixtetix.flashloan.mine.activity.CityActivity;
import com.ixtetix.flashloan.mine.bean.CityBean;
import com.ixtetix.flashloan.mine.bean.Option;
import com.ixtetix.flashloan.utils.CitySelectUtils;
import com.ixtetix.flashloan.utils.SPUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class IdentityInformationFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout identityTypeRow, companyNameRow, companyTypeRow, companyCityRow, companyAddressRow, schoolNameRow, schoolSystemRow,gradeRow;
    private TextView identityTypeText, companyNameText, companyTypeText, companyCityText, companyAddressText, schoolNameText, schoolSystemText,gradeText;
    /**
     * Static labels next to two rows. The company name label's current text doubles as the editor
     * title for that row.
     */
    private TextView companyNameLabel, schoolSystemLabel;
    public Button nextButton;
    private Context context;
    /**
     * identityType and companyType hold the Option matched on load or returned by the selector.
     * Both are null until one of those happens.
     */
    public Option identityType, companyType;
    /**
     * The selected work-grade Option. It is separate from the local int named grade in
     * loadUserInfo, which feeds the school system row.
     */
    private Option grade;
    public CityBean companyCity;
    /**
     * The parent zone returned with companyCity by the city picker. Only a picker result sets it.
     */
    private CityBean companyFirstCity;
    /**
     * The company address, kept as a field so it can be passed back to the editor as the current
     * content.
     */
    public String companyAddress;
    Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.second_page_view, container, false);
        context = getActivity();
        Log.e("**********", Calendar.getInstance().getTimeInMillis() + "");
        Log.e("**********", 157680000 + "");
        bindViews(view);
        // Loading happens right after bindViews, so every text view is bound before the stored
        // values are written into it.
        loadUserInfo();
        return view;
    }

    private void bindViews(View view) {
        Executors.newFixedThreadPool(3);
        identityTypeRow = (RelativeLayout) view.findViewById(R.id.identity_type_rl);
        companyNameRow = (RelativeLayout) view.findViewById(R.id.company_name_rl);
        companyTypeRow = (RelativeLayout) view.findViewById(R.id.company_type_rl);
        schoolSystemRow = (RelativeLayout) view.findViewById(R.id.school_system_rl);
        gradeRow = (RelativeLayout)view.findViewById(R.id.grade_rl);
        companyCityRow = (RelativeLayout) view.findViewById(R.id.company_city_rl);
        companyAddressRow = (RelativeLayout) view.findViewById(R.id.company_address_rl);
        schoolNameRow = (RelativeLayout) view.findViewById(R.id.school_name_rl);
        identityTypeText = (TextView) view.findViewById(R.id.identity_type_tv);
        companyNameLabel = (TextView) view.findViewById(R.id.company_name_str);
        companyNameText = (TextView) view.findViewById(R.id.company_name_tv);
        companyTypeText = (TextView) view.findViewById(R.id.company_type_tv);
        schoolNameText = (TextView) view.findViewById(R.id.school_name_tv);
        schoolSystemLabel = (TextView) view.findViewById(R.id.school_system_str);
        schoolSystemText = (TextView) view.findViewById(R.id.school_system_tv);
        companyCityText = (TextView) view.findViewById(R.id.company_city_tv);
        companyAddressText = (TextView) view.findViewById(R.id.company_address_tv);
        gradeText =(TextView)view.findViewById(R.id.grade_tv);
        nextButton = (Button) view.findViewById(R.id.next_btn);
        identityTypeRow.setOnClickListener(this);
        companyNameRow.setOnClickListener(this);
        companyTypeRow.setOnClickListener(this);
        schoolSystemRow.setOnClickListener(this);
        schoolNameRow.setOnClickListener(this);
        companyCityRow.setOnClickListener(this);
        companyAddressRow.setOnClickListener(this);
        gradeRow.setOnClickListener(this);
        nextButton.setOnClickListener(this);

    }

    private void loadUserInfo() {
        // The default "" marks a missing record, and the empty branch below then leaves all rows
        // blank.
        String userInfo = SPUtil.getString(context, "User", "", 2);
        Log.e("22222222222222222", userInfo.length() + "");
        if (userInfo.equals("")) {
        } else {
            try {
                Log.e("333333333333", userInfo.length() + "");
                JSONObject j = new JSONObject(userInfo);
                JSONObject jObject = j.optJSONObject("nameValuePairs");
                // The identity type code is matched against typeOptions. The loop has no break, so
                // the last option with an equal key is kept.
                int type = jObject.optInt("type");
                List<Option> types = MyDataActivity.typeOptions;
                if (types != null && types.size() > 0) {
                    for (int i = 0; i < types.size(); i++) {
                        if (type == types.get(i).getKey()) {
                            identityType = types.get(i);
                            identityTypeText.setText(identityType.getName());
                        }
                    }
                }
                schoolNameText.setText(jObject.optString("school_name"));
                // The stored "grade" number is shown in the school system row, with 0 treated as
                // unset. For example, 4 displays "4" and 0 displays "".
                int grade = jObject.optInt("grade", 0);
                schoolSystemText.setText(grade == 0 ? "" : grade + "");

                companyNameText.setText(jObject.optString("company_name"));

                // The company type is read as a string. "" and "0" both mean unset. Any other
                // value is parsed with Integer.valueOf and compared, unboxed, with each option
                // key. A non-numeric value throws and ends loading in the catch below.
                String company_type = jObject.optString("company_type", "");
                if (!company_type.equals("") && !company_type.equals("0")) {
                    List<Option> companyTypes = MyDataActivity.companyTypeOptions;
                    if (companyTypes != null && companyTypes.size() > 0) {
                        for (int i = 0; i < companyTypes.size(); i++) {
                            if (Integer.valueOf(company_type) == companyTypes.get(i).getKey()) {
                                companyTypeText.setText(companyTypes.get(i).getName());
                                companyType = companyTypes.get(i);
                            }
                        }
                    }
                }

                companyAddress = jObject.optString("company_address");
                companyAddressText.setText(companyAddress);

                //岗位
                int grade1 = jObject.optInt("work_grade");
                Log.e("级别=",grade1+"");
                Log.e("级别=","*******************");

                List<Option> grades = MyDataActivity.gradeOptions;
                if (grades != null && grades.size() > 0) {
                    for (int i = 0; i < grades.size(); i++) {
                        if(grade1 == grades.get(i).getKey()){
                            this.grade = grades.get(i);
                            gradeText.setText(this.grade.getName());}
                    }
                }

                int gsdZoneId = jObject.optInt("gsd_zone_id");
                // A zone id of 0 means no company city is stored. companyCity then stays null and
                // the row stays empty.
                if (gsdZoneId != 0) {
                    companyCity = CitySelectUtils.findZone(gsdZoneId, context, companyCityText);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent;
        switch (id) {
            //身分类型
            case R.id.identity_type_rl:
                TCAgent.onEvent(context, "个人身份信息","身份类型");
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                // Every launch also puts its request code in the "requestCode" extra, matching the
                // code onActivityResult switches on.
                intent.putExtra("", getResources().getString(R.string.identity_type_str));
                intent.putExtra("content", identityTypeText.getText());
                intent.putExtra("options", (Serializable) MyDataActivity.typeOptions);
                int identityTypeRequestCode = 6;
                intent.putExtra("requestCode", identityTypeRequestCode);
                startActivityForResult(intent, identityTypeRequestCode);
                break;
            //公司地址
            case R.id.company_address_rl:
                TCAgent.onEvent(context, "个人身份信息","公司详细地址");
                intent = new Intent(context, ChangeEdittextActivity.class);
                intent.putExtra("title", getResources().getString(R.string.company_address_str));
                // Passes the companyAddress field, not the view text, so the editor starts from
                // the last loaded or returned address.
                intent.putExtra("content", companyAddress);
                int companyAddressRequestCode = 31;
                intent.putExtra("requestCode", companyAddressRequestCode);
                startActivityForResult(intent, companyAddressRequestCode);
                break;
            //公司名称
            case R.id.company_name_rl:
                TCAgent.onEvent(context, "个人身份信息","公司名称");
                intent = new Intent(context, ChangeEdittextActivity.class);
                // The title comes from the on-screen label, so it follows whatever text the label
                // currently shows.
                intent.putExtra("title", companyNameLabel.getText().toString());
                intent.putExtra("content", companyNameText.getText());
                int companyNameRequestCode = 8;
                intent.putExtra("requestCode", companyNameRequestCode);
                startActivityForResult(intent, companyNameRequestCode);
                break;
            //公司类型
            case R.id.company_type_rl:
                TCAgent.onEvent(context, "个人身份信息","公司类型");
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("", getResources().getString(R.string.company_type_str));
                intent.putExtra("content", companyTypeText.getText());
                int companyTypeRequestCode = 7;
                intent.putExtra("requestCode", companyTypeRequestCode);
                intent.putExtra("options", (Serializable) MyDataActivity.companyTypeOptions);
                startActivityForResult(intent, companyTypeRequestCode);
                break;
            //岗位
            case R.id.grade_rl:
                TCAgent.onEvent(context,"个人身份信息","岗位");
                intent = new Intent(context,ChangeSingleSelectedActivity.class);
                intent.putExtra("", getResources().getString(R.string.grade_str));
                intent.putExtra("content", gradeText.getText());
                // The grade list is cast to Serializable to fit in the intent. This requires the
                // list held by MyDataActivity to be a serializable implementation.
                intent.putExtra("options",(Serializable)MyDataActivity.gradeOptions);
                // Work grade uses code 110, which routes the returned Option to the grade field
                // and row.
                intent.putExtra("requestCode",110);
                startActivityForResult(intent,110);
                break;
            //城市
            case R.id.company_city_rl:
                TCAgent.onEvent(context,"个人身份信息","公司所在城市");
                intent = new Intent(context, CityActivity.class);
                intent.putExtra("", getResources().getString(R.string.city_str));
                int companyCityRequestCode = 30;
                intent.putExtra("requestCode", companyCityRequestCode);
                startActivityForResult(intent, companyCityRequestCode);
                break;
            //学制
            case R.id.school_system_rl:
                TCAgent.onEvent(context, "个人身份信息","学制");
                // School system is edited as free text with code 32, even though it was loaded
                // from an integer.
                intent = new Intent(context, ChangeEdittextActivity.class);
                intent.putExtra("title", getResources().getString(R.string.school_system_str));
                intent.putExtra("content", schoolSystemText.getText());
                int schoolSystemRequestCode = 32;
                intent.putExtra("requestCode", schoolSystemRequestCode);
                startActivityForResult(intent, schoolSystemRequestCode);
                break;
            //学校名称
            case R.id.school_name_rl:
                TCAgent.onEvent(context, "个人身份信息","学校名称");
                intent = new Intent(context, ChangeEdittextActivity.class);
                intent.putExtra("title", getResources().getString(R.string.school_name_str));
                intent.putExtra("content", schoolNameText.getText());
                int schoolNameRequestCode = 33;
                intent.putExtra("requestCode", schoolNameRequestCode);
                startActivityForResult(intent, schoolNameRequestCode);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied. Anything else leaves the fields and rows as they
        // were.
        if (Activity.RESULT_OK == resultCode) {
            Log.i("返回数据", "");
            switch (requestCode) {
                case 6:
                    // The selector returns the chosen Option itself, which replaces identityType
                    // and supplies the displayed name.
                    identityType = (Option) data.getSerializableExtra("result");
                    identityTypeText.setText(identityType.getName());
                    break;
                case 7:
                    companyType = (Option) data.getSerializableExtra("result");
                    companyTypeText.setText(companyType.getName());
                    break;
                case 30:
                    companyFirstCity = (CityBean) data.getSerializableExtra("firstCity");
                    companyCity = (CityBean) data.getSerializableExtra("result");
                    // With a parent zone the row reads "parent-child", e.g. first "X" and result
                    // "Y" give "X-Y". Without one, only the chosen zone's name is shown.
                    if (companyFirstCity != null) {
                        companyCityText.setText(companyFirstCity.getZone_name() + "-" + companyCity.getZone_name());
                    } else {
                        companyCityText.setText(companyCity.getZone_name());
                    }
                    break;
                case 31:
                    // Stored in the field as well as the view, so the next edit starts from this
                    // address.
                    companyAddress = data.getExtras().getString("result");
                    companyAddressText.setText(companyAddress);
                    break;
                case 32:
                    // School system, school name (33) and company name (8) results are only
                    // written to their text views. No field keeps them.
                    String schoolSystem = data.getExtras().getString("result");
                    schoolSystemText.setText(schoolSystem);
                    break;
                case 33:
                    String schoolName = data.getExtras().getString("result");
                    schoolNameText.setText(schoolName);
                    break;
                case 8:
                    String companyName = data.getExtras().getString("result");
                    companyNameText.setText(companyName);
                    break;
                case 110:
                    // Replaces the field set during loading, so the latest selection is what the
                    // grade row and field show.
                    grade = (Option)data.getSerializableExtra("result");
                    gradeText.setText(grade.getName());
                    break;
            }
        }
    }

}
