/*
 * Shows a list of Option values passed in the launching Intent and hands back the one the user
 * taps. initData reads the integer extra "requestCode" to decide two things: which part of the
 * passed list to show, and which server field name (requestKey) applies, if any. setupAdapter then
 * binds the list to OptionsAdapter. A tap records the row index and calls submitSelection. With no
 * key, the option is returned at once. With a key, the option is first posted to the user-info
 * update URL and, on success, the cached user record is refreshed through fetchUserInfo. Whenever
 * a choice is returned, it travels back as the extra "result" with RESULT_OK.
 */
package com.ixtetix.flashloan.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.mine.bean.Option;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationSingleSelectedActivity extends BaseActivity {

    private Context context = this;
    private ListView listView;
    private TextView titleView;
    private ImageView backButton;
    /**
     * Rows shown by the list. It starts as an empty list so the subset cases in initData can
     * append to it; the other cases replace it with the Intent's list.
     */
    private ArrayList<Option> options = new ArrayList<>();
    /**
     * Name of the user-info field sent to the server. It stays null for request codes that set
     * none, and submitSelection then returns the choice without any request.
     */
    private String requestKey;
    private Option[] optionArray;
    private CheckBox selectedCheckBox;
    /**
     * Position of the last tapped row in options. The request callback reads it later, so it must
     * still index the same list when the response arrives.
     */
    private int selectedIndex;
    private Option selectedOption;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information_single_selected;
    }

    @Override
    public void initView() {
        backButton = (ImageView) findViewById(R.id.title_back_iv);
        listView = (ListView) findViewById(R.id.select_item_listview);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(getIntent().getStringExtra(""));
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checkbox belongs to the tapped row view, so only that row is marked before
                // the choice is submitted.
                selectedCheckBox = ((CheckBox)view.findViewById(R.id.item_radio_button));
                selectedCheckBox.setChecked(true);
                selectedIndex = position;
                // requestKey was fixed in initData, so whether this tap returns directly or goes
                // through the server depends only on the request code.
                submitSelection(requestKey);
            }
        });
        if (selectedOption != null){
            for (int i = 0; i < options.size(); i ++){
                if (selectedOption.getName().equals(options.get(i).getName())) {
                    Log.e("option2", ""+i);
                }
            }
        }
    }

    @Override
    public void initData() {
        optionArray = null;
          // Each request code either adopts the passed list whole or copies fixed positions out of
          // it. For example, code 141 copies indexes 3 to 7 (five options), so the passed list
          // needs at least eight entries, or get throws IndexOutOfBoundsException. Codes not
          // listed leave options as the empty list, so the screen shows no rows.
          switch (getIntent().getIntExtra("requestCode", 0)){
            case 21:
                requestKey = "marriage";
                // If the extra is missing, options becomes null here, and setupAdapter then skips
                // binding the list.
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                break;
            // 110 and 28 share one branch, so both save the choice under "education".
            case 110:
            case 28:
                requestKey = "education";
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                break;
            case 109:
                requestKey = "sos_nexus";
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                break;
            // only a part of the passed options is offered
            case 141:
                ArrayList<Option> s = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                options.add(s.get(3));
                options.add(s.get(4));
                options.add(s.get(5));
                options.add(s.get(6));
                options.add(s.get(7));
                break;
            case 41:
                ArrayList<Option> s2 = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                options.add(s2.get(0));
                options.add(s2.get(1));
                options.add(s2.get(2));
                options.add(s2.get(3));
                break;
            // These codes set no requestKey, so a tap returns the option to the caller without
            // contacting the server.
            case 117:
            case 29:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                break;
            case 25:
                requestKey = "sos_nexus";
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                break;
            case 346:
                // This is the same full list as code 25, but it is saved under "sos_nexus2"
                // instead of "sos_nexus".
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");

                requestKey = "sos_nexus2";
                break;
            case 703:
                ArrayList<Option> s3 = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                // This copies indexes 4 to 6. Unlike the other subset cases, it also sets a key,
                // so this shortened list is saved on the server.
                options.add(s3.get(4));
                options.add(s3.get(5));
                options.add(s3.get(6));

                requestKey = "sos_nexus2";
                break;
            case 22:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                break;
            case 701:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                break;

            case 16:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                break;
            case 17:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                break;

            case 450:
                ArrayList<Option> s5 = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                options.add(s5.get(0));
                options.add(s5.get(1));
                options.add(s5.get(2));
                break;
            case 440:
                ArrayList<Option> s6 = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                options.add(s6.get(0));
                options.add(s6.get(1));
                options.add(s6.get(2));
                options.add(s6.get(3));
                options.add(s6.get(4));
                options.add(s6.get(5));
                options.add(s6.get(6));
                break;
            case 420:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                break;
            case 430:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                break;

            case 18:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                break;
            case 19:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                requestKey = "sos_nexus";
                break;
            case 20:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                requestKey = "sos_nexus";
                break;
            case 6:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                requestKey = "sos_nexus";
                break;
            case 7:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                requestKey = "sos_nexus";
                break;
            case 14:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                requestKey = "sos_nexus";
                break;
            case 15:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                requestKey = "sos_nexus";
                break;
              case 11:
                  options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                  requestKey = "sos_nexus";
                  break;
              case 546:
                  options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                  break;
              case 547:
                  options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                  break;
              case 801:
                  options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                  break;

              case 803:
                  options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                  break;
              case 806:
                  options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                  break;

            case 600:
                options = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                break;
            case 125:
                ArrayList<Option> s7 = (ArrayList<Option>)getIntent().getSerializableExtra("options");
                options.add(s7.get(0));
                options.add(s7.get(1));
                options.add(s7.get(2));
                break;

        }
        // This runs after the switch so the adapter receives whichever list the chosen case
        // produced.
        setupAdapter();
    }

    private void setupAdapter(){
        // options is null only when a full-list case found no "options" extra; the list view then
        // stays without an adapter.
        if (options != null){
            OptionsAdapter optionsAdapter = new OptionsAdapter(context, options);
            listView.setAdapter(optionsAdapter);
        }
    }

    // Without a key the choice is returned directly, otherwise it is saved on the server first
    private void submitSelection(String key){
        if (TextUtils.isEmpty(key)) {
            Intent intent = new Intent();
            intent.putExtra("result", options.get(selectedIndex));
            Log.e("--------------", options.get(selectedIndex).getName());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // The signature is the MD5 string of seconds-since-epoch followed by the sign key, cut
            // to characters 8 through 23, 16 characters in all. For example, timestamp 123 hashes
            // the text "123" plus the key.
            long timeStamp = System.currentTimeMillis() / 1000;
            String signKey = NetConstantParams.getSignKey(context);
            String md5String = timeStamp + signKey;
            String did = NetConstantParams.getDeviceIdOrDefault(context);
            final String uid = NetConstantParams.getUid(context);
            String sign = "";
            try {
                sign = MD5Util.md5(md5String).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The timestamp in the query string is the same value that was hashed, alongside the
            // sign, device id and uid.
            String URL = NetConstantParams.updateUserInfoUrl + sign + "&auth_tms=" + timeStamp + "&auth_did=" + did + "&auth_uid=" + uid;

            Map<String, Object> map = new HashMap<>();
            map.put("uid", uid);
            // The body holds the uid and one field named by key, set to the chosen option's getKey
            // value. For code 21 that is uid plus "marriage" mapped to the option's key.
            map.put(key, options.get(selectedIndex).getKey());
            PostRequest pr = new PostRequest<String>(URL, String.class, new OnVolleyResponseListener() {
                @Override
                public void onSuccess(Object data) {
                    handleResponse((String)data);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    // On a network error, only the loading dialog is closed; the screen stays open
                    // and no result is set.
                    LoadingDialog.dismiss();
                }

                public void handleResponse(String data) {
                    Log.e("ChangeSingleSelected", data);
                    LoadingDialog.dismiss();
                    try {
                        JSONObject jo = new JSONObject(data);
                        int retCode = jo.optInt("rs_code");
                        String retMsg = jo.optString("rs_msg");
                        // Only rs_code 1000 counts as saved. Any other code shows rs_msg in a
                        // toast and leaves the screen open for another choice.
                        if (retCode == 1000) {
                            // The user-info refresh is queued before the result is set and the
                            // activity finishes; its own callback runs later.
                            fetchUserInfo(uid);
                            Intent intent = new Intent();
                            intent.putExtra("result", (Serializable) options.get(selectedIndex));
                            Log.e("--------------", options.get(selectedIndex).getName());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(context, retMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
            // The listener casts the payload to String and parses it with JSONObject itself.
            pr.setParseJson(false);
            // The body map is handed to addEncryptedData with the same sign key that went into the
            // signature.
            pr.addEncryptedData(signKey, map);

            // The dialog is shown before the request is queued, and both the success and error
            // callbacks dismiss it.
            LoadingDialog.show(context, false);
            VolleyManager.addRequest(pr, null);
        }
    }

    /**
     * Requests the user's record, signed and addressed the same way as submitSelection. On rs_code
     * 1000 it decrypts the "details" field with the sign key through AESUtil, parses the plain
     * text as JSON, serializes that object with Gson and stores it under "User" through SPUtil.
     * Any exception after the response arrives, such as a decryption or JSON failure, is caught
     * and only printed.
     */
    private void fetchUserInfo(String uid){
        long timeStamp = System.currentTimeMillis()/1000;
        final String signKey = NetConstantParams.getSignKey(context);
        String md5String = timeStamp + signKey;
        String deviceId = NetConstantParams.getDeviceIdOrDefault(context);
        String sign = "";
        try {
            sign = MD5Util.md5(md5String).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String URL = NetConstantParams.userInfoUrl + sign + "&auth_tms=" + timeStamp + "&auth_did=" + deviceId + "&auth_uid=" + uid;

        Map<String, Object> map = new HashMap<>();
        // Appending "" turns a null uid into the text "null" rather than a null map value.
        map.put("uid", uid + "");

        PostRequest pr = new PostRequest<String>(URL, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((String)data);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismiss();
            }

            public void handleResponse(String result) {
                LoadingDialog.dismiss();
                try {
                    JSONObject jo = new JSONObject(result);
                    // Responses with any other rs_code leave the stored "User" record unchanged.
                    if( jo.optInt("rs_code") == 1000 ) {
                        String jsonData = jo.optString("details");
                        String result1 = AESUtil.getInstance().decrypt(signKey, jsonData);
                        JSONObject result2 = new JSONObject(result1);
                        Gson gson = new Gson();
                        String results = gson.toJson(result2);
                        SPUtil.putString(context, "User", results, 2);
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });
        pr.setParseJson(false);
        pr.addEncryptedData(signKey, map);
        VolleyManager.addRequest(pr, null);
    }

    /**
     * Each row shows only the option's name. getView inflates single_selected_item itself, so the
     * resource id 0 passed to the superclass is never used for inflation.
     */
    private class OptionsAdapter extends ArrayAdapter<Option> {
        public OptionsAdapter(Context context, ArrayList<Option> options) {
            super(context, 0 , options);
        }

        @Override
        public View getView(int position, View newView, ViewGroup parent) {
            // Get the data item for this position
            Option item = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (newView == null) {
                newView = LayoutInflater.from(getContext()).inflate(R.layout.single_selected_item, parent, false);
            }
            // Lookup view for data population
            TextView textView = (TextView)newView.findViewById(R.id.item_tv);
            // Populate the data into the template view using the data object
            textView.setText(item.getName());
            // Return the completed view to render on screen
            return newView;
        }
    }

}
