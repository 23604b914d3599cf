/*
 * Builds the SDK's web page addresses: the static path constants are paired with an H5 or app base
 * URL chosen by environment, and appendCommonParams adds app, SDK and login parameters to a
 * finished URL. The static initializer selects production, so useTestEnvironment must be called
 * before any URL is built from the base fields for it to take effect.
 */
package com.galsanex.gfdagent.sdk;

import android.net.Uri;

import com.galsanex.treefinancetools.LogUtil;

public class DsApi {

    /**
     * Holds a %1$s slot that a path is formatted into; both environment methods reassign it.
     */
    public static String h5BaseUrl;
    public static String appBaseUrl;

    public static String userServicePath = "/tos_user_service?platform=android"; //服务条款
    public static String privacyPolicyPath = "/tos_privacy_policy?platform=android";    //隐私政策
    public static String faqPath = "/faq?platform=android"; //FAQ
    public static String emptyPath = "";   //空页面
    public static String applicationRecordsPath = "/application/records"; //申请记录
    public static String settingsPath = "/settings";    //设置
    /**
     * The first slot takes the isRegister value and the second takes the mobile number.
     */
    public static String loginUrlFormat = "/user/login?isRegister=%1$s&mobile=%2$s";
    public static String registerUrlFormat = "/user/register?isRegister=%1$s&mobile=%2$s";
    public static String notificationPath = "/notification";    //通知

    static {
        // Runs at class load, so the base URLs are set before any caller reads them.
        useProductionEnvironment();
    }

    public static void useTestEnvironment() {
        h5BaseUrl = host("http://test.lendingapp.example") + "/h5v2%1$s";
        appBaseUrl = host("http://test.lendingapp.example") + "/appv2%1$s";
    }

    public static void useProductionEnvironment() {
        h5BaseUrl = host("https://www.lendingapp.example") + "/h5v2%1$s";
        appBaseUrl = host("https://www.lendingapp.example") + "/appv2%1$s";
    }

    // 服务地址: 设置 flashloan.server 时用它的 /gfd, 否则用原地址
    private static String host(String original) {
        String server = System.getProperty("flashloan.server");
        return server == null ? original : server + "/gfd";
    }

    /**
     * Returns null for a null URL. Otherwise it adds only the parameters whose name does not
     * already appear anywhere in the URL text.
     */
    public static String appendCommonParams(String originUrl, boolean addAppName) {
        if (originUrl == null) {
            return null;
        } else {
            StringBuilder urlBuilder = new StringBuilder(originUrl);
            // "a/b" gets "?" and becomes "a/b?appVersion=..."; "a?x=1" gets "&" and becomes
            // "a?x=1&appVersion=...".
            if (originUrl.contains("?")) {
                urlBuilder.append("&");
            } else {
                urlBuilder.append("?");
            }
            if (!originUrl.contains("appVersion")) urlBuilder.append("appVersion=").append(GFDAgent.getAppVersion());
            if (!originUrl.contains("platform")) urlBuilder.append("&platform=android");
            if (!originUrl.contains("sdkVersion")) urlBuilder.append("&sdkVersion=").append(GFDAgent.SDK_VERSION);
            if (!originUrl.contains("appId")) urlBuilder.append("&appId=").append(GFDAgent.getAppId());
            if (!originUrl.contains("appName") && addAppName)
                urlBuilder.append("&appName=").append(Uri.encode(GFDAgent.getAppName()));
            if (!originUrl.contains("packageName"))
                urlBuilder.append("&packageName=").append(GFDAgent.getInstance().getAppContext().getPackageName());
            // userId and token are added only while login info exists.
            if (GFDAgent.getInstance().getLoginUserInfo() != null) {
                if (!originUrl.contains("userId"))
                    urlBuilder.append("&userId=").append(GFDAgent.getInstance().getLoginUserInfo().getUserId());
                if (!originUrl.contains("token"))
                    urlBuilder.append("&token=").append(GFDAgent.getInstance().getLoginUserInfo().getToken());
            }
            String finalUrl = urlBuilder.toString();
            // log only the caller's url so the user's token is not written to the log
            LogUtil.e("url:" + originUrl);
            return finalUrl;
        }
    }

    /**
     * Defaults to including the URL-encoded app name.
     */
    public static String appendCommonParams(String originUrl) {
        return appendCommonParams(originUrl, true);
    }
}
