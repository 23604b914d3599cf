/*
 * Singleton entry point of the SDK. init must run first: it stores the Context statically, reads
 * the app identity and the gfdconfig.properties asset, starts the TongDun agent, and sets up the
 * OSS client and Volley. show routes the user. A cached token opens the home screen directly. A
 * mobile number starts a chain of two requests (fetch the AES key and channel fields, then check
 * the mobile), which ends on the home screen or on an H5 login or registration page. Session,
 * keys, location state and config live in static fields shared by the static helpers and the
 * single instance.
 */
package com.galsanex.gfdagent.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import cn.tongdun.android.shell.gfd.FMAgent;
import cn.tongdun.android.shell.gfd.exception.FMException;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galsanex.gfd_sdk.R;
import com.galsanex.gfdagent.sdk.activity.GFDCordovaCommonActivity;
import com.galsanex.gfdagent.sdk.activity.GFDHomeActivity;
import com.galsanex.gfdagent.sdk.model.LoginUserInfo;
import com.galsanex.gfdagent.sdk.net.CustomStringRequest;
import com.galsanex.gfdagent.sdk.net.RespError;
import com.galsanex.gfdagent.volley.net.RespListener;
import com.galsanex.gfdagent.volley.net.VolleyUtil;
import com.galsanex.treefinancetools.AESHelper;
import com.galsanex.treefinancetools.AndroidUtil;
import com.galsanex.treefinancetools.DialogHelper;
import com.galsanex.treefinancetools.FileUtils;
import com.galsanex.treefinancetools.LogUtil;
import com.galsanex.treefinancetools.PreferenceUtils;
import com.galsanex.treefinancetools.RSAHelper;
import com.galsanex.treefinancetools.StringUtils;
import com.galsanex.treefinancetools.TimeUtils;
import com.galsanex.treefinancetools.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 *
 */
public class GFDAgent {

    /**
     * Read at init; getSHA1 reads it again whenever it is blank.
     */
    private static String SHA1;// 签名证书的SHA1指纹
    /**
     * Created lazily by getInstance, so every caller shares one object and its per-instance
     * fields.
     */
    private static GFDAgent gfdTools = null;
    /**
     * Current session shared by all callers; show treats it as logged in only when its token is
     * non-blank, and null means no session.
     */
    private static LoginUserInfo loginUserInfo;

    /**
     * Only assigned through setCurrentActivity.
     */
    private Activity currentActivity;

    /**
     * Outcome of the latest location callback: true for GPS, network or offline fixes, false for
     * every error or other type; also saved under location_success.
     */
    public static boolean mLocationScu = false;

    /**
     * Parsed from tab_number in gfdconfig.properties during init.
     */
    public static int tabNumber;

    /**
     * Value of sdk_version from gfdconfig.properties, or null when that key is absent.
     */
    public static String SDK_VERSION;//SDK版本

    /**
     * Read at init; getAppId reads it again whenever it is blank.
     */
    private static String APP_ID;// appId

    /**
     * Read by AndroidUtil.getAppKey at init and used as the key by the one-argument
     * rsaEncryptData.
     */
    private static String publicKeyStr;//rsa的公钥

    /**
     * Base64 text taken from the key field of the /app/enc/aes response; aesEncryptData decodes it
     * with NO_WRAP before use.
     */
    public static String AES_KEY;//aes的秘钥

    /**
     * Taken from the seq field of the same response; useAes needs this and AES_KEY both non-blank.
     */
    public static String ENC_AES;//aes加密

    /**
     * Empty until the AES-key response fills it, and stays empty when that response lacks
     * channelCode.
     */
    public static String CHANNEL_CODE = "";//渠道code

    public static String CHANNEL_NAME = "";//渠道name

    private static String APP_NAME;// app 名字

    /**
     * Version name; also one field of the text that buildUserInfo writes into image EXIF.
     */
    private static String APP_VERSION;// app 版本号

    /**
     * Passed to the OSS service as its global default host id in initOSS.
     */
    public static final String ENDPOINT = "oss-cn-hangzhou.aliyuncs.com";//阿里云OSS服务端点

    /**
     * Obtained when the class loads but given a context, host and client settings only when
     * initOSS runs during init.
     */
    public static OSSService ossService = OSSServiceProvider.getService();//阿里云OSS服务

    /**
     * Starts at the production value; testingEnvi and productionEnvi switch it.
     */
    public static String BUCKETNAME = "gongfu2";//Bucket名字

    public static final String MOBILE_KEY_STR = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCA8ymOromuM/Vouztfe8FFZmzczFJXT/ExtmwGWqeoO5Ci6/BFcJS5cS6BNjcxjWAp6l0L5Alr9yQOiyvS2w3+ZaXl+Wb5MfGblT2DgbdOtouX2jdAFTAAIF62XiBCyA/MCOURaL4vdcFlgi2pd+X9Da4zKDh23nWQ9ozuh0DfNQIDAQAB";//移动端rsa公钥

    /**
     * Created by initBaidu and null until it runs; each call replaces it.
     */
    public static MyLocationListener mMyLocationListener;//百度地理位置监听

    public static LocationClient mLocationClient;//百度地理位置
    public static LogOutForbidden mLogOutForbidden;//退出登录
    /**
     * Optional hook that MyLocationListener calls after each result; when it is null, results are
     * only stored in preferences.
     */
    public static IOnMLocation onMLocation;
    /**
     * Held per instance, unlike most state here; applyCallBack forwards to it only when it is set.
     */
    private IGFDApplyCallBack gfdApplyCallBack;

    /**
     * Private so that getInstance is the only source of the object.
     */
    private GFDAgent() {
    }


    /**
     * Set by init; getInstance checks it, so any call through getInstance before init throws.
     */
    private static Context mContext;

    /**
     * Order matters: mContext must be set before getInstance, which throws on a null context.
     * initialize fills the app fields and config, initTongDun relies on getInstance, and Volley
     * must be ready before show issues requests.
     */
    public static void init(Context context) {
        mContext = context;
        getInstance();

        initialize();
        initTongDun();
        initOSS();
        VolleyUtil.init(context);//Volley 初始化
    }

    /**
     * True only when both AES_KEY and ENC_AES hold non-blank text, as they do after a successful
     * /app/enc/aes response has filled them.
     */
    public static boolean useAes() {
        if (StringUtils.isNotTrimBlank(AES_KEY) && StringUtils.isNotTrimBlank(ENC_AES)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 初始化阿里云OSS服务
     */
    private static void initOSS() {
        OSSLog.enableLog();
        ossService.setApplicationContext(mContext);
        ossService.setGlobalDefaultHostId(ENDPOINT);
        // Federation-token authentication, connect and socket timeouts of 60 * 1000 = 60000 ms,
        // and at most 50 connections.
        ossService.setAuthenticationType(AuthenticationType.FEDERATION_TOKEN);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectTimeout(60 * 1000);
        conf.setSocketTimeout(60 * 1000);
        conf.setMaxConnections(50);
        ossService.setClientConfiguration(conf);
    }

    //修改图片exif信息
    public void editExif(String path, double lat, double lon) throws Exception {
        // Builds the pipe-joined device and user string, RSA-encrypts its bytes, Base64-encodes
        // them and has FileUtils write that text and the coordinates into the image; any failure
        // propagates as Exception.
        String userInfoStr = buildUserInfo(path);

        byte[] encryptByte = RSAHelper.encryptData(userInfoStr.getBytes());
        String encryptStr = Base64.encodeToString(encryptByte, Base64.DEFAULT);
        FileUtils.editExif(path, lat, lon, encryptStr);
    }

    /**
     * Joins six fields with pipes: platform, model, app version, SDK_INT, userId and file size in
     * bytes, e.g. android|M1|1.0|28|u1|20480. A session must be set, and File.length gives 0 for a
     * missing file.
     */
    private String buildUserInfo(String filePath) {
        StringBuilder userInfoStr = new StringBuilder();
        userInfoStr.append("android")
                .append("|")
                .append(Build.MODEL)
                .append("|")
                .append(getAppVersion())
                .append("|")
                .append(Build.VERSION.SDK_INT)
                .append("|")
                .append(getLoginUserInfo().getUserId())
                .append("|")
                .append(new File(filePath).length());
        return userInfoStr.toString();
    }

    //清除身份信息
    public void clearLoginUserInfo() {
        // Drops only the in-memory session; unlike logout, it leaves the token and userId
        // preferences in place.
        loginUserInfo = null;
    }

    //设置主题bar背景颜色
    public void setAgentNavBarColor(int color) {
        // Stored in preferences rather than a field, so the color survives process restarts.
        PreferenceUtils.setPrefInt(mContext, "agent_navbar_background_COLOR", color);
    }

    //设置主题bar的title 和 btn 的颜色
    public void setAgentNavBarTitleAndBtnColor(int color) {
        PreferenceUtils.setPrefInt(mContext, "agent_navbar_title_btn_COLOR", color);
    }

    //废弃，设置主题标题信息
    @Deprecated
    public void setAgentNavBarTitle(String title) {
        // Deprecated: the title is not stored anywhere, only logged as an error.
        LogUtil.e("设置title失败:" + title);
    }

    /**
     * 跳转页面入口
     */
    public static void show(Activity activity) {
        // Same as show with a null mobile, which becomes blank: a cached token opens home,
        // otherwise the registration page opens.
        show(activity, null);
    }

    /**
     * 获取aes秘钥，成功后校验手机号
     */
    private static void getAESkey(final Activity activity, final String mobile, final ProgressDialog dialog) {

        // First request of the mobile check. On error it closes the shared dialog and toasts a
        // non-blank server message. On success it stores the key, seq and channel fields and then
        // starts checkPhoneNext with the same dialog.
        RespListener respListener = new RespListener();
        respListener.errorListener = new RespError(new RespError.ICustomError() {
            @Override
            public void onError(int errorCode, String msg, String error) {
                dialog.dismiss();
                if (StringUtils.isNotTrimBlank(msg)) {
                    ToastUtils.showShort(activity, msg);
                }
            }
        });

        respListener.successListener = new RespListener.OnRespSuccess() {
            @Override
            public void onSuccess(String respStr, String error) {
                try {
                    JSONObject jsonObject = new JSONObject(respStr);
                    JSONObject dataObject = jsonObject.optJSONObject("data");

                    // optString defaults keep these fields empty rather than null when the data
                    // object omits them.
                    GFDAgent.ENC_AES = dataObject.optString("seq", "");

                    GFDAgent.AES_KEY = dataObject.optString("key", "");

                    GFDAgent.CHANNEL_CODE = dataObject.optString("channelCode", "");

                    GFDAgent.CHANNEL_NAME = dataObject.optString("channelName", "");

                    // Chained here so the mobile check runs only after the key and channel fields
                    // are set.
                    checkPhoneNext(activity, mobile, dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        // Only the current time is sent, and use_aes is 0; the AES key is not known until this
        // response arrives.
        params.put("time", TimeUtils.getNowLong() + "");
        params.put("use_aes", "0");
        // 1 为 POST 请求
        CustomStringRequest customStringRequest = new CustomStringRequest(1, String.format(DsApi.appBaseUrl, "/app/enc/aes"), respListener, params);
        VolleyUtil.addRequest(customStringRequest);

    }

    /**
     * Second request: posts the mobile and device info. Success closes the dialog and branches on
     * data.status. An error closes the dialog and opens the H5 login page for the same mobile.
     */
    private static void checkPhoneNext(final Activity activity, final String mobile, final ProgressDialog dialog) {

        RespListener respListener = new RespListener();
        respListener.errorListener = new RespError(new RespError.ICustomError() {
            @Override
            public void onError(int errorCode, String msg, String error) {
                dialog.dismiss();
                //进入登录流程
                Intent i = new Intent(activity, GFDCordovaCommonActivity.class);
                // Nested format: the inner call places the login path format into h5BaseUrl, and
                // the outer call fills the result with the flag "0" and the mobile.
                i.putExtra("cordova_load_url", DsApi.appendCommonParams(String.format(String.format(DsApi.h5BaseUrl, DsApi.loginUrlFormat), "0", mobile)));
                i.putExtra("cordova_title", activity.getString(R.string.infocomp_h5_login_title));
                activity.startActivity(i);
            }
        });

        respListener.successListener = new RespListener.OnRespSuccess() {
            @Override
            public void onSuccess(String respStr, String error) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(respStr);
                    JSONObject dataObject = jsonObject.optJSONObject("data");

                    // optInt gives 0 when status is missing, which matches neither branch, so only
                    // the dialog closes.
                    int status = dataObject.optInt("status");
                    String message = dataObject.optString("msg");
                    boolean register = dataObject.optBoolean("register");
                    /**
                     * 1为老用户可直接登录
                     * 2为新用户需要完善信息
                     */
                    if (status == 1) {
                        //老用户，需要判断token 和用户id是否存在
                        if (((StringUtils.isTrimBlankOrNull(dataObject.optString("token"))) || (StringUtils.isTrimBlankOrNull(dataObject.optString("userId"))))) {
                            // Status 1 needs both token and userId non-blank; if either is blank,
                            // only this toast appears and the session is not saved.
                            ToastUtils.showShort(activity, "获取用户信息失败，请稍后重试!");
                        } else {
                            //跳转主页面
                            GFDAgent.getInstance().setLoginUserInfo(mobile, dataObject.optString("token"), dataObject.optString("userId"));
                            Intent intent = new Intent(activity, GFDHomeActivity.class);
                            intent.putExtra("agent_phone_number", mobile);
                            activity.startActivity(intent);
                        }
                    } else if (status == 2) {
                        // Status 2: register false opens registration with flag 1, register true
                        // opens login with flag 0; a non-blank msg is toasted after the page
                        // starts.
                        Intent i = new Intent(activity, GFDCordovaCommonActivity.class);
                        if (!register) {
                            // A blank mobile is passed as an empty string, so the page gets no
                            // whitespace-only number.
                            if (StringUtils.isTrimBlankOrNull(mobile)) {
                                i.putExtra("cordova_load_url", DsApi.appendCommonParams(String.format(String.format(DsApi.h5BaseUrl, DsApi.registerUrlFormat), "1", "")));
                            } else {
                                i.putExtra("cordova_load_url", DsApi.appendCommonParams(String.format(String.format(DsApi.h5BaseUrl, DsApi.registerUrlFormat), "1", mobile)));
                            }
                            i.putExtra("cordova_title", activity.getString(R.string.infocomp_h5_register_title));
                        } else {
                            i.putExtra("cordova_load_url", DsApi.appendCommonParams(String.format(String.format(DsApi.h5BaseUrl, DsApi.loginUrlFormat), "0", mobile)));
                            i.putExtra("cordova_title", activity.getString(R.string.infocomp_h5_login_title));
                        }
                        activity.startActivity(i);
                        if (StringUtils.isNotTrimBlank(message))
                            ToastUtils.showShort(activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        // A blank mobile is sent as an empty string.
        params.put("mobile", StringUtils.isTrimBlank(mobile) ? "" : mobile);
        // Device info JSON from MDTDTools is posted along with the mobile.
        params.put("deviceInfo", MDTDTools.buildDeviceInfoJson());
        // 1 为 POST 请求
        CustomStringRequest customStringRequest = new CustomStringRequest(1, String.format(DsApi.appBaseUrl, "/certification/checkMobileAndChannel"), respListener, params);
        VolleyUtil.addRequest(customStringRequest);

    }

    /**
     * Shows a loading dialog that neither back nor an outside touch can close, then starts the
     * two-request chain; the callbacks close it.
     */
    private static void checkPhone(final Activity activity, final String mobile) {

        ProgressDialog loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(activity.getResources().getString(R.string.infocomp_loading_dialog_message));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        getAESkey(activity, mobile, loadingDialog);
    }

    /**
     * null, the text "null" and "" all count as no mobile. With a cached token, a different
     * non-blank mobile clears the session and checks the new number; otherwise home opens. Without
     * a token, no mobile opens registration with flag 0, and a mobile is checked with the server.
     */
    public static void show(final Activity activity, String mobile) {
        if (mobile == null || "null".equals(mobile) || mobile.isEmpty()) {
            mobile = "";
        }

        if (loginUserInfo != null && StringUtils.isNotTrimBlank(loginUserInfo.getToken())) {
            // Example: cached user name "111" and mobile "222" differ, so the session is dropped
            // and "222" is checked; a blank mobile keeps the session.
            if (StringUtils.isNotTrimBlank(mobile) && !loginUserInfo.getUserName().equals(mobile)) {
                //如果手机号改变，需要重新认证该手机号
                loginUserInfo = null;
                checkPhone(activity, mobile);
            } else {
                Intent intent = new Intent(activity, GFDHomeActivity.class);
                activity.startActivity(intent);
            }
        } else {
            // Clears an object whose token is blank so that it is not treated as a session later.
            loginUserInfo = null;
            if (StringUtils.isTrimBlank(mobile)) {
                Intent i = new Intent(activity, GFDCordovaCommonActivity.class);
                i.putExtra("cordova_load_url", DsApi.appendCommonParams(String.format(String.format(DsApi.h5BaseUrl, DsApi.registerUrlFormat), "0", "")));
                i.putExtra("cordova_title", activity.getString(R.string.infocomp_h5_register_title));
                activity.startActivity(i);
            } else {
                checkPhone(activity, mobile);
            }
        }
    }


    //保存用户信息
    public LoginUserInfo setLoginUserInfo(String userName, String token, String userId) {
        // Persists name, token and userId under ds_userName, token and userId, then replaces the
        // in-memory session with a new LoginUserInfo and returns it.
        PreferenceUtils.setPrefString(getInstance().getAppContext(), "ds_userName", userName);
        PreferenceUtils.setPrefString(getInstance().getAppContext(), "token", token);
        PreferenceUtils.setPrefString(getInstance().getAppContext(), "userId", userId);
        loginUserInfo = new LoginUserInfo();
        return loginUserInfo;
    }

    public void logout() {
        // Clears the in-memory session and the token and userId preferences; ds_userName stays,
        // and startLoginActivity(Activity) reads it to prefill the login page.
        loginUserInfo = null;
        clearPre();
    }

    private void clearPre() {
        PreferenceUtils.setPrefString(getInstance().getAppContext(), "token", "");
        PreferenceUtils.setPrefString(getInstance().getAppContext(), "userId", "");
    }

    public interface LogOutForbidden {
    }

    @Deprecated
    public void applyCallBack(boolean isSuccess, String msg) {
        // The result is dropped when no callback was registered.
        if (gfdApplyCallBack != null) {
            gfdApplyCallBack.gfdApplyCallBack(isSuccess, msg);
        }
    }

    @Deprecated
    public IGFDApplyCallBack getGfdApplyCallBack() {
        return gfdApplyCallBack;
    }

    /**
     * 申请回调接口
     */
    @Deprecated
    public void setGfdApplyCallBack(IGFDApplyCallBack gfdApplyCallBack) {
        this.gfdApplyCallBack = gfdApplyCallBack;
    }

    private static void initTongDun() {
        // 同盾
        try {
            // Starts the TongDun agent in production mode; an FMException is only printed, so init
            // goes on with OSS and Volley.
            FMAgent.init(GFDAgent.getInstance().getAppContext(), "production");
        } catch (FMException e) {
            e.printStackTrace();
        }
    }


    private static void initialize() {

        // Fills the certificate fingerprint, app id, version, key and name from the Context, then
        // loads the config asset; getAppId and getSHA1 re-read their values later if these come
        // back blank.
        SHA1 = AndroidUtil.getCertificateSHA1Fingerprint(mContext);

        APP_ID = AndroidUtil.getAppId(mContext);

        APP_VERSION = AndroidUtil.getVersionName(mContext);

        publicKeyStr = AndroidUtil.getAppKey(mContext);

        APP_NAME = AndroidUtil.getApplicationName(mContext);

        getConfig();
    }

    /*配置参数*/
    private static void getConfig() {
        Properties properties = loadPro(mContext);

        // Debug logging turns on only when gfd_debug is exactly "true"; any other value or a
        // missing key turns it off.
        LogUtil.DEBUG = "true".equals(properties.getProperty("gfd_debug"));

        SDK_VERSION = properties.getProperty("sdk_version");

        // tab_number must be an integer string; Integer.valueOf throws NumberFormatException for
        // null or non-numeric text, which stops init.
        tabNumber = Integer.valueOf(properties.getProperty("tab_number"));
    }

    private static Properties loadPro(Context context) {    //读取gfdconfig.properties
        Properties props = new Properties();
        try {
            // Opens the gfdconfig.properties asset; if opening or reading throws IOException, null
            // is returned in place of a Properties object.
            InputStream in = context.getAssets().open("gfdconfig.properties");
            props.load(in); //将属性文件流装载到Properties对象中
        } catch (IOException e) {
            props = null;
        }
        return props;
    }


    public static String getAppName() {
        return APP_NAME;
    }


    public static String getAppVersion() {
        return APP_VERSION;
    }

    /**
     * 获取appId
     */
    public static String getAppId() {
        // Lazy retry: a blank cached id is read from the Context again on each call until it is
        // non-blank.
        if (StringUtils.isTrimBlank(APP_ID)) {
            APP_ID = AndroidUtil.getAppId(mContext);
        }
        return APP_ID;
    }

    public static String getSHA1() {
        // Same lazy retry as getAppId, for the certificate fingerprint.
        if (StringUtils.isTrimBlank(SHA1)) {
            SHA1 = AndroidUtil.getCertificateSHA1Fingerprint(mContext);
        }
        return SHA1;
    }

    public LoginUserInfo getLoginUserInfo() {
        return loginUserInfo;
    }

    public void setLoginUserInfo(LoginUserInfo loginUserInfo) {
        GFDAgent.loginUserInfo = loginUserInfo;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }


    public static GFDAgent getInstance() {
        // Runs before the null check, so even an existing instance is refused when the context is
        // null.
        throwIfNotInit();
        if (gfdTools == null) {
            // Double-checked creation under the class lock, so concurrent first calls build at
            // most one instance.
            synchronized (GFDAgent.class) {
                if (gfdTools == null) {
                    gfdTools = new GFDAgent();
                }
            }
        }
        return gfdTools;
    }

    private static void throwIfNotInit() {
        if (mContext == null) {
            throw new IllegalStateException("ExampleSDK尚未初始化，在使用前应该执行init()");
        }
    }

    public Context getContext() {
        return mContext;
    }

    public Context getAppContext() {
        // Callers reach this through getInstance, which already requires init.
        return mContext.getApplicationContext();
    }


    public static void initBaidu() {
        // Needs init first because it uses mContext; each call builds a new client and listener
        // and replaces the static ones.
        mLocationClient = new LocationClient(mContext.getApplicationContext());     //声明LocationClient类
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);    //注册监听函数
        initLocation();//开始定位
    }


    /**
     * Fixed options: high accuracy, gcj02 coordinates, no address, GPS off, 5000 ms timeout;
     * start() begins delivery to MyLocationListener.
     */
    private static void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("gcj02");//设置返回的定位结果坐标系
        option.setIsNeedAddress(false);//设置是否需要地址信息
        option.setOpenGps(false);//设置是否使用gps
        option.setTimeOut(5000);//设置定位超时时间，单位ms
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    private static void setLocationPre(BDLocation location) {
        // Latitude and longitude are always written as strings; time and province only when
        // non-blank, so earlier values stay otherwise.
        PreferenceUtils.setPrefString(mContext.getApplicationContext(), "location_latitude", location.getLatitude() + "");//纬度
        PreferenceUtils.setPrefString(mContext.getApplicationContext(), "location_longitude", location.getLongitude() + "");//经度
        if (StringUtils.isNotTrimBlank(location.getTime()))
            PreferenceUtils.setPrefString(mContext.getApplicationContext(), "location_time", location.getTime());
        if (StringUtils.isNotTrimBlank(location.getProvince()))
            PreferenceUtils.setPrefString(mContext.getApplicationContext(), "location_province", location.getProvince());
    }


    /**
     * locationMode 1 selects battery saving, 2 device sensors, and any other value high accuracy.
     * The option is only built and returned, not applied to a client.
     */
    public static LocationClientOption getClientOption(int locationMode, String coorType, boolean isNeedAddress, boolean isOpenGps, int timeOut) {
        LocationClientOption option = new LocationClientOption();
        if (locationMode == 1) {
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//低功耗
        } else if (locationMode == 2) {
            option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);//仅设备
        } else {
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度
        }
        option.setCoorType(coorType);//设置返回的定位结果坐标系
        option.setIsNeedAddress(isNeedAddress);//设置是否需要地址信息
        option.setOpenGps(isOpenGps);//设置是否使用gps
        option.setTimeOut(timeOut);//设置定位超时时间，单位ms

        return option;
    }


    /**
     * 百度地图位置返回监听
     */
    public static class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            location.getProvince();
            // GPS, network and offline types count as success; server error, network exception,
            // criteria exception and any other type count as failure and are logged.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                mLocationScu = true;
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                mLocationScu = true;
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                // 离线定位结果
                mLocationScu = true;
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                mLocationScu = false;
                LogUtil.e("Location false : BDLocation.TypeServerError");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                mLocationScu = false;
                LogUtil.e("Location false : BDLocation.TypeNetWorkException");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                mLocationScu = false;
                LogUtil.e("Location false : BDLocation.TypeCriteriaException");
            } else {
                mLocationScu = false;
                LogUtil.e("Location false : other reason");
            }
            LogUtil.i("地理位置：" + "latitude:" + location.getLatitude() + ",longitude:"
                    + location.getLongitude() + ",province:"
                    + location.getProvince() + ",location_time:" + location.getTime());

            // Coordinates are saved even when the result counts as a failure.
            setLocationPre(location);
            //保存定位状态
            PreferenceUtils.setPrefBoolean(mContext.getApplicationContext(), "location_success", mLocationScu);
            //取出并清空附加信息，回调定位结果
            String extra = PreferenceUtils.getPrefString(mContext.getApplicationContext(), "location_extra", "");
            PreferenceUtils.setPrefString(mContext.getApplicationContext(), "location_extra", "");
            if (onMLocation != null) {
                onMLocation.onMLocation(mLocationScu, extra);
            }

        }
    }

    //公钥加密
    public String rsaEncryptData(String rsaKey, String data) {
        String encry = "";
        try {
            // Encrypts the data bytes with the given key and returns Base64 with DEFAULT flags,
            // which may include line breaks; any exception yields "".
            byte[] bytes = RSAHelper.encryptData(rsaKey, data.getBytes());
            encry = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encry;
    }

    //公钥加密
    public String rsaEncryptData(String data) {
        String encry = "";
        try {
            // Same as the two-argument form but with the key read at init; the result is also
            // logged at error level.
            byte[] bytes = RSAHelper.encryptData(publicKeyStr, data.getBytes());
            encry = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e("rsa 加密后：" + encry);
        return encry;
    }

    //AES加密
    public static String aesEncryptData(String data) {
        String encry = "";
        // Decodes the Base64 AES_KEY before encrypting; a failure inside the try yields "". useAes
        // reports whether the key has been set.
        byte[] keys = Base64.decode(AES_KEY, Base64.NO_WRAP);
        try {
            encry = AESHelper.encryptUseGivenKey(keys, data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e("aes 加密后：" + encry);
        return encry;
    }


    /**
     * Kept on the instance so a repeat call while it is showing creates no second dialog.
     */
    AlertDialog forbiddenDialog;

    public void startLoginActivity(final Activity activity) {
        try {
            if (forbiddenDialog == null || !forbiddenDialog.isShowing()) {
                forbiddenDialog = DialogHelper.alert(activity,
                        "您的账户登录超时或已在别处登录",
                        "知道了",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Reopens login prefilled with the saved ds_userName, which logout
                                // does not clear.
                                startLoginActivity(activity, PreferenceUtils.getPrefString(activity, "ds_userName", ""));
                            }
                        }
                );
                forbiddenDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //测试环境
    public void testingEnvi() {
        // Switches DsApi to test, forces debug logging on and selects the test bucket.
        DsApi.useTestEnvironment();
        LogUtil.DEBUG = true;
        BUCKETNAME = "gfd-test";
    }

    //生产环境
    public void productionEnvi() {
        DsApi.useProductionEnvironment();
        LogUtil.DEBUG = false;
        BUCKETNAME = "gongfu2";
    }


    public void startLoginActivity(Activity activity, String userName) {
        // Logs out first and treats null, "null" or "" as no name. CLEAR_TOP with SINGLE_TOP
        // reuses a login page already on the stack. It starts for result with request code 108,
        // and exceptions are only printed.
        logout();
        if (userName == null || "null".equals(userName) || userName.isEmpty()) {
            userName = "";
        }
        try {
            Intent i = new Intent(activity, GFDCordovaCommonActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("cordova_load_url", DsApi.appendCommonParams(String.format(String.format(DsApi.h5BaseUrl, DsApi.loginUrlFormat), "0", userName)));
            i.putExtra("cordova_title", activity.getString(R.string.infocomp_h5_login_title));
            activity.startActivityForResult(i,108);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static guard: non-null while a forbidden dialog is pending, so later calls do nothing until
     * the button resets it.
     */
    static AlertDialog logoutDialog = null;

    public static void loginForbiddenActivity(final Activity activity) {
        if (activity != null && logoutDialog == null) {
            try {
                logoutDialog = DialogHelper.alert(activity,
                        activity.getString(R.string.infocomp_login_forbidden),
                        activity.getString(R.string.infocomp_dialog_konw),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                GFDAgent.getInstance().startLoginActivity(activity);
                                // Reset after login starts so that a later forbidden event can
                                // show the dialog again.
                                logoutDialog = null;
                            }
                        }
                );
                logoutDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startHomeActivity(Activity activity, String title, String className, String url, int tabIndex, int from) {
        // Inside the home activity the page opens directly. Otherwise the same values travel as
        // extras to a home activity brought forward with CLEAR_TOP and SINGLE_TOP.
        if (activity instanceof GFDHomeActivity) {
            ((GFDHomeActivity) activity).openCordovaPage(title, className, url, tabIndex, from);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("cordova_title", title);
            bundle.putString("cordova_class_name", className);
            bundle.putString("cordova_load_url", url);
            bundle.putInt("from", from);
            bundle.putInt("index", tabIndex);
            Intent intent = new Intent(activity, GFDHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

}
