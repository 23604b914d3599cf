/*
 * Builds a contact-entry form at run time from the field descriptors passed in the "subset" extra
 * and groups the fields under their titles. Each field is filled either through a separate
 * text-editing screen or through an options wheel. buildForm creates one CusLinLayout row per
 * descriptor and records it in map2, which the click handlers, the edit result, state restore and
 * the completeness check all share. Wheel choices are written back into the descriptor and posted
 * to the server at once, while text edits come back through onActivityResult with request code
 * 101. The confirm button finishes with RESULT_OK only when every row shows some content.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.DynamicFormBean;
import com.ixtetix.flashloan.mine.activity.DyInformationEdittextActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.TimestampUtils;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.CusButton;
import com.ixtetix.flashloan.view.CusLinLayout;
import com.ixtetix.flashloan.view.pickerview.OptionsPickerView;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFillActivity extends BaseActivity implements View.OnClickListener, OptionsPickerView.OnOptionsSelectListener {

    private Context context = this;


    private ImageView backIcon;
    private TextView titleText;
    private LinearLayout rootLayout;


    /**
     * Descriptors received from the launching intent; buildForm iterates over this list, so
     * initIntentData has to have stored it before initData runs.
     */
    private ArrayList<DynamicFormBean.FieldsBean.SubsetBean> subsetList;
    /**
     * Descriptors grouped by title; LinkedHashMap keeps the groups in the order their first member
     * appears in subsetList, which is the order the headers are laid out.
     */
    private LinkedHashMap<String, ArrayList<DynamicFormBean.FieldsBean.SubsetBean>> map;
    /**
     * Links each descriptor to the row that shows it; click wiring, edit results, state restore
     * and isAllFilled all find rows through this map.
     */
    HashMap<DynamicFormBean.FieldsBean.SubsetBean, CusLinLayout> map2 = new HashMap<>();
    /**
     * Loop cursor used only while buildForm lays out rows; afterwards it holds the last descriptor
     * laid out.
     */
    DynamicFormBean.FieldsBean.SubsetBean currentSubset;



    /**
     * One wheel dialog reused for every type "3" field; showOptionsPicker reloads its items on
     * each open.
     */
    OptionsPickerView pickerOptions;

    /**
     * Row that the next wheel selection or edit result writes its text into.
     */
    CusLinLayout currentClickLayout;
    /**
     * Descriptor whose default value the next wheel selection replaces.
     */
    DynamicFormBean.FieldsBean.SubsetBean currentWheelSubset;

    /**
     * Labels and values of the options on the open wheel, kept at the same indices so one selected
     * position maps to both.
     */
    ArrayList<String> optionsString;
    ArrayList<String> optionsValue;
    /**
     * Descriptor currently in DyInformationEdittextActivity; its key is saved across recreation so
     * the 101 result can still find its row.
     */
    DynamicFormBean.FieldsBean.SubsetBean editSubset;

    @Override
    public void initIntentData() {
        super.initIntentData();
        // The cast assumes the extra was stored as an ArrayList of SubsetBean.
        subsetList = (ArrayList<DynamicFormBean.FieldsBean.SubsetBean>) getIntent().getSerializableExtra("subset");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_fill;
    }

    @Override
    public void initView() {
        backIcon = (ImageView)findViewById(R.id.title_back_iv);
        titleText = (TextView)findViewById(R.id.title_tv);
        titleText.setText("填写联系人");

        rootLayout = (LinearLayout)this.findViewById(R.id.ll_root);


    }

    @Override
    public void initListener() {
        backIcon.setOnClickListener(this);

    }

    @Override
    public void initData() {

        //初始化滚轮
        pickerOptions = new OptionsPickerView(this);
        pickerOptions.setCancelable(true);
        // Selections on the wheel are delivered to onOptionsSelect in this activity.
        pickerOptions.setOnOptionsSelectListener(this);

        buildForm();
    }

    private void buildForm(){

        // Grouping pass: descriptors sharing a title land in one list in their original relative
        // order, e.g. titles A, B, A give A=[first, third] and B=[second].
        map = new LinkedHashMap<>();
        for(DynamicFormBean.FieldsBean.SubsetBean subsetBean: subsetList){
            String key = subsetBean.getTitle();
            if(map.containsKey(key)){
                map.get(key).add(subsetBean);
            }else{
                ArrayList<DynamicFormBean.FieldsBean.SubsetBean> value = new ArrayList<DynamicFormBean.FieldsBean.SubsetBean>();
                value.add(subsetBean);
                map.put(key, value);
            }
        }

        // Layout pass: each group adds one header view showing the title, then one row per
        // descriptor beneath it, so rows stay under their group's header.
        for(Map.Entry<String, ArrayList<DynamicFormBean.FieldsBean.SubsetBean>> entry: map.entrySet()){
            getLayoutInflater();
            View view = LayoutInflater.from(context).inflate(R.layout.cus_textview, null);
            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setText(entry.getKey());
            rootLayout.addView(view);

            //填入CustomLayout
            for(int i = 0; i< entry.getValue().size(); i ++){
                CusLinLayout cusLinLayout = new CusLinLayout(context, null);
                currentSubset = entry.getValue().get(i);
                cusLinLayout.setTitleText(currentSubset.getName());

                //设置展示相关
                if(currentSubset.getType().equals("3") && !TextUtils.isEmpty(currentSubset.getDefaultValue())){      //滚轮类型
                    // Wheel fields store an option value, so the row shows the name of the first
                    // option whose value equals the default; with no match the content text is not
                    // set.
                    ArrayList<DynamicFormBean.FieldsBean.SelectorOption> selectorOptionArrayList = currentSubset.getOptions();
                    for(int j = 0; j<selectorOptionArrayList.size(); j++){
                        if(currentSubset.getDefaultValue().equals(selectorOptionArrayList.get(j).getValue())){
                            cusLinLayout.setContentText(selectorOptionArrayList.get(j).getName());
                            break;
                        }
                    }
                }else if (currentSubset.getType().equals("4") && !TextUtils.isEmpty(currentSubset.getDefaultValue())){        //时间类型
                    // Time fields keep a number in the default value, parsed as a long and
                    // rendered by TimestampUtils.formatDate; a non-numeric default makes parseLong
                    // throw.
                    cusLinLayout.setContentText(TimestampUtils.formatDate(Long.parseLong(currentSubset.getDefaultValue())));
                }else if (currentSubset.getType().equals("6") && !TextUtils.isEmpty(currentSubset.getDefaultValue())){
                    // Type "6" with any non-empty default shows only a fixed label, not the stored
                    // value.
                    cusLinLayout.setContentText("已上传");
                }else{
                    // Other types, and types 3, 4 and 6 with an empty default, show the raw
                    // default; a non-empty default is then replaced by default plus unit, e.g.
                    // "30" with unit "km" shows "30km".
                    cusLinLayout.setContentText(currentSubset.getDefaultValue());
                    if(!TextUtils.isEmpty(currentSubset.getDefaultValue())){
                        cusLinLayout.setContentText(currentSubset.getDefaultValue() + currentSubset.getUnit());
                    }
                }

                cusLinLayout.setTag(currentSubset.getKey());
                cusLinLayout.setViewType(currentSubset.getType());

                map2.put(currentSubset, cusLinLayout);

                //加入视图
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rootLayout.addView(cusLinLayout, layoutParams);
            }
        }

        //添加响应事件
        for(final Map.Entry<DynamicFormBean.FieldsBean.SubsetBean, CusLinLayout> entry: map2.entrySet()){
            // Click wiring runs after all rows exist; each handler captures its own map entry, so
            // it acts on that row's descriptor and layout. Types other than 1, 2 and 3 get a
            // handler that does nothing.
            entry.getValue().setOnCusLinClickListener(new CusLinLayout.CusLinOnClickListener() {
                @Override
                public void onItemClick() {
                    // Text fields open the editor with the current value and a FieldsBean built
                    // field by field from the descriptor under "key"; editSubset records which
                    // descriptor the 101 result belongs to.
                    if(entry.getKey().getType().equals("1") || entry.getKey().getType().equals("2")){           //文本类型
                        Intent intent = new Intent(context, DyInformationEdittextActivity.class);
                        intent.putExtra("content", entry.getKey().getDefaultValue());
                        editSubset = entry.getKey();
                        DynamicFormBean.FieldsBean fieldsBean = new DynamicFormBean.FieldsBean();
                        fieldsBean.setDefaultValue(entry.getKey().getDefaultValue());
                        fieldsBean.setEmptymsg(entry.getKey().getEmptymsg());
                        fieldsBean.setError(entry.getKey().getError());
                        fieldsBean.setKey(entry.getKey().getKey());
                        fieldsBean.setName(entry.getKey().getName());
                        fieldsBean.setOptions(entry.getKey().getOptions());
                        fieldsBean.setRegex(entry.getKey().getRegex());
                        fieldsBean.setSubType(entry.getKey().getSubType());
                        fieldsBean.setType(entry.getKey().getType());
                        fieldsBean.setUnit(entry.getKey().getUnit());
                        intent.putExtra("key", fieldsBean);
                        startActivityForResult(intent, 101);
                    }
                    // Wheel fields open the shared picker with this descriptor's options and its
                    // row as the targets.
                    if(entry.getKey().getType().equals("3")){           //滚轮类型
                        showOptionsPicker(entry.getKey().getName(), entry.getKey().getOptions(), entry.getKey(), entry.getValue());
                    }
                }
            });

        }



        //添加确定按钮
        CusButton cusButton = new CusButton(context, null);
        // Confirm only checks that every row has text, then returns RESULT_OK without a data
        // intent.
        cusButton.setOnCusBtnClickListener(new CusButton.CusOnClickListener() {
            @Override
            public void onButtonClick() {
                if(isAllFilled()){
                    setResult(RESULT_OK);
                    finish();
                }else{
                    showToast("请完成联系人填写");
                }

            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the 40 top margin is in pixels.
        layoutParams.setMargins(0, 40, 0, 0);
        rootLayout.addView(cusButton, layoutParams);

    }

    /**
     * Returns false at the first row whose content text is null or empty, so one blank row blocks
     * confirmation; HashMap iteration order does not affect the result because any blank fails.
     */
    private boolean isAllFilled(){
        for(Map.Entry<DynamicFormBean.FieldsBean.SubsetBean, CusLinLayout> entry: map2.entrySet()){
            if(TextUtils.isEmpty(entry.getValue().content.getText())){
                return false;
            }
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns leave the form unchanged.
        if(RESULT_OK != resultCode){
            return;
        }

        switch (requestCode){
            case 101:
                // The editor returns the new text under "result"; it becomes the descriptor's
                // default value and the row shows it followed by the unit. No request is sent from
                // here, and editSubset must point at a descriptor in map2, which
                // onRestoreInstanceState keeps true after recreation.
                String content = data.getExtras().getString("result");
                currentClickLayout = map2.get(editSubset);
                editSubset.setDefaultValue(content);
                currentClickLayout.setContentText(content + editSubset.getUnit());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the key is saved; the descriptor object is looked up again in map2 after
        // recreation.
        if(editSubset != null){
            outState.putString("editKey", editSubset.getKey());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String editKey = savedInstanceState.getString("editKey");
        if(editKey == null){
            return;
        }
        // Matches the saved key against the rebuilt descriptors, so map2 has to be populated
        // before this runs; with no match editSubset stays null.
        for(DynamicFormBean.FieldsBean.SubsetBean subsetBean: map2.keySet()){
            if(editKey.equals(subsetBean.getKey())){
                editSubset = subsetBean;
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_back_iv:
                finish();
                break;

        }
    }


    /**
     * Rebuilds both option lists on every call, so positions reported to onOptionsSelect refer to
     * the wheel just opened. The target row and descriptor are replaced only when both arguments
     * are non-null; otherwise the previous targets stay. The wheel does not wrap around.
     */
    private void showOptionsPicker(String title, ArrayList<DynamicFormBean.FieldsBean.SelectorOption> options, DynamicFormBean.FieldsBean.SubsetBean subsetBean, CusLinLayout view){
        pickerOptions.show();
        pickerOptions.setTitle(title);
        optionsString = new ArrayList<>();
        optionsValue = new ArrayList<>();
        for(int i =0; i<options.size(); i++){
            optionsString.add(options.get(i).getName());
            optionsValue.add(options.get(i).getValue());
        }

        if(subsetBean != null && view != null){
            currentClickLayout = view;
            currentWheelSubset = subsetBean;
        }
        pickerOptions.setPicker(optionsString);

        pickerOptions.setCyclic(false);

    }

    @Override
    public void onOptionsSelect(int options1, int option2, int options3) {
        if(currentWheelSubset != null && currentClickLayout != null){
            currentWheelSubset.setDefaultValue(optionsValue.get(options1));
            currentClickLayout.setContentText(optionsString.get(options1));
            uploadSelection(currentWheelSubset.getKey(), optionsValue.get(options1));
        }
    }


    /**
     * Posts one field change to the user-info endpoint. The auth key is characters 8 to 23 of
     * MD5(timestamp + sign key), and timestamp, device id and uid are appended as query
     * parameters.
     */
    private void uploadSelection(String key, String value){
        // Seconds, not milliseconds; the same value feeds the hash and auth_tms, so both must come
        // from this one variable.
        final long timestamp = System.currentTimeMillis() / 1000;
        final String key_api = NetConstantParams.getSignKey(context);
        String key_info = timestamp + key_api;
        final String deviceId = NetConstantParams.getDeviceIdOrDefault(context);
        final String userId = NetConstantParams.getUid(context);
        String authKey = "";
        try {
            // Hash failures are only printed, and the request is still sent.
            authKey = MD5Util.getMD5(key_info).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = NetConstantParams.updateUserInfoUrl + authKey + "&auth_tms=" + timestamp + "&auth_did=" + deviceId + "&auth_uid=" + userId;

        // The body carries the uid plus the single changed field under its field key.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", userId);
        map.put(key, value);

        PostRequest request = new PostRequest(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object o) {
                parseResponse((String)o);
            }

            // Network errors are not reported to the user.
            @Override
            public void onError(VolleyError volleyError) {
            }

            public void parseResponse(String response){
                Log.e("ChangeSingleSelected",response);
                try {
                    JSONObject jObj = new JSONObject(response);

                    int rs_code = jObj.optInt("rs_code");
                    String rs_msg = jObj.optString("rs_msg");

                    // Any rs_code other than 1000 shows the server's rs_msg; success is silent and
                    // malformed JSON is only printed.
                    if (rs_code != 1000) {
                        showToast(rs_msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParseJson(false);
        request.setParams(key_api, map);
        VolleyManager.addRequest(request, null);

    }

}
