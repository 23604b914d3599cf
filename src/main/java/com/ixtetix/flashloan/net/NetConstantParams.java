package com.ixtetix.flashloan.net;

import android.content.Context;

import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.SPUtil;

/**
 * 闪贷接口地址与签名参数。
 * 签名: auth_sig = md5(auth_tms + key) 的第 8~24 位; key 为设备注册后服务端下发的密钥(未注册时用内置密钥)。
 * 需签名的地址都以 "?auth_sig=" 结尾, 调用方依次拼上 签名、&auth_tms、&auth_did、&auth_uid。
 */
public class NetConstantParams {

    public static final String BASE_URL = System.getProperty("flashloan.server", "https://api.flashloan.example") + "/flashloan";

    /** 设备注册前使用的内置密钥 */
    public static final String DEFAULT_KEY = "sd2017flashloan!";

    private static final String SIG = "?auth_sig=";

    /* 启动、设备 */
    public static final String registerDeviceUrl = BASE_URL + "/device/register" + SIG;
    public static final String versionTestUrl = BASE_URL + "/index/abtest" + SIG;
    public static final String activityScreenUrl = BASE_URL + "/activity/screen" + SIG;
    public static final String upPushCodeUrl = BASE_URL + "/device/push_token" + SIG;
    public static final String appStatisticsUrl = BASE_URL + "/stat/events" + SIG;

    /* 用户 */
    public static final String loginUrl = BASE_URL + "/user/login" + SIG;
    public static final String verifyCodeUrl = BASE_URL + "/user/verify_code" + SIG;
    public static final String signinUrl = loginUrl;
    public static final String getVerifyCodeUrl = verifyCodeUrl;
    public static final String setPasswordUrl = BASE_URL + "/user/set_password" + SIG;
    public static final String logoutUrl = BASE_URL + "/user/logout" + SIG;
    public static final String userInfoUrl = BASE_URL + "/user/info" + SIG;
    public static final String USER_INFO_URL = userInfoUrl;
    public static final String updateUserInfoUrl = BASE_URL + "/user/update" + SIG;
    public static final String UPDATE_INFO_URL = updateUserInfoUrl;
    public static final String UPDATE_EX_URL = BASE_URL + "/user/update_ex" + SIG;
    public static final String UPLOAD_IMAGE_URL = BASE_URL + "/user/upload_image" + SIG;
    public static final String synchroUserUrl = BASE_URL + "/user/synchro" + SIG;
    public static final String redDotUrl = BASE_URL + "/user/red_dot" + SIG;
    public static final String notifyUrl = BASE_URL + "/user/notify" + SIG;
    public static final String feedbackUrl = BASE_URL + "/user/feedback" + SIG;
    public static final String checkCardedUrl = BASE_URL + "/auth/check_card" + SIG;
    public static final String stSetIncUrl = BASE_URL + "/auth/st_inc" + SIG;
    public static final String AUTH_STATUS_URL = BASE_URL + "/auth/status" + SIG;
    public static final String radarUrl = BASE_URL + "/credit/radar" + SIG;

    /* 首页、产品 */
    public static final String HOME_URL = BASE_URL + "/index/home" + SIG;
    public static final String homePageUrl = BASE_URL + "/xd/list" + SIG;
    public static final String listLabelUrl = BASE_URL + "/xd/labels" + SIG;
    public static final String changeOrderDisplayUrl = BASE_URL + "/xd/applied" + SIG;
    public static final String xdDetailUrl = BASE_URL + "/xd/detail" + SIG;
    public static final String LOAN_PLAN_URL = BASE_URL + "/xd/plan" + SIG;
    public static final String creditUrl = BASE_URL + "/credit/card" + SIG;
    public static final String articleIndexUrl = BASE_URL + "/article/index" + SIG;
    public static final String articleOtherUrl = BASE_URL + "/article/other" + SIG;
    public static final String LOCATION_URL = BASE_URL + "/index/location?os_type=1";
    public static final String cityFromGeocodingUrl = LOCATION_URL;

    /* 申请、订单、银行卡 */
    public static final String dynamicFormUrl = BASE_URL + "/apply/form" + SIG;
    public static final String h5ApplyUrl = BASE_URL + "/apply/h5" + SIG;
    public static final String h5StatusUrl = BASE_URL + "/apply/h5_status" + SIG;
    public static final String alertLoanUrl = BASE_URL + "/apply/alert" + SIG;
    public static final String pushOrderUrl = BASE_URL + "/apply/push_order" + SIG;
    public static final String LOAN_AUTH_LIST_URL = BASE_URL + "/apply/auth_list" + SIG;
    public static final String LOAN_APPLY_URL = BASE_URL + "/apply/submit" + SIG;
    public static final String loanOpIndexUrl = BASE_URL + "/apply/op_index" + SIG;
    public static final String orderMineUrl = BASE_URL + "/order/mine" + SIG;
    public static final String orderDetailUrl = BASE_URL + "/order/detail" + SIG;
    public static final String ORDER_DETAIL_URL = orderDetailUrl;
    public static final String changeOrderStatusUrl = BASE_URL + "/order/status" + SIG;
    public static final String CHANGE_ORDER_STATUS_URL = changeOrderStatusUrl;
    public static final String orderH5Url = BASE_URL + "/order/h5" + SIG;
    public static final String ORDER_H5_URL = orderH5Url;
    public static final String repayTermUrl = BASE_URL + "/order/repay_term" + SIG;
    public static final String contractUrl = BASE_URL + "/order/contract" + SIG;
    public static final String orderConclusionUrl = BASE_URL + "/order/conclusion" + SIG;
    public static final String termByMoneyUrl = BASE_URL + "/order/term_by_money" + SIG;
    public static final String apiSignUrl = BASE_URL + "/order/sign" + SIG;
    public static final String orderSignUrl = BASE_URL + "/order/agreement_sign" + SIG;
    public static final String agreementsUrl = BASE_URL + "/order/agreements" + SIG;
    public static final String AGREEMENT_URL = agreementsUrl;
    public static final String SIGN_AGREEMENT_URL = orderSignUrl;
    public static final String pushCardUrl = BASE_URL + "/bank/push_card" + SIG;
    public static final String bindBankUrl = BASE_URL + "/bank/bind" + SIG;
    public static final String bankListUrl = BASE_URL + "/bank/list" + SIG;

    /* 页面 */
    public static final String creditReportUrl = BASE_URL + "/page/credit_report?uid=";
    public static final String creditReportSampleUrl = BASE_URL + "/page/credit_report_sample";
    public static final String AUTH_PROTOCOL_URL = BASE_URL + "/page/auth_protocol";
    public static final String LIFE_INSURANCE_URL = BASE_URL + "/page/life_insurance";
    public static final String REG_PROTOCOL_URL = BASE_URL + "/page/reg_protocol";
    public static final String sdzcUrl = REG_PROTOCOL_URL;
    public static final String helpUrl = BASE_URL + "/page/help";
    public static final String shandaiUrl = BASE_URL + "/page/about?os_type=1";

    /** 签名密钥: 设备注册后服务端下发的 key, 未注册时为内置密钥 */
    public static String getSignKey(Context context) {
        return SPUtil.getString(context, "key", DEFAULT_KEY, 1);
    }

    public static String getAuthKey(Context context) {
        return getSignKey(context);
    }

    public static String getSecretKey(Context context) {
        return getSignKey(context);
    }

    public static String getKey(Context context) {
        return getSignKey(context);
    }

    public static String getAesKey(Context context) {
        return getSignKey(context);
    }

    /** 设备注册后下发的 did, 未注册时为 0 */
    public static String getDeviceIdOrDefault(Context context) {
        return "" + SPUtil.getInt(context, "did", 0, 1);
    }

    public static String getDeviceId(Context context) {
        return getDeviceIdOrDefault(context);
    }

    public static String getDid(Context context) {
        return getDeviceIdOrDefault(context);
    }

    public static String getAuthDid(Context context) {
        return getDeviceIdOrDefault(context);
    }

    public static String getDeviceCode(Context context) {
        return getDeviceIdOrDefault(context);
    }

    /** 登录用户 id, 未登录为 "0" */
    public static String getUid(Context context) {
        return "" + SPUtil.getInt(context, "uid", 0, 2);
    }

    public static String getUserId(Context context) {
        return getUid(context);
    }

    public static String getVersionFlag(Context context) {
        return SPUtil.getString(context, "versionFlag", "1", 1);
    }

    /** 签名及其后的参数: sig&auth_tms=..&auth_did=..&auth_uid=.. , 接在以 "?auth_sig=" 结尾的地址后 */
    public static String buildAuthQuery(Context context) {
        long tms = System.currentTimeMillis() / 1000;
        String sig = "";
        try {
            sig = MD5Util.md5(tms + getSignKey(context)).substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sig + "&auth_tms=" + tms + "&auth_did=" + getDeviceIdOrDefault(context) + "&auth_uid=" + getUid(context);
    }

    public static String getUrlSuffix(Context context) {
        return buildAuthQuery(context);
    }
}
