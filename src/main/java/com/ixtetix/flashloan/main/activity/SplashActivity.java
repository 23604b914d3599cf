/*
 * Runs the launch screen: it shows a splash image picked by package name, registers the device on
 * a first run or asks the server for the home-layout variant on later runs, and then routes to a
 * deep-link target, a cached full-screen ad or the main screen. onResume starts either
 * registerDevice or fetchAbTest plus a delayed navigateNext. navigateNext polls every 500 ms until
 * abTestDone is set, either by the fetchAbTest response or by its own fallback. Each server call
 * signs its URL the same way, with sixteen characters of an MD5 over the current second and the
 * sign key, and uses that key to encrypt request data or decrypt the details field. Fields such as
 * screenInfo, endTime and imageUrl are shared between the asynchronous fetchAd response and the
 * cache check in navigateNext.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.ComingEvent;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.PhoneUtil;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.utils.volley.GetRequest;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills in the BaseActivity hooks; the network and routing work does not start in those hooks but
 * in onResume.
 */
public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Read in initAppState with a default of true, so a fresh install takes the registration path;
     * it becomes false only on a later launch, after a registerDevice response with code 1000 has
     * written isFirstRun as false. Being public static, the value for the current launch is
     * readable from other classes.
     */
    public static boolean isFirstRun;

    /**
     * Used only as the display target that makes ImageLoader download and disk-cache the ad image,
     * so that a later launch can find the file in the disk cache.
     */
    private ImageView cacheImageView;

    /**
     * Shows the splash artwork chosen by package name in initAppState.
     */
    private ImageView adImageView;

    private ImageLoader imageLoader;
    /**
     * Memory and disk caching are both enabled, so the disk-cache lookup in navigateNext can find
     * images loaded through fetchAd; RGB_565 uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Decrypted ad JSON; filled from the fetchAd response, reloaded from the store in
     * navigateNext, and handed to AdPageActivity as jsonStr.
     */
    private String screenInfo;

    private String adUrl = "";
    private String imageUrl = "";
    private int adType = -1;
    private int adState = -1;
    /**
     * Ad expiry in seconds since the epoch, compared with the current second in navigateNext; with
     * the default 0, any cached ad counts as expired.
     */
    private int endTime = 0;
    /**
     * Becomes true once the home variant is known, either from the fetchAbTest response or from
     * the polling fallback in navigateNext; navigateNext does nothing else until then.
     */
    private boolean abTestDone = false;
    /**
     * Counts navigateNext calls made while abTestDone is false. It is never reset, so the fallback
     * fires after five waits in total for this activity instance.
     */
    private short waitCount = 0;

    private File imageFile;
    private Context context;
    /**
     * Created in initData and used for the 500 ms polling posts in navigateNext.
     */
    private Handler handler;

    private ComingEvent comingEvent;
    /**
     * did and key hold the values decrypted from a successful registerDevice response; both are
     * also written to store 1.
     */
    private int did;
    private String key;
    /**
     * Read from the launching intent with a default of 0; the value 1051 makes initAppState switch
     * indexFragment to 2.
     */
    private int pushMenu;
    /**
     * uploadPushToken sends whatever this static field holds at the time it is called, as
     * pushcode.
     */
    public static String pushToken = "PUSH_TOKEN_PLACEHOLDER";

    @Override
    public void initData() {
        super.initData();
        StatisticsUtil.onEvent("start", "");
        handler = new Handler();
        Intent intent = getIntent();
        // pushMenu is 0 when the launching intent has no such extra.
        pushMenu = intent.getIntExtra("pushMenu", 0);
    }

    @Override
    protected int getLayoutId() {
        Log.e("SDK_INT", "" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT > 19) {// SDK 19以上设置全屏
            // requestWindowFeature only takes effect before the content view is set, which is why
            // it runs here, while the layout id is being supplied.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {
        imageLoader = ImageLoader.getInstance();
        // Memory and disk caching both on; see displayOptions.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        cacheImageView = (ImageView) findViewById(R.id.iv_cache);
        adImageView = (ImageView) findViewById(R.id.iv_ad);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initAppState() {

        // context is this activity and is what every SPUtil call and request below uses. Storing
        // the instance on MyApplication lets other code reach it.
        context = this;
        MyApplication.getInstance().splashActivity = this;
        String pkgName = getPackageName();

        // Picks the splash artwork by exact package name; any package not listed falls back to the
        // default image, the same one the last named branch uses.
        if ("com.ixtetix.flashloankd".equals(pkgName))
            adImageView.setImageResource(R.mipmap.splash_iv_kd);
        else if ("com.ixtetix.flashloanzhdk".equals(pkgName))
            adImageView.setImageResource(R.mipmap.splash_iv_zhdk);
        else if ("com.ixtetix.flashloandkzj".equals(pkgName))
            adImageView.setImageResource(R.mipmap.splash_iv_dkzj);
        else if ("com.ixtetix.flashloanxyjq".equals(pkgName))
            adImageView.setImageResource(R.mipmap.splash_iv_xyjq);
        else if ("com.ixtetix.flashloanmsd".equals(pkgName))
            adImageView.setImageResource(R.mipmap.splash_iv_msd);
        else if ("com.ixtetix.flashloankxh".equals(pkgName))
            adImageView.setImageResource(R.mipmap.splash_iv_kxh);
        else if ("com.ixtetix.flashloanflb".equals(pkgName))
            adImageView.setImageResource(R.mipmap.splash_iv_flb);
        else if ("com.ixtetix.flashloansj".equals(pkgName))
            adImageView.setImageResource(R.mipmap.splash_iv_sj);
        else if ("com.ixtetix.flashloanyhyy".equals(pkgName))
            adImageView.setImageResource(R.mipmap.splash_iv_yhyy);
        else if ("com.xiao.zs".equals(pkgName))
            adImageView.setImageResource(R.mipmap.splash_iv);
        else
            adImageView.setImageResource(R.mipmap.splash_iv);

        // These writes run on every launch; indexFragment starts at 1 here and can be overridden
        // by the push check below or by a deep link in navigateNext.
        SPUtil.putInt(context, "user_status", 2, 2);
        SPUtil.putInt(context, "restart", 1, 3);
        SPUtil.putInt(context, "indexFragment", 1, 4);
        // Reads the same key and store (1) that registerDevice writes after a successful
        // registration.
        isFirstRun = SPUtil.getBoolean(context, "isFirstRun", true, 1);

        // When the app already has a task and this instance was started from the launcher with
        // ACTION_MAIN, it finishes instead of putting a second splash on top of the running task.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
        // Overrides the indexFragment value of 1 written a few lines above.
        if (pushMenu == 1051) {
            SPUtil.putInt(context, "indexFragment", 2, 4);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a first run, registerDevice's callbacks call navigateNext. Later runs start the
        // variant request and wait 1500 ms before navigateNext, which then polls until the variant
        // arrives or the fallback fires.
        if (isFirstRun) {
            Log.d("debug", "第一次运行");
            registerDevice();
        } else {
            Log.d("debug", "不是第一次运行");
            fetchAbTest();
            // Uses a new main-thread Handler rather than the field; the delay gives fetchAbTest
            // 1500 ms before navigateNext first checks abTestDone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateNext();
                }
            }, 1500);

        }
    }


    /**
     * 跳转下一步
     */
    private void navigateNext() {

        // While the variant is unknown, each call schedules a recheck in 500 ms. Tracing
        // waitCount: calls 1 to 5 each post a wait; in the fifth wait waitCount is 5, which is
        // greater than 4, so the fallback sets abTestDone and the sixth call proceeds. That is at
        // most 2.5 s of polling after the first call.
        if (!abTestDone) {
            waitCount++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waitCount > 4) {
                        // Fallback variant: the homeType saved by an earlier successful
                        // fetchAbTest, or "A" if none was ever saved.
                        MainActivity.homeType = SPUtil.getString(SplashActivity.this.context, "homeType", "A", 1);
                        abTestDone = true;
                    }
                    navigateNext();
                }
            }, 500);
            return;
        }
        // Deep-link routing reads the type and xd query parameters. Type "1", an unknown type or a
        // missing type leaves the intent without a component and falls through to the normal flow
        // below.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String type = uri.getQueryParameter("type");
            String param = uri.getQueryParameter("xd");

            Intent intent = new Intent();
            if (!"1".equals(type)) {
                if ("2".equals(type)) {
                    // Type 2 opens a partner detail page whose id is xd parsed as an int, and logs
                    // the event with xd appended.
                    StatisticsUtil.onEvent("detail_page", "短信链接_" + param);
                    intent.setClass(this, PartnerDetailsActivity.class);
                    intent.putExtra("id", Integer.parseInt(param));
                } else if ("3".equals(type)) {
                    // Types 3 and 4 open MainActivity and preselect indexFragment 2 or 5 through
                    // the store that MainActivity is launched with.
                    intent.setClass(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SPUtil.putInt(context, "indexFragment", 2, 4);
                } else if ("4".equals(type)) {
                    intent.setClass(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SPUtil.putInt(context, "indexFragment", 5, 4);
                }
                // The component is set only when one of the branches above called setClass, so
                // this check is what separates handled types from the rest.
                if (intent.getComponent() != null) {
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        }

        // A uid of "0" means no stored user; see the check below.
        String uid = NetConstantParams.getUid(this);

        // 请求广告页
        fetchAd();

        // fetchAd is asynchronous, so these reads see the ad info that an earlier response saved,
        // with the current field values used as defaults.
        endTime = SPUtil.getInt(context, "endTime", endTime, 1);
        screenInfo = SPUtil.getString(context, "screeninfo", screenInfo, 1);
        imageUrl = SPUtil.getString(context, "img", imageUrl, 1);
        long currentTime = System.currentTimeMillis() / 1000;
        imageFile = imageLoader.getDiskCache().get(imageUrl);

        // Example: img points to a file already in the disk cache, endTime is 1000 and the current
        // second is 999, and screeninfo is non-empty, so the ad page opens. At second 1001, or
        // with an empty screeninfo, the login/main branch runs instead.
        if (imageFile.exists()
                && currentTime <= endTime
                && !TextUtils.isEmpty(screenInfo)) {
            Intent intent = new Intent(SplashActivity.this, AdPageActivity.class);
            intent.putExtra("jsonStr", screenInfo);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
            finish();
        } else {
            // 判断有无uid
            Log.e("uid-did", uid);
            // A stored uid with network available refreshes the user through loginWithUid, which
            // then opens MainActivity. Without network or without a uid, MainActivity opens
            // directly.
            if (!uid.equals("0")) {
                if (NetWorkUtils.isNetworkAvailable()) {
                    loginWithUid(uid);
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
            } else {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }
    }

    long requestTime = 0;
    long responseTime = 0;

    /**
     * 根据uid登录
     */
    private void loginWithUid(String uid) {
        // Signature: MD5 of the current second concatenated with the sign key, keeping characters
        // 8 to 23 (sixteen characters). If hashing throws, signValue stays empty and the URL
        // carries an empty signature.
        long tms = System.currentTimeMillis() / 1000;
        final String signKey = NetConstantParams.getSignKey(this);
        String resolve = tms + signKey;
        String did = NetConstantParams.getDeviceIdOrDefault(this);
        String signValue = "";

        try {
            signValue = MD5Util.md5(resolve).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // The base URL is followed directly by the signature, then by the timestamp, device id and
        // uid as query parameters.
        String url = NetConstantParams.userInfoUrl
                + signValue + "&auth_tms=" + tms
                + "&auth_did=" + did + "&auth_uid=" + uid;

        Map<String, Object> params = new HashMap<>();
        params.put("uid", "" + uid);
        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object o) {
                parseResponse((String) o);
            }

            @Override
            public void onError(VolleyError error) {
                Log.e(TAG, error.toString());
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }

            // Every response that parses ends in MainActivity. A code of 1000 first refreshes the
            // stored user, and 9022 first wipes store 2.
            public void parseResponse(String response) {
                responseTime = System.currentTimeMillis();
                try {
                    JSONObject obj = new JSONObject(response);

                    int code = obj.optInt("rs_code");
                    obj.optString("rs_msg");
                    if (code == 1000) {
                        String data = obj.optString("details");

                        // details is encrypted with the same signKey that signed the request, so
                        // both must come from the same getSignKey call.
                        String detailsJson = AESUtil.getInstance().decrypt(signKey, data);
                        JSONObject jsonObject = new JSONObject(detailsJson);
                        Log.e(TAG + "---", "login success");

                        Gson gson = new Gson();
                        // The decrypted user object is serialised with Gson and kept in store 2 as
                        // User, next to its matching_xd value (0 if absent).
                        String userJson = gson.toJson(jsonObject);

                        SPUtil.putString(context, "User", userJson, 2);
                        SPUtil.putInt(context, "matching_xd", jsonObject.optInt("matching_xd"), 2);
                    } else if (code == 9022) {
                        // Clears everything in store 2, which holds the user data written on code
                        // 1000.
                        SPUtil.clear(context, 2);
                    }

                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The body comes back as a raw string for parseResponse, and the uid map is passed with
        // signKey to addEncryptedData.
        request.setParseJson(false);
        request.addEncryptedData(signKey, params);
        // requestTime and responseTime are wall-clock milliseconds taken just before sending and
        // on receiving a response.
        requestTime = System.currentTimeMillis();
        VolleyManager.addRequest(request, null);
    }

    /**
     * 注册设备接口
     */
    private void registerDevice() {
        // Offline: navigation goes on without registering, and isFirstRun stays true, so the next
        // launch tries registration again.
        if (!NetWorkUtils.isNetworkAvailable()) {
            navigateNext();
        } else {
            long tms = System.currentTimeMillis() / 1000;
            String signKey = NetConstantParams.getSignKey(context);
            String did = NetConstantParams.getDeviceIdOrDefault(context);
            String resolve = tms + signKey;
            String signValue = "";
            try {
                signValue = MD5Util.md5(resolve).substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = NetConstantParams.registerDeviceUrl
                    + signValue + "&auth_tms=" + tms
                    + "&auth_did=" + did;

            // When no IMEI is available, a substitute is built from a random five-digit number
            // (10000 to 99999) followed by the current second. For example, 52341 followed by the
            // current second's digits.
            String imei = PhoneUtil.getImei(context);
            if (TextUtils.isEmpty(imei)) {
                imei = "" + ((int) (Math.random() * 90000.0 + 10000.0)) + System.currentTimeMillis() / 1000;
            }
            String app_v = "";
            try {
                // app_v is the integer versionCode as a string, or empty if the package lookup
                // fails.
                app_v = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Map<String, Object> params = new HashMap<>();
            params.put("app_v", app_v);
            // Each listed package appends its own suffix to imei, and unlisted packages append
            // "10". For example, imei "12345" on a package with suffix "4" is sent as "123454",
            // and the base package sends it unchanged.
            switch (getPackageName()) {
                case "com.ixtetix.flashloan":
                    params.put("imei", imei);
                    break;

                case "com.ixtetix.flashloankd":
                    params.put("imei", imei + "4");
                    break;
                case "com.ixtetix.flashloandkzj":
                    params.put("imei", imei + "5");
                    break;
                case "com.ixtetix.flashloanzhdk":
                    params.put("imei", imei + "6");
                    break;
                case "com.ixtetix.flashloanxyjq":
                    params.put("imei", imei + "7");
                    break;
                case "com.ixtetix.flashloanmsd":
                    params.put("imei", imei + "8");
                    break;
                case "com.ixtetix.flashloansj":
                    params.put("imei", imei + "11");
                    break;
                case "com.ixtetix.flashloanyhyy":
                    params.put("imei", imei + "12");
                    break;
                case "com.ixtetix.flashloanpre":
                    params.put("imei", imei + "1");
                    break;
                case "com.ixtetix.flashloanhdk":
                    params.put("imei", imei + "2");
                    break;
                case "com.ixtetix.flashloanljq":
                    params.put("imei", imei + "3");
                    break;
                default:
                    params.put("imei", imei + "10");
                    break;
            }
            params.put("name", Build.MODEL);
            params.put("os_type", "1");
            params.put("system_v", Build.VERSION.RELEASE);

            // obj is built from params before data is added, so the encrypted string covers app_v,
            // imei, name, os_type and system_v. params, now also holding data, is then passed to
            // addEncryptedData as well.
            JSONObject obj = new JSONObject(params);
            System.out.println("json==" + obj.toString());
            String data = "";
            try {
                data = AESUtil.getInstance().encrypt(signKey, obj.toString());
                System.out.println("data===" + data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("data", data);
            PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
                @Override
                public void onSuccess(Object o) {
                    parseResponse((String) o);
                }

                @Override
                public void onError(VolleyError error) {
                    // A failed registration still moves on through navigateNext, leaving
                    // isFirstRun true for the next launch.
                    LoadingDialog.dismiss();
                    Log.d("注册设备错误！", error.toString());
                    navigateNext();
                }

                public void parseResponse(String response) {
                    LoadingDialog.dismiss();
                    System.out.println("设备注册结果返回＝＝＝＝＝＝＝＝＝" + response);
                    try {
                        JSONObject obj = new JSONObject(response);

                        int code = obj.optInt("rs_code");
                        // Only code 1000 marks the device as registered. did and key are stored
                        // only if details is non-empty and decrypts to JSON; otherwise isFirstRun
                        // is still cleared.
                        if (code == 1000) {
                            SPUtil.putBoolean(context, "isFirstRun", false, 1);
                            String details = obj.optString("details");
                            if (!details.isEmpty()) {
                                try {
                                    String detailsJson = AESUtil.getInstance().decrypt(signKey, details);
                                    JSONObject jsonObject = new JSONObject(detailsJson);

                                    // optInt returns 0 when the decrypted JSON has no did.
                                    SplashActivity.this.did = jsonObject.optInt("did");
                                    key = jsonObject.optString("key");
                                    SPUtil.putInt(context, "did", SplashActivity.this.did, 1);
                                    SPUtil.putString(context, "key", key, 1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The variant request is started here, and navigateNext follows at
                            // once, so navigateNext polls until this response sets abTestDone or
                            // five waits pass.
                            fetchAbTest();

                        } else if (code == 10012) {
                            // Code 10012 shows a long toast, and navigation still continues below.
                            Toast.makeText(context, "设备注册失败，请卸载重置！", Toast.LENGTH_LONG).show();
                        }
                        navigateNext();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            request.addEncryptedData(signKey, params);
            request.setParseJson(false);
            VolleyManager.addRequest(request, null);
        }
    }

    /**
     * 广告页数据
     */
    private void fetchAd() {
        // Same signing scheme as loginWithUid; this request is a plain GET with no body.
        long tms = System.currentTimeMillis() / 1000;
        String signKey = NetConstantParams.getSignKey(context);
        String did = NetConstantParams.getDeviceIdOrDefault(context);

        String resolve = tms + signKey;
        String signValue = "";
        try {
            signValue = MD5Util.md5(resolve).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.activityScreenUrl
                + signValue + "&auth_tms=" + tms
                + "&auth_did=" + did;

        GetRequest<String> request = new GetRequest<>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object o) {
                parseResponse((String) o);
            }

            @Override
            public void onError(VolleyError error) {
                // A failure only shows a toast; navigation is not affected, because navigateNext
                // does not wait for this request.
                LoadingDialog.dismiss();
                Log.e("getADPost ", error.toString());
                showToast("很抱歉，没有找到网络！");
            }

            public void parseResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    int code = obj.optInt("rs_code");
                    String msg = obj.optString("rs_msg");
                    String details = obj.optString("details");

                    // Only code 1000 with non-empty details updates the ad state; any other code
                    // shows rs_msg as a toast.
                    if (code == 1000) {
                        if (!TextUtils.isEmpty(details)) {
                            screenInfo = AESUtil.getInstance().decrypt(signKey, details);
                            Log.e("success广告＝＝", screenInfo);

                            JSONObject json = new JSONObject(screenInfo);
                            adUrl = json.optString("url");
                            imageUrl = json.optString("img");
                            adType = json.optInt("type");
                            adState = json.optInt("state");
                            // time is the expiry second that navigateNext compares with the
                            // current time on a later launch.
                            endTime = json.optInt("time");

                            // The image is downloaded, through the hidden target view, only when
                            // it is not already in the disk cache, so repeated launches do not
                            // fetch it again.
                            if (!TextUtils.isEmpty(imageUrl)) {
                                imageFile = imageLoader.getDiskCache().get(imageUrl);
                                if (!imageFile.exists()) {
                                    imageLoader.displayImage(imageUrl, cacheImageView, displayOptions);
                                }
                            }
                            // Saved with the same keys and store (1) that navigateNext reads.
                            SPUtil.putString(context, "screeninfo", screenInfo, 1);
                            SPUtil.putInt(context, "endTime", endTime, 1);
                            SPUtil.putString(context, "img", imageUrl, 1);

                            Gson gson = new Gson();
                            // The activity field of the ad JSON is parsed into comingEvent.
                            comingEvent = gson.fromJson(json.optString("activity"), ComingEvent.class);
                        }
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        request.setParseJson(false);
        VolleyManager.addRequest(request, null);
    }

    /**
     * Static, so it can run without this activity; the caller's context supplies the package name
     * and preferences.
     */
    public static void uploadPushToken(Context context) {

        Log.e("上传的token", pushToken);
        String signKey = NetConstantParams.getSignKey(context);
        long tms = System.currentTimeMillis() / 1000;

        String resolve = tms + signKey;


        SharedPreferences pref;
        String pkgName = context.getPackageName();
        // The preferences file is picked by package name, and any unlisted package uses the same
        // file as the base package.
        if ("com.ixtetix.flashloan".equals(pkgName)) {
            pref = context.getSharedPreferences("ShanDai", Context.MODE_PRIVATE);
        } else if ("com.ixtetix.flashloanhdk".equals(pkgName)) {
            pref = context.getSharedPreferences("ShanDaiHDK", Context.MODE_PRIVATE);
        } else if ("com.ixtetix.flashloanljq".equals(pkgName)) {
            pref = context.getSharedPreferences("ShanDaiLJQ", Context.MODE_PRIVATE);
        } else if ("com.ixtetix.flashloanpre".equals(pkgName)) {
            pref = context.getSharedPreferences("ShanDaiPre", Context.MODE_PRIVATE);
        } else {
            pref = context.getSharedPreferences("ShanDai", Context.MODE_PRIVATE);
        }


        System.out.println("===========" + pref.getInt("did", 0));
        String signValue = "";
        try {
            signValue = MD5Util.md5(resolve).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // auth_did is the did stored in that file, or 0 if registration never stored one.
        String url = NetConstantParams.upPushCodeUrl
                + signValue + "&auth_tms=" + tms
                + "&auth_did=" + pref.getInt("did", 0);

        System.out.println("uploading_token_url==" + url);

        Map<String, Object> params = new HashMap<>();
        params.put("pushcode", pushToken);
        params.put("is_enterprise", "0");
        // edition is "0" for the base package, "1" for the pre package and "3" for every other
        // package.
        if ("com.ixtetix.flashloan".equals(pkgName)) {
            params.put("edition", "0");
        } else if ("com.ixtetix.flashloanpre".equals(pkgName)) {
            params.put("edition", "1");
        } else {
            params.put("edition", "3");
        }

        PostRequest<String> request = new PostRequest<>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object o) {
                parseResponse((String) o);
            }

            @Override
            public void onError(VolleyError error) {
                Log.e("MainActivity====", error.toString());
            }

            // The server reply is only printed; nothing is stored and no retry happens.
            public void parseResponse(String response) {
                System.out.println("上传token返回结果＝＝＝＝" + response);
            }
        });


        request.addEncryptedData(signKey, params);
        request.setParseJson(false);
        VolleyManager.addRequest(request, null);
    }


    /**
     * 首页界面请求
     */
    private void fetchAbTest() {
        // Same signing scheme as fetchAd; the result decides the home variant that navigateNext
        // waits for.
        long tms = System.currentTimeMillis() / 1000;
        String signKey = NetConstantParams.getSignKey(context);
        String did = NetConstantParams.getDeviceIdOrDefault(context);

        String resolve = tms + signKey;
        String signValue = "";
        try {
            signValue = MD5Util.md5(resolve).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = NetConstantParams.versionTestUrl
                + signValue + "&auth_tms=" + tms
                + "&auth_did=" + did;

        GetRequest<String> request = new GetRequest<>(url, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object o) {
                parseResponse((String) o);
            }

            @Override
            public void onError(VolleyError error) {
                // On failure abTestDone stays false, so navigateNext falls back to the stored
                // homeType after its polling limit.
                LoadingDialog.dismiss();
                Log.e("getABTest ", error.toString());
                showToast("很抱歉，没有找到网络！");
            }

            public void parseResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    int code = obj.optInt("rs_code");
                    String msg = obj.optString("rs_msg");
                    String details = obj.optString("details");

                    // A code of 1000 with non-empty details sets the variant from index, releases
                    // navigateNext and stores the value for the fallback on later launches. Any
                    // other code shows rs_msg.
                    if (code == 1000) {
                        if (!TextUtils.isEmpty(details)) {
                            String detailJson = AESUtil.getInstance().decrypt(signKey, details);
                            JSONObject jsonObject = new JSONObject(detailJson);
                            MainActivity.homeType = jsonObject.optString("index");
                            abTestDone = true;
                            SPUtil.putString(context, "homeType", MainActivity.homeType, 1);
                        }
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        request.setParseJson(false);
        VolleyManager.addRequest(request, null);
    }
}
