/*
 * Shows a list of options passed in through the launching Intent and saves the one the user taps
 * to the server as a single user field. initData picks the server field name from the
 * "requestCode" extra, loads the "options" list and binds it to the ListView through
 * OptionsAdapter. Tapping a row records its position and calls submitOption, which signs the URL,
 * encrypts the field and the uid, and posts them with Volley. On a success code, the chosen Option
 * goes back to the caller as the activity result.
 */
package com.ixtetix.flashloan.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.mine.bean.Option;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSingleSelectedActivity extends BaseActivity {
    private Context context = this;
    private ImageView backButton;
    /**
     * Replaced in initData by the list from the Intent, so it may become null if the "options"
     * extra is absent.
     */
    private ArrayList<Option> optionList = new ArrayList<Option>();
    private Option[] options;
    private TextView titleView;
    private Context activityContext = this;
    private CheckBox radioButton;
    private ListView listView;
    private Option selectedOption;
    /**
     * Position of the last tapped row; submitOption and its response handler both read it to index
     * optionList.
     */
    private int selectedIndex;
    /**
     * Server field name chosen from the request code in initData; it stays null when the code
     * matches no case.
     */
    private String paramName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information_single_selected;
    }

    @Override
    public void initViews() {
        Log.e("paramName=",paramName+"123");
        backButton = (ImageView) findViewById(R.id.title_back_iv);
        listView = (ListView)findViewById(R.id.select_item_listview);
        titleView = (TextView) findViewById(R.id.title_tv);
        Intent intent=getIntent();
        String paramsTitle = intent.getStringExtra("");
        titleView.setText(paramsTitle);


    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checkbox is looked up in the tapped row's view, so only that row is marked
                // checked.
                radioButton = (CheckBox) view.findViewById(R.id.item_radio_button);
                radioButton.setChecked(true);
                selectedIndex=position;
                // selectedIndex is assigned before the call because submitOption reads it rather
                // than taking the position as an argument.
                submitOption(paramName);


            }
        });
        // Only matches selectedOption against the list by name and logs the matching index; the
        // list itself is not changed.
        if (selectedOption!=null){
            Log.e("option1",""+selectedOption.getKey());
            for (int i = 0; i <optionList.size() ; i++) {
                String selectedName=selectedOption.getName();
                String optionName=optionList.get(i).getName();
                if (selectedName.equals(optionName)){
                    Log.e("option2",""+i);
                }
            }
        }
    }

    @Override
    public void initData() {
        options = null;
        // A missing extra gives 0, which matches no case and leaves paramName unset; an unmatched
        // field name is then sent as the map key in submitOption.
        switch (getIntent().getIntExtra("requestCode", 0)) {
            case 29:
                paramName="sex";
                break;
            case 22:
                paramName="child_status";
                break;
            case 21:
                paramName="marriage";
                break;
            case 110:
                paramName="work_grade";
                break;
            case 20:
                paramName="register_type";
                break;
            case 28:
                Log.e("教育成都","==============");
                paramName="education";
                break;
            case 11:
                paramName="profession";
                break;
            case 109:
                paramName="industry";
                break;
            case 7:
                paramName="company_type";
                break;
            case 15:
                paramName="house_type";
                break;
            case 16:
                paramName="house_loan";
                break;
            case 19:
                paramName="usage";
                break;
            case 14:
                paramName="car_type";
                break;
            case 6:
                paramName="type";
                break;
            case 17:
                paramName="credit_card";
                break;
            case 18:
                paramName="has_loan";
                break;
            case 25:
                paramName="sos_nexus";
                break;
        }
        // setupAdapter runs after this so the adapter is built from the Intent's list.
        optionList=(ArrayList<Option>)(getIntent().getSerializableExtra("options"));

        setupAdapter();

    }
    /**
     * 选项列表适配器
     */
    private class OptionsAdapter extends ArrayAdapter<Option> {
        /**
         * Resource id 0 is passed because getView inflates its own row layout instead of relying
         * on ArrayAdapter's default view creation.
         */
        public OptionsAdapter(Context context, ArrayList<Option> users) {
            super(context, 0, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Option user = getItem(position);
            // Recycled rows are reused as they are and only get their text reset, so a checkbox
            // state set in onItemClick stays on whatever row reuses that view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.single_selected_item, parent, false);
            }

            TextView tvHome = (TextView) convertView.findViewById(R.id.item_tv);
            tvHome.setText(user.getName());

            return convertView;
        }
    }
    /**
     * 添加数据
     */
    private void setupAdapter() {
        // With no list there is no adapter, so the ListView stays empty and no row can be tapped.
        if (optionList != null) {

            OptionsAdapter optionsAdapter = new OptionsAdapter(context, optionList);
            listView.setAdapter(optionsAdapter);
        }
    }
    /**
     * 提交数据
     */
    private void submitOption(final String key) {

        // Seconds since the epoch, joined directly to the sign key; a time of 100 with key "k"
        // gives "100k" as the MD5 input.
        long timeNow = System.currentTimeMillis() / 1000;
        String appKey = NetConstantParams.getSignKey(activityContext);
        String str = timeNow+appKey;
        String deviceId = NetConstantParams.getDeviceIdOrDefault(activityContext);
        String uid = NetConstantParams.getUid(activityContext);
        String md5Str = "";
        try {
            // Keeps the 16 characters from index 8 to 23 of the encoded digest as the URL
            // signature. Both exceptions are only printed, so the request is still built and sent.
            md5Str = MD5Util.encode(str).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The server gets the same timestamp that went into the signature, plus the device id and
        // uid.
        String urlName = NetConstantParams.updateUserInfoUrl + md5Str + "&auth_tms=" + timeNow + "&auth_did=" + deviceId + "&auth_uid=" + uid;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uid", uid);
        // The field name is the key and the value is the selected Option's key, not its display
        // name.
        paramsMap.put(key, optionList.get(selectedIndex).getKey());
        PostRequest<String> resquest = new PostRequest<>(urlName, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(VolleyError error) {
                // Only the loading dialog is closed; the activity stays open and the user gets no
                // message.
                LoadingDialog.dismiss();
            }

            public void handleResponse(String response) {
                Log.e("ChangeSingleSelected", response);
                LoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    // Only code 1000 counts as success; any other code shows rs_msg in a toast and
                    // keeps the list open so another option can be tapped.
                    if (rs_code == 1000) {
                        Intent intent = new Intent();
                        // The whole Option is put in the result Intent under "result", so it must
                        // be Serializable or Parcelable for putExtra to accept it.
                        intent.putExtra("result",optionList.get(selectedIndex));
                        Log.e("--------------",optionList.get(selectedIndex).getName());
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        Toast.makeText(activityContext, rs_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A response that is not JSON is only logged; the dialog was already dismissed
                    // above, so the screen stays usable.
                    e.printStackTrace();
                }
            }

        });
        // Turning JSON parsing off makes onSuccess receive the raw string, which handleResponse
        // casts and parses itself.
        resquest.setParseJson(false);
        resquest.addEncryptedData(appKey, paramsMap);
        // The dialog is shown before the request is queued, and both callbacks dismiss it, so each
        // attempt opens and closes it once.
        LoadingDialog.show(activityContext, false);
        VolleyManager.addRequest(resquest, null);

    }
}
