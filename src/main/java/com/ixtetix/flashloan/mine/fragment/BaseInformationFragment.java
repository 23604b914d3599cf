/*
 * Shows and edits the user's basic profile: name, ID number, education, sex, living city and
 * address, card number and account city. Once the activity exists, it reads the user JSON record
 * stored under "User" through SPUtil. It unwraps the record's "nameValuePairs" object and fills
 * the rows, matching numeric codes against the option lists held statically on MyDataActivity.
 * Each row click starts an editor or picker activity with startActivityForResult and a fixed
 * request code. onActivityResult uses that same code to send the returned "result" extra back to
 * the right row and field.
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

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.IDCardScanActivity;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInformationFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = BaseInformationFragment.class.getSimpleName();
    private RelativeLayout nameRow, identityRow, educationRow, sexRow, liveCityRow, liveAddressRow, cardNoRow, accountCityRow;
    private TextView nameText, identityText, educationText, sexText, liveCityText, liveAddressText, cardNoText, accountCityText;
    private Button nextButton;
    private Context context;
    /**
     * The Option chosen for each row, found either by matching the stored code on load or returned
     * by the selector. Each stays null until one of those happens.
     */
    public Option education, sex;
    /**
     * liveCityFirst is the parent zone returned with liveCity by the city picker. Only a picker
     * result sets it, so after loading it stays null.
     */
    private CityBean liveCityFirst, liveCity;
    public CityBean accountCity, accountFirstCity;
    public String cardNo;
    /**
     * Starts empty and is filled only from an ID scan result (request code 26). The iden_card
     * value read on load is shown masked but never stored here.
     */
    public String identityCard = "";
    /**
     * The stored card_check value. 0 shows the re-fill prompt in the name and ID rows, 1 shows the
     * stored values, and any other value leaves both rows as inflated.
     */
    private int cardCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_page_view, container, false);
        // The hosting activity is kept as the context for SPUtil, intents, analytics events and
        // zone lookup.
        context = getActivity();
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading runs here, after onCreateView has bound every text view, so the setText calls
        // below find non-null views.
        loadUserInfo();
    }

    /**
     * Looks up each row and its value text view, then registers this fragment as the click
     * listener for every row and the next button.
     */
    private void bindViews(View view) {
        nameRow = (RelativeLayout) view.findViewById(R.id.basic_information_name_rl);
        nameText = (TextView) view.findViewById(R.id.bi_name_tv);
        identityRow = (RelativeLayout) view.findViewById(R.id.identity_rl);
        identityText = (TextView) view.findViewById(R.id.bi_id_tv);
        educationRow = (RelativeLayout) view.findViewById(R.id.education_level_rl);
        educationText = (TextView) view.findViewById(R.id.bi_education_level_tv);
        sexRow = (RelativeLayout) view.findViewById(R.id.sex_rl);
        sexText = (TextView) view.findViewById(R.id.bi_sex_tv);
        liveCityRow = (RelativeLayout) view.findViewById(R.id.live_city_rl);
        liveCityText = (TextView) view.findViewById(R.id.bi_live_city_tv);
        liveAddressRow = (RelativeLayout) view.findViewById(R.id.live_address_rl);
        liveAddressText = (TextView) view.findViewById(R.id.live_address_tv);
        cardNoRow = (RelativeLayout) view.findViewById(R.id.card_no_rl);
        cardNoText = (TextView) view.findViewById(R.id.bi_card_no_tv);
        accountCityRow = (RelativeLayout) view.findViewById(R.id.account_city_rl);
        accountCityText = (TextView) view.findViewById(R.id.bi_account_city_tv);
        nextButton = (Button) view.findViewById(R.id.next_btn);
        nameRow.setOnClickListener(this);
        identityRow.setOnClickListener(this);
        educationRow.setOnClickListener(this);
        sexRow.setOnClickListener(this);
        liveCityRow.setOnClickListener(this);
        liveAddressRow.setOnClickListener(this);
        cardNoRow.setOnClickListener(this);
        accountCityRow.setOnClickListener(this);
        nextButton.setOnClickListener(this);

    }

    //加载个人信息
    private void loadUserInfo() {
        // The default "" means an absent record gives an empty string, which the check below skips
        // entirely.
        String userJson = SPUtil.getString(context, "User", "", 2);
        if (!TextUtils.isEmpty(userJson)) {
            try {
                JSONObject js = new JSONObject(userJson);
                // Every profile field is read from this nested object, not from the top level of
                // the record.
                JSONObject js1 = js.optJSONObject("nameValuePairs");
                String username = js1.optString("username");
                String idenCard = js1.optString("iden_card");
                cardCheck = js1.optInt("card_check");
                if (cardCheck == 0) {
                    nameText.setText("服务升级，请重新填写");
                    identityText.setText("服务升级，请重新填写");
                } else if (cardCheck == 1) {
                    // Clears both rows only when both values are missing. A single missing value
                    // just leaves that row unchanged.
                    if (TextUtils.isEmpty(username) && TextUtils.isEmpty(idenCard)) {
                        nameText.setText("");
                        identityText.setText("");
                    }
                    if (!TextUtils.isEmpty(username)) {
                        nameText.setText(username);
                    }
                    if (!TextUtils.isEmpty(idenCard)) {
                        // Shows only the last four characters, e.g. an 18-character number ending
                        // in 1234 displays as "**1234".
                        identityText.setText("**" + idenCard.substring(idenCard.length() - 4, idenCard.length()));
                    }
                }

                // Missing education defaults to 0. The loop has no break, so if several options
                // share the key, the last one wins. With no match or an empty list, education
                // keeps its previous value.
                int educ = js1.optInt("education", 0);
                List<Option> educations = MyDataActivity.educationOptions;
                if (educations != null && educations.size() > 0) {
                    for (int i = 0; i < educations.size(); i++) {
                        if (educ == educations.get(i).getKey()) {
                            education = educations.get(i);
                            educationText.setText(education.getName());
                        }
                    }
                }

                // Same matching as education. The stored sex code is compared with each option's
                // key, and the last match is kept.
                int sex1 = js1.optInt("sex", 0);
                List<Option> sexes = MyDataActivity.sexOptions;
                if (sexes != null && sexes.size() > 0) {
                    for (int i = 0; i < sexes.size(); i++) {
                        if (sex1 == sexes.get(i).getKey()) {
                            sex = sexes.get(i);
                            sexText.setText(sex.getName());
                        }
                    }
                }
                // optString yields "" for a missing key, so the length test also covers absence.
                // Only values longer than four characters are shown, masked, e.g. "6222001234"
                // becomes "**1234".
                cardNo = js1.optString("card_no");
                if (cardNo.length() > 4) {
                    cardNoText.setText("**" + cardNo.substring(cardNo.length() - 4, cardNo.length()));
                }
                liveAddressText.setText(js1.optString("address"));
                // The stored zone id is passed to CitySelectUtils.findZone together with the
                // living-city text view, and the returned zone becomes liveCity.
                liveCity = CitySelectUtils.findZone(js1.optInt("zone_id"), context, liveCityText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent;
        switch (id) {
            //个人信息  居住城市
            case R.id.live_city_rl:
                TCAgent.onEvent(context, "个人基本信息","居住城市");
                intent = new Intent(context, CityActivity.class);
                // Each launch also puts the request code into the "requestCode" extra, so the
                // opened activity receives the same number that onActivityResult later switches
                // on.
                intent.putExtra("", getResources().getString(R.string.live_city_str));
                int liveCityRequestCode = 100;
                intent.putExtra("requestCode", liveCityRequestCode);
                startActivityForResult(intent, liveCityRequestCode);
                break;
            //个人信息  详细地址
            case R.id.live_address_rl:
                TCAgent.onEvent(context, "个人基本信息","居住详细地址");
                intent = new Intent(context, ChangeEdittextActivity.class);
                intent.putExtra("title", getResources().getString(R.string.live_address_str));
                intent.putExtra("content", liveAddressText.getText());
                int liveAddressRequestCode = 101;
                intent.putExtra("requestCode", liveAddressRequestCode);
                startActivityForResult(intent, liveAddressRequestCode);
                break;
            //身分证
            case R.id.identity_rl:
                TCAgent.onEvent(context, "个人基本信息","身份证号");
                intent = new Intent(context, IDCardScanActivity.class);
                intent.putExtra("", getResources().getString(R.string.my_data_id));
                // Passes the last scanned ID, which is empty until a scan result has arrived in
                // this fragment.
                intent.putExtra("content", identityCard);
                intent.putExtra("requestCode", 26);
                startActivityForResult(intent, 26);
                break;
            //学历
            case R.id.education_level_rl:
                TCAgent.onEvent(context, "个人基本信息","最高学历");
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("", getResources().getString(R.string.my_data_education_level));
                // The current text is passed as the preselected content only once an education
                // option is set.
                if (education != null)
                    intent.putExtra("content", educationText.getText());
                int educationLevelRequestCode = 28;
                intent.putExtra("requestCode", educationLevelRequestCode);
                // The option list is cast to Serializable to travel as an extra. This requires the
                // list held by MyDataActivity to be a serializable implementation.
                intent.putExtra("options", (Serializable) MyDataActivity.educationOptions);
                startActivityForResult(intent, educationLevelRequestCode);
                break;
            //卡号
            case R.id.card_no_rl:
                // Card number editing uses the text editor with code 4 and no title extra. The
                // current unmasked cardNo is passed as content.
                intent = new Intent(context, ChangeEdittextActivity.class);
                intent.putExtra("content", cardNo);
                intent.putExtra("requestCode", 4);
                startActivityForResult(intent, 4);
                break;
            //开户点
            case R.id.account_city_rl:
                // The account city uses the same city picker as the living city, but with code 5,
                // which routes its result to the account fields.
                intent = new Intent(context, CityActivity.class);
                intent.putExtra("requestCode", 5);
                startActivityForResult(intent, 5);
                break;
            //姓名
            case R.id.basic_information_name_rl:
                TCAgent.onEvent(context, "个人基本信息","姓名");
                // The name row opens the same ID scan with the same code 26 as the identity row.
                // Either row therefore returns and updates both name and ID.
                intent = new Intent(context, IDCardScanActivity.class);
                intent.putExtra("", getResources().getString(R.string.my_data_id));
                intent.putExtra("content", nameText.getText());
                intent.putExtra("requestCode", 26);
                startActivityForResult(intent, 26);
                break;
            //性别
            case R.id.sex_rl:
                TCAgent.onEvent(context, "个人基本信息","性别");
                intent = new Intent(context, ChangeSingleSelectedActivity.class);
                intent.putExtra("", getResources().getString(R.string.my_data_your_sex));
                intent.putExtra("content", sexText.getText());
                intent.putExtra("options", (Serializable) MyDataActivity.sexOptions);
                intent.putExtra("requestCode", 29);
                startActivityForResult(intent, 29);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Cancelled or failed results leave every field and row
        // unchanged.
        if (Activity.RESULT_OK == resultCode) {
            Log.i("返回数据", "");
            switch (requestCode) {
                //身份证
                case 26:
                    // The result must have the form "name-number" with at least one '-'. In the
                    // name part, '。' and '.' become '·'. For example "A.B-XXXX1234" gives name
                    // "A·B" and ID "XXXX1234", displayed as "**1234".
                    String nameStr = data.getExtras().getString("result").split("-")[0].replace("。", "·").replace(".", "·");
                    nameText.setText(nameStr);
                    identityCard = data.getExtras().getString("result").split("-")[1];
                    //只显示后四位
                    identityText.setText("**" + identityCard.substring(identityCard.length() - 4, identityCard.length()));
                    break;
                case 28:
                    // The selector returns the chosen Option object itself, which replaces
                    // education and supplies the shown name.
                    education = (Option) data.getSerializableExtra("result");
                    Log.e("教育信息", education.getKey() + "");
                    educationText.setText(education.getName());
                    break;
                //性别
                case 29:
                    sex = (Option) data.getSerializableExtra("result");
                    sexText.setText(sex.getName());
                    break;
                // When a parent zone is returned, the row shows "parent-child", e.g. first "X" and
                // result "Y" display "X-Y". Otherwise it shows only the chosen zone's name.
                case 100:
                    liveCity = (CityBean) data.getSerializableExtra("result");
                    liveCityFirst = (CityBean) data.getSerializableExtra("firstCity");
                    if (liveCityFirst != null) {
                        liveCityText.setText(liveCityFirst.getZone_name() + "-" + liveCity.getZone_name());
                    } else {
                        liveCityText.setText(liveCity.getZone_name());
                    }
                    break;
                case 101:
                    liveAddressText.setText(data.getExtras().getString("result"));
                    break;
                case 4:
                    // The returned card number must have at least four characters for the masking
                    // substring below.
                    cardNo = data.getExtras().getString("result");
                    cardNoText.setText("**" + cardNo.substring(cardNo.length() - 4, cardNo.length()));
                    break;
                // Handled the same way as the living city, but it fills the public accountCity and
                // accountFirstCity fields.
                case 5:
                    accountCity = (CityBean) data.getSerializableExtra("result");
                    accountFirstCity = (CityBean) data.getSerializableExtra("firstCity");
                    if (accountFirstCity != null) {
                        accountCityText.setText(accountFirstCity.getZone_name() + "-" + accountCity.getZone_name());
                    } else {
                        accountCityText.setText(accountCity.getZone_name());
                    }
                    break;

            }
        }
    }

}
