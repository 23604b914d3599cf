/*
 * Lets the user edit a landline number as separate area-code and local-number fields, prefilled
 * from an "area-number" string passed in the intent. The Save title button and the keyboard's Done
 * action both run submit. submit validates both lengths. By default it hands "area-number" back to
 * the caller as the "result" extra. When the intent's "from" is 1, postField first sends the value
 * under "company_tel" to the signed update endpoint, and it returns the same extra only after the
 * server answers with rs_code 1000.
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
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyTelEdittextActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView titleView;
    private TextView rightTitleView;
    private InputMethodManager inputMethodManager;
    private EditText areaCodeEdit;
    private EditText telCodeEdit;
    private String content;
    private Context context = this;
    /**
     * Intent extra "from", 0 when absent; only the value 1 makes submit save to the server before
     * returning.
     */
    private int from;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_tel_edittext;
    }

    @Override
    public void initView() {
        from = getIntent().getIntExtra("from", 0);
        Log.e("from=",""+ from);
        backView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        rightTitleView = (TextView) findViewById(R.id.right_title_tv);
        rightTitleView.setVisibility(View.VISIBLE);
        titleView.setText(getIntent().getStringExtra(""));
        content = getIntent().getStringExtra("content");
        Log.e("content",""+ content);
        areaCodeEdit = (EditText) findViewById(R.id.area_code_et);
        telCodeEdit = (EditText) findViewById(R.id.tel_code_et);
        // An input of "010-12345678" splits into "010" and "12345678"; an input of "010" yields
        // one part, so both fields stay blank. Only the first two parts are used.
        if (!TextUtils.isEmpty(content) && content.split("-").length > 1) {
            areaCodeEdit.setText(content.split("-")[0]);
            telCodeEdit.setText(content.split("-")[1]);
        }
        // Pressing Done on the number field saves exactly like the Save button; other IME actions
        // fall through to default handling.
        telCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
        // Runs on every resume, so the keyboard is forced open each time the screen returns to the
        // foreground.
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.right_title_tv:
                submit();
                break;
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure with a toast. The area code is
     * checked untrimmed, the number trimmed. For example, "0755" (4) with "1234567" (7) passes,
     * while "07" fails the 3-or-4 rule.
     */
    private void submit() {
        Intent intent = new Intent();
        String code = areaCodeEdit.getText().toString();
        String tel = telCodeEdit.getText().toString().trim();
        int length = code.length();
        int length1 = tel.length();
        if (code.equals("")) {
            Toast.makeText(this, "区号不能为空！", Toast.LENGTH_LONG).show();
            return;
        } else if (length != 3 && length != 4) {
            Toast.makeText(this, "请输入3或4位的区号！", Toast.LENGTH_LONG).show();
            return;
        } else if (tel.equals("")) {
            Toast.makeText(this, "电话号码不能为空！", Toast.LENGTH_LONG).show();
            return;
        } else if (length1 < 7 || length1 > 10) {
            Toast.makeText(this, "请输入7到10位的电话号码！", Toast.LENGTH_LONG).show();
            return;
        }
        else if(from == 1){
            postField("company_tel",code+"-"+tel);
            return;
        }
        // The caller receives the same "area-number" form that initView parses, such as
        // "0755-1234567".
        intent.putExtra("result", code+"-"+tel);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Toggles the keyboard again so that the one forced open in onResume is closed as the
        // screen goes away.
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /****
     * 提交个人字段
     */
    public void postField(final String key, final String value) {
        // The sign is built from the current time in seconds plus the stored sign key, and the
        // same timestamp goes into the URL.
        long auth_tms = System.currentTimeMillis() / 1000;
        final String signKey = NetConstantParams.getSignKey(context);
        String sign_string = auth_tms + signKey;
        String auth_did = NetConstantParams.getDeviceId(context);
        String auth_uid = NetConstantParams.getUid(context);
        String auth_sign = "";
        try {
            auth_sign = MD5Util.md5(sign_string);
            // Keeps characters 8 through 23 of the digest string, 16 characters. If hashing
            // throws, auth_sign stays empty and the request is still sent.
            auth_sign = auth_sign.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The sign is appended directly after the base URL, so UPDATE_INFO_URL must end where the
        // sign value belongs.
        String path = NetConstantParams.UPDATE_INFO_URL
                + auth_sign
                + "&auth_tms=" + auth_tms
                + "&auth_did=" + auth_did
                + "&auth_uid=" + auth_uid;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", auth_uid);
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
                    int rs_code = json.optInt("rs_code");
                    String rs_msg = json.optString("rs_msg");
                    // Only rs_code 1000 counts as saved; any other code shows the server's rs_msg
                    // and keeps the screen open for another try.
                    if (rs_code != 1000) {
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", value);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.setParseJson(false);
        // The body is encrypted with the same signKey used for the URL sign. The loading dialog
        // shown next is dismissed in both onSuccess and onError.
        request.addEncryptedData(signKey, params);
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

}
