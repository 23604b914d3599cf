/*
 * Edits one field of a server-described dynamic form, passed in as a FieldsBean under "key", with
 * its current value under "content". The bean supplies the title, hint, validation regex, error
 * text and server key. Save or the keyboard's Done action validates the trimmed text against the
 * regex and then posts it with postField. On rs_code 1000 postField starts loadUserInfo, returns
 * the value as "result" with RESULT_OK and finishes. loadUserInfo fetches the user profile,
 * decrypts it, and stores it as JSON under "User" through SPUtil.
 */
package com.ixtetix.flashloan.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.DynamicFormBean;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DyInformationEdittextActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView titleView;
    private TextView rightTitleView;
    private EditText editText;
    /**
     * Supplies every label and rule this screen uses. initData and submit read it without a null
     * check, so the caller must pass the "key" extra.
     */
    DynamicFormBean.FieldsBean field;
    private InputMethodManager inputMethodManager;
    private int[] amountOptions = new int[]{1000, 3000, 5000, 10000, 20000, 30000, 50000};
    private int[] termOptions = new int[]{1, 3, 6, 12, 18, 24};
    String content;
    private Context context = this;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_information_edittext;
    }

    @Override
    public void initView() {
        Arrays.sort(amountOptions);
        Arrays.sort(termOptions);
        // The field must be read here because initData, which runs later, uses it to set the title
        // and hint.
        field = (DynamicFormBean.FieldsBean) getIntent().getSerializableExtra("key");
        content = getIntent().getStringExtra("content");
        backView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        rightTitleView = (TextView) findViewById(R.id.right_title_tv);
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setTextColor(getResources().getColor(R.color.font_important_color));
        editText = (EditText) findViewById(R.id.et);
        // The Done key on the soft keyboard saves exactly like the Save button.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager is fetched on resume. onClick and submit use it, which relies on onResume
        // having run before any click.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void bindListener() {
        backView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        rightTitleView.setText("保存");
        titleView.setText(field.getName());
        editText.setHint(field.getEmptymsg());
        // Prefills only a non-empty value; otherwise the hint from the field's empty message stays
        // visible.
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                // The keyboard is toggled shut before leaving, because onResume forced it open.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                finish();
                break;
            case R.id.right_title_tv:
                submit();
                break;
        }
    }

    private void submit() {
        // The keyboard is closed first so that a validation toast or the finish is not hidden
        // behind it.
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        }
        String key = field.getKey();
        String value = editText.getText().toString().trim();
        // Validation uses the field's own regex from the server, so rules differ per field and
        // fail with the field's own error text.
        if (!matchesRegex(field.getRegex(), value)) {
            showToast(field.getError());
            return;
        }
        postField(key, value);
    }

    /**
     * matches() requires the whole value to match, not a substring. With regex "\d{6}", "123456"
     * passes but "1234567" and "12345" fail.
     */
    public boolean matchesRegex(String regex, String value) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public void postField(final String key, final String value) {
        // The same sign recipe as elsewhere is used: seconds timestamp plus the sign key, hashed,
        // then 16 middle characters sent in the URL.
        long auth_tms = System.currentTimeMillis() / 1000;
        final String signKey = NetConstantParams.getSignKey(context);
        String sign_string = auth_tms + signKey;
        String auth_did = NetConstantParams.getDeviceId(context);
        String auth_uid = NetConstantParams.getUid(context);
        String auth_sign = "";
        try {
            auth_sign = MD5Util.md5(sign_string);
            auth_sign = auth_sign.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String path = NetConstantParams.UPDATE_INFO_URL
                + auth_sign
                + "&auth_tms=" + auth_tms
                + "&auth_did=" + auth_did
                + "&auth_uid=" + auth_uid;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", auth_uid);
        // The field is sent under its server key from the bean next to the uid, so one endpoint
        // serves every dynamic field.
        params.put(key, value);

        PostRequest<String> request = new PostRequest<String>(path, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                parseResponse((String) response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismiss();
            }

            public void parseResponse(String response) {
                LoadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    System.out.println("***********" + response);
                    int rs_code = json.optInt("rs_code");
                    String rs_msg = json.optString("rs_msg");
                    // On success the profile refresh is started, but the result is set and the
                    // screen finishes right away without waiting for it.
                    if (rs_code == 1000) {
                        loadUserInfo(auth_uid);
                        Intent intent = new Intent();
                        intent.putExtra("result", value);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("exception:", e.getMessage());
                }
            }
        });
        request.setParseJson(false);
        request.addEncryptedData(signKey, params);
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

    /**
     * Runs after a field is saved so the cached profile under "User" reflects the new value. No
     * loading dialog is shown for this request.
     */
    private void loadUserInfo(String auth_uid) {
        long auth_tms = System.currentTimeMillis() / 1000;
        final String signKey = NetConstantParams.getSignKey(context);
        String sign_string = auth_tms + signKey;
        String auth_did = NetConstantParams.getDeviceId(context);
        String auth_sign = "";
        try {
            auth_sign = MD5Util.md5(sign_string);
            auth_sign = auth_sign.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String path = NetConstantParams.USER_INFO_URL
                + auth_sign
                + "&auth_tms=" + auth_tms
                + "&auth_did=" + auth_did
                + "&auth_uid=" + auth_uid;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", "" + auth_uid);

        PostRequest<String> request = new PostRequest<String>(path, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                parseResponse((String) response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismiss();
            }

            public void parseResponse(String response) {
                LoadingDialog.dismiss();
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    int rs_code = json.optInt("rs_code");
                    if (rs_code == 1000) {
                        String jsonString = json.optString("details");
                        // "details" is decrypted with the same sign key that encrypted the
                        // request; a decrypt or parse failure is swallowed by the catch below.
                        jsonString = AESUtil.getInstance().decrypt(signKey, jsonString);
                        JSONObject json1 = new JSONObject(jsonString);
                        Gson gson = new Gson();
                        jsonString = gson.toJson(json1);
                        // The profile is re-serialized with Gson before it is stored under "User"
                        // with mode 2 through SPUtil.
                        SPUtil.putString(context, "User", jsonString, 2);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParseJson(false);
        request.addEncryptedData(signKey, params);
        VolleyManager.addRequest(request, null);
    }


}
