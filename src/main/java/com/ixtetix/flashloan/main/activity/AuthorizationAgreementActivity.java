/*
 * Asks the user to accept a lending institution's authorization agreement and then routes the loan
 * application. initBase copies the institution details and routing flags from the launching Intent
 * into fields, and initData loads the institution image and builds the prompt texts. onClick uses
 * those fields: when the agreement box is checked and "which_form" is positive, the user status
 * picks a native form screen. Otherwise requestH5Apply posts a signed request with an encrypted
 * body and, on success, opens the web application page at the URL the server returns. Tapping the
 * agreement title opens its URL in a web view.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.CommonWebviewUtilActivity;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthorizationAgreementActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AuthorizationAgreementActivity.class.getSimpleName();

    TextView promptText; //提示
    Button agreeButton;
    TextView protocolText;  //协议标题
    CheckBox protocolCheckBox;  //是否同意协议

    //imgloader加载图片
    ImageLoader imageLoader;
    DisplayImageOptions imageOptions ;

    //获取Intent传递过来的数据
    String protocolUrl; //协议页面的url
    String imageUrl; //图片的url
    String institutionName; //机构名字
    int whichForm;  //决定跳转到哪个表单
    int xdId;   //小贷ID
    int isH5;   //是否是H5表单
    int makeOrder;  //是否自动下单
    int authenBook;
    int linkmanBook;
    int deviceBook;
    private Context context = this;

    //标题
    private TextView titleText;
    //返回
    private ImageView backIcon;

    private int userStatus; // 用户状态 1:新用户,2:多次申请用户,3:非正常申请用户

    private ImageView image;

    private String h5Url;

    private int resultId;


    @Override
    public void initBase() {
        super.initBase();

        protocolUrl = getIntent().getStringExtra("agree");
        imageUrl = getIntent().getStringExtra("img");
        institutionName = getIntent().getStringExtra("institutionName");
        // Every integer extra defaults to -1 when absent; -1 fails the whichForm > 0 test in
        // onClick, so a missing "which_form" leads to the web application path.
        whichForm = getIntent().getIntExtra("which_form", -1);
        xdId = getIntent().getIntExtra("xd_id", -1);
        isH5 = getIntent().getIntExtra("is_h5", -1);
        makeOrder = getIntent().getIntExtra("make_order", -1);
        authenBook = getIntent().getIntExtra("authen_book", -1);
        linkmanBook = getIntent().getIntExtra("linkman_book", -1);
        deviceBook = getIntent().getIntExtra("device_book", -1);
        // onClick matches only 1 and 2; -1 or any other value takes the default-form branch.
        userStatus = getIntent().getIntExtra("userstatus", -1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_authorization_agreement;
    }

    @Override
    public void initViews() {

        backIcon = (ImageView) findViewById(R.id.title_back_iv);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("授权登录");
        promptText = (TextView) findViewById(R.id.tv_prompt);
        protocolText = (TextView) findViewById(R.id.tv_protocol);
        image = (ImageView) findViewById(R.id.iv_img);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        protocolCheckBox = (CheckBox) findViewById(R.id.cb_protocol);
    }

    @Override
    public void initListeners() {
        backIcon.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        protocolText.setOnClickListener(this);
    }

    @Override
    public void initData() {

        imageLoader = ImageLoader.getInstance();

        // The error icon is shown while loading, for an empty URI and on failure; images are
        // cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
        // instead of 4.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.icon_error)
                .showImageOnFail(R.mipmap.icon_error)
                .showImageOnLoading(R.mipmap.icon_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(imageUrl, image, imageOptions);
        // Both labels use plain string concatenation, so a missing institution name appears as the
        // text "null".
        promptText.setText(institutionName + "申请获取您的以下信息");
        protocolText.setText(institutionName + "授权协议");
        // setFlags replaces all of the paint's existing flags, which is why anti-aliasing is
        // switched on again on the next line.
        protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线;
        protocolText.getPaint().setAntiAlias(true);//抗锯齿
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                // The checkbox is read only at click time; when it is unchecked, a toast names the
                // agreement title and nothing else happens.
                if (protocolCheckBox.isChecked()) {
                    if (whichForm > 0) {
                        //授权登录
                        if (userStatus == 1) {
                            //全新用户提交 降级填表
                            LoadingDialog.dismiss();
                            // New users go to the loan info screen; the other two branches both
                            // open DynamicFormActivity and differ only in the "ident" extra,
                            // "fast_info" for repeat applicants and "default_info" otherwise.
                            Intent intent = new Intent(this, LoanInfoFillActivity.class);
                            intent.putExtra("xd_id", xdId);
                            intent.putExtra("authen_book", authenBook);
                            intent.putExtra("institutionName", institutionName);
                            intent.putExtra("is_h5", isH5);
                            intent.putExtra("make_order", makeOrder);
                            startActivity(intent);
                        } else if (userStatus == 2) {
                            //多次申请用户  快速填表通道
                            Intent intent = new Intent(this, DynamicFormActivity.class);
                            intent.putExtra("xd_id", xdId);
                            intent.putExtra("authen_book", authenBook);
                            intent.putExtra("institutionName", institutionName);
                            intent.putExtra("is_h5", isH5);
                            intent.putExtra("make_order", makeOrder);
                            intent.putExtra("ident", "fast_info");
                            startActivity(intent);
                        } else {
                            //非正常用户 原样去填表
                            Intent intent = new Intent(this, DynamicFormActivity.class);
                            intent.putExtra("xd_id", xdId);
                            intent.putExtra("authen_book", authenBook);
                            intent.putExtra("institutionName", institutionName);
                            intent.putExtra("is_h5", isH5);
                            intent.putExtra("make_order", makeOrder);
                            intent.putExtra("ident", "default_info");
                            startActivity(intent);
                        }
                        // Each of the three form branches closes this screen right after starting
                        // the next one, so back navigation skips the agreement.
                        finish();
                    } else {
                        //授权
                        requestH5Apply();
                    }

                } else {
                    showToast("请同意" + protocolText.getText());
                }
                break;
            case R.id.tv_protocol:
                // Opens the agreement with an empty title; protocolUrl is the "agree" extra as
                // received.
                Intent intent = new Intent(this, CommonWebviewUtilActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", protocolUrl);
                startActivity(intent);
                break;
            case R.id.title_back_iv:
                finish();
                break;
        }
    }

    private void requestH5Apply() {
        // The same whole-seconds value is hashed into the signature and sent as auth_tms, so both
        // must come from this one variable.
        long tms = System.currentTimeMillis() / 1000;//秒
        final String sign_key = NetConstantParams.getSignKey(context);
        String sign = tms + sign_key;
        String did = NetConstantParams.getDeviceIdOrDefault(context);
        String auth_sign = "";
        final String uid = NetConstantParams.getUid(this);
        try {
            // The signature is the 16 characters at positions 8 to 23 of the MD5 string of the
            // timestamp followed by the sign key; for example, tms 100 with key k hashes "100k".
            // If hashing throws, auth_sign stays "" and the request is still sent.
            auth_sign = MD5Util.md5(sign).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // auth_sign is appended straight after h5ApplyUrl, and the timestamp, device ID and uid
        // follow as auth_tms, auth_did and auth_uid.
        String url = NetConstantParams.h5ApplyUrl + auth_sign + "&auth_tms=" + tms + "&auth_did=" + did + "&auth_uid=" + uid;

        // The body holds uid and xd_id as a string, and is handed to addEncryptedData together
        // with the sign key below.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", NetConstantParams.getUid(this));
        params.put("xd_id", xdId + "");

        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to String and parsed by hand in handleResponse.
                String s = (String) result;
                handleResponse(s);
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure closes the loading dialog that was shown before sending and
                // shows a no-network toast.
                LoadingDialog.dismiss();
                Log.e("h5ApplyLoanPost ", error.toString());
                showToast("很抱歉，没有找到网络！");
            }

            public void handleResponse(String s) {
                System.out.println("H5==========" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int rs_code = jsonObject.optInt("rs_code");
                    String rs_msg = jsonObject.optString("rs_msg");
                    String details = jsonObject.optString("details");
                    // rs_code 1000 marks success; only then is details decrypted with the same
                    // sign key used for the request, and its url and id are read.
                    if (rs_code == 1000) {
                        AESUtil aes = AESUtil.getInstance();
                        String dest = aes.decrypt(sign_key, details);
                        Log.e("H5***********", dest);
                        jsonObject = new JSONObject(dest);
                        h5Url = jsonObject.optString("url");
                        resultId = jsonObject.optInt("id");
                        Log.e("url", h5Url);
                        Log.e("url", "************");
                        LoadingDialog.dismiss();
                        // The web page receives the institution name as its title, plus uid,
                        // xd_id, the returned url and make_order; this screen then finishes.
                        Intent intent = new Intent(context, H5ApplyActivity.class);
                        intent.putExtra("title", institutionName);
                        intent.putExtra("uid", uid);
                        intent.putExtra("xd_id", xdId);
                        intent.putExtra("url", h5Url);
                        intent.putExtra("make_order", makeOrder);
                        startActivity(intent);
                        finish();
                    } else {
                        // Any other code shows the server's rs_msg as a long toast and leaves the
                        // user on this screen.
                        LoadingDialog.dismiss();
                        Toast.makeText(context, rs_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Bad JSON or a failed decryption lands here; the dialog is closed, but no
                    // message is shown.
                    LoadingDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
        request.setParseJson(false);
        request.addEncryptedData(sign_key, params);
        // The dialog shown here is closed by each path in the listener: error, a code other than
        // 1000, success, and exception.
        LoadingDialog.show(context, false);
        VolleyManager.addRequest(request, null);
    }

}
