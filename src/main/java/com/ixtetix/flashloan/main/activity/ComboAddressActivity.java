/*
 * Shows one dynamic-form field group handed in by the launching screen, with one row per
 * address-type or text-type sub-field, and posts the entered values to the server. populateForm
 * builds the rows and keeps each sub-field paired with its row in two insertion-ordered maps.
 * Tapping an address row opens a city picker, and onActivityResult writes the chosen zone id into
 * the sub-field that opened it. On save, submit checks every row, signs the URL, encrypts the
 * parameters and, if the server returns code 1000, hands the joined text and the updated group
 * back to the caller. initData must run before populateForm, because it supplies fieldsBean.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.DynamicFormBean;
import com.ixtetix.flashloan.mine.activity.CityActivity;
import com.ixtetix.flashloan.mine.bean.CityBean;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.CheckPhone;
import com.ixtetix.flashloan.utils.CitySelectUtils;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.CusEditTextLayout;
import com.ixtetix.flashloan.view.CusLinLayout;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 综合页面
 */
public class ComboAddressActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ComboAddressActivity.class.getSimpleName();
    /**
     * 返回上一级页面
     */

    private ImageView backImageView;
    /**
     * 标题
     */
    private TextView titleTextView;

    private TextView rightTitleTextView;

    private LinearLayout rootLayout;

    private Context context = this;

    /**
     * Field group read from the launching intent; its name becomes the title and its subset list
     * drives the rows, and submit replaces that list with the validated sub-fields.
     */
    private DynamicFormBean.FieldsBean fieldsBean;
    /**
     * Rebuilt in submit so that it holds address sub-fields first and then text sub-fields, in row
     * order.
     */
    private ArrayList<DynamicFormBean.FieldsBean.SubsetBean> subsetList;
    private DynamicFormBean.FieldsBean.SubsetBean currentSubset;
    private DynamicFormBean.FieldsBean.SubsetBean currentEditSubset;
    private CusLinLayout currentLinLayout;
    private CusEditTextLayout currentEditLayout;
    private CityBean resultCity;
    /**
     * Sub-field whose address row last opened the city picker; while it is null, a picker result
     * is ignored.
     */
    private DynamicFormBean.FieldsBean.SubsetBean pendingSubset;
    private CityBean firstCity;
    private CusLinLayout pendingLinLayout;

    /**
     * LinkedHashMap keeps rows in insertion order, so submit checks them and joins their text in
     * the same order they were added.
     */
    HashMap<DynamicFormBean.FieldsBean.SubsetBean, CusLinLayout> linLayouts = new LinkedHashMap<>();
    HashMap<DynamicFormBean.FieldsBean.SubsetBean, CusEditTextLayout> editLayouts = new LinkedHashMap<>();

    @Override
    public void initData() {
        super.initData();

        // The group is read from the extra stored under "key".
        fieldsBean = (DynamicFormBean.FieldsBean) getIntent().getSerializableExtra("key");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_combo_address;
    }

    @Override
    public void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        backImageView = (ImageView) findViewById(R.id.title_back_iv);
        titleTextView = (TextView) findViewById(R.id.title_tv);

        // The right-hand title text is turned into a save button.
        rightTitleTextView = (TextView) findViewById(R.id.right_title_tv);
        //标题栏右边保存按钮显示
        rightTitleTextView.setVisibility(View.VISIBLE);
        //标题栏右边保存按钮文字
        rightTitleTextView.setText("保存");
        //标题栏右边保存按钮显示
        rightTitleTextView.setVisibility(View.VISIBLE);
        //标题栏右边保存按钮文字颜色
        rightTitleTextView.setTextColor(getResources().getColor(R.color.btn_save));
        //标题栏右边保存按钮文字大小
        rightTitleTextView.setTextSize(16);
    }

    @Override
    public void bindListeners() {
        rightTitleTextView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
    }

    @Override
    public void populateForm() {

        titleTextView.setText(fieldsBean.getName());
        subsetList = (ArrayList<DynamicFormBean.FieldsBean.SubsetBean>) fieldsBean.getSubset();
        // An empty or null subset list adds no divider and no rows, so saving would send only the
        // uid.
        if (subsetList != null && subsetList.size() > 0) {
            View view = new View(context);
            view.setBackgroundColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_divider));
            // The divider is a full-width line one pixel high, with a 20-pixel top margin.
            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            vp.setMargins(0, 20, 0, 0);
            rootLayout.addView(view, vp);

            for (int i = 0; i < subsetList.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                //type=5 地址
                if (subsetList.get(i).getType().equals("5")) {
                    currentSubset = subsetList.get(i);
                    currentLinLayout = new CusLinLayout(context, null);
                    // The stored default is treated as a zone code, and the row's content view is
                    // passed so the lookup can fill in its display text.
                    resolveCity(currentSubset.getDefaultSubsetValue(), currentLinLayout.content);
                    currentLinLayout.setTitleText(currentSubset.getName());
                    linLayouts.put(currentSubset, currentLinLayout);
                    // Only address rows get the 20-pixel bottom margin.
                    lp.setMargins(0, 0, 0, 20);
                    rootLayout.addView(currentLinLayout, lp);
                } else if (subsetList.get(i).getType().equals("1")) {
                    currentEditSubset = subsetList.get(i);
                    currentEditLayout = new CusEditTextLayout(context,null);
                    currentEditLayout.setTitleText(currentEditSubset.getName());
                    currentEditLayout.setContentText(currentEditSubset.getDefaultSubsetValue());
                    editLayouts.put(currentEditSubset, currentEditLayout);
                    rootLayout.addView(currentEditLayout, lp);
                }
            }
        }

        // Each listener captures its own map entry, so a tap always targets the sub-field of the
        // row that was tapped.
        for (Map.Entry<DynamicFormBean.FieldsBean.SubsetBean, CusLinLayout> entry : linLayouts.entrySet()) {
            entry.getValue().setOnCusLinClickListener(new CusLinLayout.CusLinOnClickListener() {
                @Override
                public void onItemClick() {
                    if (entry.getKey().getType().equals("5")) {
                        Intent intent = new Intent(context, CityActivity.class);
                        pendingSubset = entry.getKey();
                        intent.putExtra("", pendingSubset.getName());
                        // Request code 311 is the one onActivityResult matches to handle the
                        // picker result.
                        startActivityForResult(intent, 311);
                    }
                }
            });
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 311 is handled; a cancelled picker leaves the stored
        // value and the row text unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 311:
                        // The stored value is only the selected zone's id (for example 440300 is
                        // stored as "440300"). The row shows "parent-zone" when a first-level city
                        // is returned, and otherwise only the zone name.
                        firstCity = (CityBean) data.getSerializableExtra("firstCity");
                        resultCity = (CityBean) data.getSerializableExtra("result");
                        if (pendingSubset == null) {
                            break;
                        }
                        pendingLinLayout = linLayouts.get(pendingSubset);
                        pendingSubset.setDefaultSubsetValue(resultCity.getZone_id() + "");
                        if (firstCity != null) {
                            pendingLinLayout.setContentText(firstCity.getZone_name() + "-" + resultCity.getZone_name());
                        } else {
                            pendingLinLayout.setContentText(resultCity.getZone_name());
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * An empty or null code returns null without a lookup; any other code must parse as an int, or
     * Integer.parseInt throws NumberFormatException.
     */
    private CityBean resolveCity(String cityCode, TextView textView) {
        CityBean city = null;
        if (!TextUtils.isEmpty(cityCode)) {
            city = CitySelectUtils.findZone(Integer.parseInt(cityCode), context, textView);

        }
        return city;
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen without returning a result, and the save text starts
        // submit.
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.right_title_tv://提交
                submit(linLayouts, editLayouts);
                break;
        }
    }

    private void submit(HashMap<DynamicFormBean.FieldsBean.SubsetBean, CusLinLayout> linHashMap,
                        HashMap<DynamicFormBean.FieldsBean.SubsetBean, CusEditTextLayout> editHashMap) {
        // The timestamp is in seconds and is prefixed to the sign key; characters 8 to 23 of the
        // MD5 digest, which is 16 characters, become appKey. For example, at 1700000000 the token
        // is "1700000000" followed by the sign key.
        final long timestamp = System.currentTimeMillis() / 1000;
        String signKey = NetConstantParams.getSignKey(context);
        String appToken = timestamp + signKey;
        final String deviceID = NetConstantParams.getDeviceIdOrDefault(context);
        final String uid = NetConstantParams.getUid(context);

        String appKey = "";
        // If hashing throws, appKey stays empty and the request still goes out.
        try {
            appKey = MD5Util.hash(appToken).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.updateUserInfoUrl + appKey + "&auth_tms=" + timestamp
                + "&auth_did=" + deviceID + "&auth_uid=" + uid;
        Map<String, Object> params = new HashMap<>();
        final StringBuilder sb = new StringBuilder();
        subsetList = new ArrayList<>();
        params.put("uid", uid);
        // Address rows are checked first. An empty stored zone id shows that sub-field's error and
        // stops before any request is built.
        for (Map.Entry<DynamicFormBean.FieldsBean.SubsetBean, CusLinLayout> entry : linHashMap.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey().getDefaultSubsetValue())) {
                showMessage(entry.getKey().getError());
                return;
            }
            params.put(entry.getKey().getKey(), entry.getKey().getDefaultSubsetValue());
            entry.getKey().setDefaultSubsetValue(entry.getKey().getDefaultSubsetValue());
            subsetList.add(entry.getKey());
            // The displayed row texts are appended with no separator between them, and the
            // combined string is returned to the caller on success.
            sb.append(entry.getValue().content.getText().toString());
        }
        for (Map.Entry<DynamicFormBean.FieldsBean.SubsetBean, CusEditTextLayout> entry : editHashMap.entrySet()) {
            //按字段的正则校验输入
            if (!CheckPhone.matches(entry.getKey().getRegex(), entry.getValue().et.getText().toString())) {
                showMessage(entry.getKey().getError());
                return;
            }
            params.put(entry.getKey().getKey(), entry.getValue().et.getText().toString());
            entry.getKey().setDefaultSubsetValue(entry.getValue().et.getText().toString());
            subsetList.add(entry.getKey());
            sb.append(entry.getValue().et.getText().toString());

        }
        // The group's subset list is replaced so the caller receives the submitted values as
        // defaults.
        fieldsBean.setSubset(subsetList);
        System.out.println(sb.toString());
        PostRequest<String> postRequest = new PostRequest<String>(url, String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String data) {
                handleResponse(data);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss();
            }

            public void handleResponse(String data) {
                Log.e(TAG, data);
                LoadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(data);
                    // rs_code 1000 means success and returns the result to the caller; any other
                    // code shows rs_msg. A malformed body only prints a stack trace, after the
                    // dialog has already been dismissed.
                    int code = object.optInt("rs_code");
                    String msg = object.optString("rs_msg");
                    if (code == 1000) {
                        Log.e(TAG, "保存成功");
                        Intent intent = new Intent();
                        intent.putExtra("result", sb.toString());
                        intent.putExtra("bean", fieldsBean);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The response is kept as a raw string for handleResponse. The parameters are encrypted
        // with the same sign key used for appKey, and the loading dialog shown here is dismissed
        // in both callbacks.
        postRequest.setParseJson(false);
        postRequest.addEncryptedData(signKey, params);
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(postRequest, null);
    }
}
