/*
 * Holds the form's choice lists as public static fields that any screen can read. `initOptions`
 * builds the fixed lists in code, each as an `Option` pairing a display name with an integer key.
 * `fetchOptions` rebuilds those lists, then sends a signed request and fills a second group of
 * lists from the server's reply. The request is signed with an MD5 digest of the current time and
 * a sign key. A loading dialog is shown while the request runs and is closed on both success and
 * error.
 */
package com.ixtetix.flashloan.main.utils;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloan.mine.bean.Option;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.LogUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : (选项单表 + 信息填写相关方法)
 */

public class InformationUtil {
    /**
     * These two are declared as `ArrayList` rather than `List`, so callers can use them where an
     * `ArrayList` is required; both are filled locally by `initOptions`.
     */
    public static ArrayList<Option> proofOptions;
    public static ArrayList<Option> loanAmountRanges;

    /**
     * This group is assigned only in `parseOptions`, after a reply with code 1000. Until such a
     * reply arrives, each field keeps its previous value, or null if no fetch has succeeded yet.
     */
    public static List<Option> sosNexusOptions;
    public static List<Option> registerTypeOptions;
    public static List<Option> marriageOptions;
    public static List<Option> usageOptions;
    public static List<Option> carTypeOptions;
    public static List<Option> houseTypeOptions;
    public static List<Option> gradeOptions;
    public static List<Option> companyTypeOptions;
    public static List<Option> typeOptions;
    public static List<Option> industryOptions;
    public static List<Option> professionOptions;
    public static List<Option> educationOptions;

    /**
     * This group and the next are rebuilt by every `initOptions` call. Each call assigns new list
     * objects, so code holding a reference to an earlier list keeps the old copy.
     */
    public static List<Option> hasInsuranceOptions;
    public static List<Option> hasPropertyOptions;
    public static List<Option> amountOptions;
    public static List<Option> termMonthOptions;
    public static List<Option> identityTypeOptions;
    public static List<Option> creditCardOptions;
    public static List<Option> hasChildrenOptions;
    public static List<Option> hasHouseOptions;
    public static List<Option> genderOptions;
    public static List<Option> occupations;
    public static List<Option> workStatusOptions;
    public static List<Option> identityOptions;

    public static List<Option> monthOptions;
    public static List<Option> provisionOptions;
    public static List<Option> provisionOptionsReversed;
    public static List<Option> days14Options;
    public static List<Option> days7or14Options;
    public static List<Option> periodOptions3to12;
    public static List<Option> installmentPeriodOptions;

    /**
     * Shared scratch reference reused for every option built in `initOptions`. Each entry is a
     * fresh `Option` that is added before the variable is reassigned, so reusing the variable
     * never changes an entry already in a list.
     */
    private static Option tempOption;

    /**
     * @Description: 初始化选项列表
     */
    public static void initOptions() {
        //初始化选项
        //性别
        genderOptions = new ArrayList<>();
        // Keys start at 1 here and in most lists below. What gets submitted is the key, not the
        // list position, so a picker must read `getKey()` from the chosen entry.
        tempOption = new Option();
        tempOption.setName("男");
        tempOption.setKey(1);
        genderOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("女");
        tempOption.setKey(2);
        genderOptions.add(tempOption);

        //有无房产
        hasHouseOptions = new ArrayList<>();
        tempOption = new Option();
        tempOption.setName("有");
        tempOption.setKey(1);
        hasHouseOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("无");
        tempOption.setKey(2);
        hasHouseOptions.add(tempOption);

        //有无子女
        hasChildrenOptions = new ArrayList<>();
        // Same pattern as the other yes/no lists: "有" (has) entries take key 1 and "无" (none)
        // entries take key 2.
        tempOption = new Option();
        tempOption.setName("有子女");
        tempOption.setKey(1);
        hasChildrenOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("无子女");
        tempOption.setKey(2);
        hasChildrenOptions.add(tempOption);
        //职业
        occupations = new ArrayList<>();
        // Eleven occupations with keys 1 to 11 in list order, so here position plus one equals the
        // key; for example, index 6 is "公司职员" with key 7.
        tempOption = new Option();
        tempOption.setName("工人");
        tempOption.setKey(1);
        occupations.add(tempOption);
        tempOption = new Option();
        tempOption.setName("教师");
        tempOption.setKey(2);
        occupations.add(tempOption);
        tempOption = new Option();
        tempOption.setName("白领");
        tempOption.setKey(3);
        occupations.add(tempOption);
        tempOption = new Option();
        tempOption.setName("学生");
        tempOption.setKey(4);
        occupations.add(tempOption);
        tempOption = new Option();
        tempOption.setName("创业者");
        tempOption.setKey(5);
        occupations.add(tempOption);
        tempOption = new Option();
        tempOption.setName("个体户");
        tempOption.setKey(6);
        occupations.add(tempOption);
        tempOption = new Option();
        tempOption.setName("公司职员");
        tempOption.setKey(7);
        occupations.add(tempOption);
        tempOption = new Option();
        tempOption.setName("企业法人");
        tempOption.setKey(8);
        occupations.add(tempOption);
        tempOption = new Option();
        tempOption.setName("网店店主");
        tempOption.setKey(9);
        occupations.add(tempOption);
        tempOption = new Option();
        tempOption.setName("暂无职业");
        tempOption.setKey(10);
        occupations.add(tempOption);
        tempOption = new Option();
        tempOption.setName("其他");
        tempOption.setKey(11);
        occupations.add(tempOption);

        //有无保险
        hasInsuranceOptions = new ArrayList<>();
        tempOption = new Option();
        tempOption.setName("有");
        tempOption.setKey(1);
        hasInsuranceOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("无");
        tempOption.setKey(2);
        hasInsuranceOptions.add(tempOption);

        //有无房产
        hasPropertyOptions = new ArrayList<>();
        // Labels and keys are identical to `hasHouseOptions`, but this is a separate list object,
        // so changing one list does not affect the other.
        tempOption = new Option();
        tempOption.setName("有");
        tempOption.setKey(1);
        hasPropertyOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("无");
        tempOption.setKey(2);
        hasPropertyOptions.add(tempOption);

        //贷款金额
        amountOptions = new ArrayList<>();
        // Each amount's name is its key written as text, so the key can be used directly as the
        // amount; for example, "5000" has key 5000.
        tempOption = new Option();
        tempOption.setName("1000");
        tempOption.setKey(1000);
        amountOptions.add(tempOption);


        tempOption = new Option();
        tempOption.setName("3000");
        tempOption.setKey(3000);
        amountOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("5000");
        tempOption.setKey(5000);
        amountOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("10000");
        tempOption.setKey(10000);
        amountOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("20000");
        tempOption.setKey(20000);
        amountOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("30000");
        tempOption.setKey(30000);
        amountOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("50000");
        tempOption.setKey(50000);
        amountOptions.add(tempOption);
        //贷款期限
        termMonthOptions = new ArrayList<>();
        // Term values in months, again with the name equal to the key. Unlike
        // `installmentPeriodOptions` below, this list has no 1 or 36.
        tempOption = new Option();
        tempOption.setName("3");
        tempOption.setKey(3);
        termMonthOptions.add(tempOption);

        tempOption = new Option();
        tempOption.setName("6");
        tempOption.setKey(6);
        termMonthOptions.add(tempOption);

        tempOption = new Option();
        tempOption.setName("12");
        tempOption.setKey(12);
        termMonthOptions.add(tempOption);

        tempOption = new Option();
        tempOption.setName("18");
        tempOption.setKey(18);
        termMonthOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("24");
        tempOption.setKey(24);
        termMonthOptions.add(tempOption);

        //身份类型
        identityTypeOptions = new ArrayList<>();
        // The list order differs from the key order: index 0 "上班族" has key 2 and index 1 "学生党" has
        // key 1. Picking by position and sending the position would therefore send the wrong code.
        tempOption = new Option();
        tempOption.setName("上班族");
        tempOption.setKey(2);
        identityTypeOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("学生党");
        tempOption.setKey(1);
        identityTypeOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("企业负责人");
        tempOption.setKey(3);
        identityTypeOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("其他");
        tempOption.setKey(4);
        identityTypeOptions.add(tempOption);
        //信用卡
        creditCardOptions = new ArrayList<>();
        tempOption = new Option();
        tempOption.setName("有信用卡");
        tempOption.setKey(1);
        creditCardOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("没有信用卡");
        tempOption.setKey(2);
        creditCardOptions.add(tempOption);

        //申请人承诺能提供个人征信报告(反过来)
        provisionOptionsReversed = new ArrayList<>();
        // Same labels as `provisionOptions` below, but with the keys swapped: "能提供" is key 2 here
        // and key 1 there. The value submitted for the same answer depends on which of the two
        // lists a screen uses.
        tempOption = new Option();
        tempOption.setName("能提供");
        tempOption.setKey(2);
        provisionOptionsReversed.add(tempOption);
        tempOption = new Option();
        tempOption.setName("不能提供");
        tempOption.setKey(1);
        provisionOptionsReversed.add(tempOption);

        //申请人承诺能提供个人征信报告
        provisionOptions = new ArrayList<>();
        tempOption = new Option();
        tempOption.setName("能提供");
        tempOption.setKey(1);
        provisionOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("不能提供");
        tempOption.setKey(2);
        provisionOptions.add(tempOption);

        //意向贷款金额区间
        loanAmountRanges = new ArrayList<>();
        // These keys are range codes, not amounts. For example, "1000-5000" has key 3 and "2万以上"
        // has key 6, unlike `amountOptions`, where the key is the amount itself.
        tempOption = new Option();
        tempOption.setName("不限制金额");
        tempOption.setKey(1);
        loanAmountRanges.add(tempOption);
        tempOption = new Option();
        tempOption.setName("1000以下");
        tempOption.setKey(2);
        loanAmountRanges.add(tempOption);
        tempOption = new Option();
        tempOption.setName("1000-5000");
        tempOption.setKey(3);
        loanAmountRanges.add(tempOption);
        tempOption = new Option();
        tempOption.setName("5000-1万");
        tempOption.setKey(4);
        loanAmountRanges.add(tempOption);
        tempOption = new Option();
        tempOption.setName("1万-2万");
        tempOption.setKey(5);
        loanAmountRanges.add(tempOption);
        tempOption = new Option();
        tempOption.setName("2万以上");
        tempOption.setKey(6);
        loanAmountRanges.add(tempOption);
        //申请人承诺能提供相关收入证明
        proofOptions = new ArrayList<>();
        tempOption = new Option();
        tempOption.setName("能提供");
        tempOption.setKey(1);
        proofOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setName("不能提供");
        tempOption.setKey(2);
        proofOptions.add(tempOption);
        //借款期限（7天，14天）
        days7or14Options = new ArrayList<>();
        // Day counts, with the name equal to the key, 7 or 14.
        tempOption = new Option();
        tempOption.setName("7");
        tempOption.setKey(7);
        days7or14Options.add(tempOption);
        tempOption = new Option();
        tempOption.setName("14");
        tempOption.setKey(14);
        days7or14Options.add(tempOption);

        //月份
        monthOptions = new ArrayList<>();
        // Loops from i = 1 while i < 13, giving twelve entries with keys 1 to 12. For example, i =
        // 3 gives key 3 and the name "3个月".
        for (int i = 1; i < 13; i++) {
            tempOption = new Option();
            tempOption.setKey(i);
            tempOption.setName(i + "个月");
            monthOptions.add(tempOption);
        }

        //期数(3，6，9，12期)
        periodOptions3to12 = new ArrayList<>();
        // Period counts, with each key equal to the number shown in its name; for example, "9期"
        // has key 9.
        tempOption = new Option();
        tempOption.setKey(3);
        tempOption.setName("3期");
        periodOptions3to12.add(tempOption);
        tempOption = new Option();
        tempOption.setKey(6);
        tempOption.setName("6期");
        periodOptions3to12.add(tempOption);
        tempOption = new Option();
        tempOption.setKey(9);
        tempOption.setName("9期");
        periodOptions3to12.add(tempOption);
        tempOption = new Option();
        tempOption.setKey(12);
        tempOption.setName("12期");
        periodOptions3to12.add(tempOption);


        //期限（14天）
        days14Options = new ArrayList<>();
        // A single-entry list, so any picker over it offers only the 14-day key.
        tempOption = new Option();
        tempOption.setKey(14);
        tempOption.setName("14天");
        days14Options.add(tempOption);

        //最近申请借款期限 (1期，3期，6期，12期，18期，24期, 36期)
        installmentPeriodOptions = new ArrayList<>();
        // Seven entries with keys 1, 3, 6, 12, 18, 24 and 36. Each key equals the period count in
        // the name.
        tempOption = new Option();
        tempOption.setKey(1);
        tempOption.setName("1期");
        installmentPeriodOptions.add(tempOption);

        tempOption = new Option();
        tempOption.setKey(3);
        tempOption.setName("3期");
        installmentPeriodOptions.add(tempOption);

        tempOption = new Option();
        tempOption.setKey(6);
        tempOption.setName("6期");
        installmentPeriodOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setKey(12);
        tempOption.setName("12期");
        installmentPeriodOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setKey(18);
        tempOption.setName("18期");
        installmentPeriodOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setKey(24);
        tempOption.setName("24期");
        installmentPeriodOptions.add(tempOption);
        tempOption = new Option();
        tempOption.setKey(36);
        tempOption.setName("36期");
        installmentPeriodOptions.add(tempOption);
        //申请人身份 (学生、在职人员、企业负责人)
        identityOptions = new ArrayList<>();
        // Keys 1 to 3 in list order. The codes for "学生", "在职人员" and "企业负责人" match the ones
        // `identityTypeOptions` uses for its student, employed and business-head entries.
        tempOption = new Option();
        tempOption.setName("学生");
        tempOption.setKey(1);
        identityOptions.add(tempOption);

        tempOption = new Option();
        tempOption.setName("在职人员");
        tempOption.setKey(2);
        identityOptions.add(tempOption);

        tempOption = new Option();
        tempOption.setName("企业负责人");
        tempOption.setKey(3);
        identityOptions.add(tempOption);

        //在职状态（在职人员、企业负责人）
        workStatusOptions = new ArrayList<>();
        // Reuses keys 2 and 3 from `identityOptions` for the same two labels, leaving out key 1. A
        // value picked here is therefore also a valid `identityOptions` key.
        tempOption = new Option();
        tempOption.setName("在职人员");
        tempOption.setKey(2);
        workStatusOptions.add(tempOption);

        tempOption = new Option();
        tempOption.setName("企业负责人");
        tempOption.setKey(3);
        workStatusOptions.add(tempOption);

    }

    /**
     * @Description: 获取选项
     */
    public static void fetchOptions(final Context mContext) {
        // Runs first, so the fixed lists are ready even if the request below fails or returns a
        // code other than 1000.
        initOptions();
        // Timestamp in whole seconds, since the integer division drops the milliseconds. The same
        // value goes into the signed string and into the `auth_tms` query parameter, so the two
        // stay consistent.
        long now = System.currentTimeMillis() / 1000;

        String signKey = NetConstantParams.getSignKey(mContext);
        // Concatenates the seconds value and the sign key as text. For example, now = 1234 gives
        // "1234" followed by the key.
        String str = now + signKey;

        String deviceId = NetConstantParams.getDeviceIdOrDefault(mContext);

        String sign = "";
        try {
            // Keeps the 16 characters from index 8 through 23 of the string returned by
            // `MD5Util.md5`. If either checked exception is thrown, it is printed and `sign` keeps
            // its initial value.
            sign = MD5Util.md5(str).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The signature is appended directly after `loanOpIndexUrl`, so that constant must end
        // where the signature value belongs. Timestamp and device id follow as the `auth_tms` and
        // `auth_did` parameters.
        String orderUrl = NetConstantParams.loanOpIndexUrl + sign + "&auth_tms="  + now + "&auth_did=" + deviceId;

        // Left empty. It is still passed to `addEncryptedData` below.
        HashMap<String, Object> parameters = new HashMap<>();

        PostRequest<String> postRequest = new
                PostRequest<>(orderUrl,
                String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object result) {
                // Casts the result to `String`, in line with the `String.class` response type
                // given to the constructor.
                parseOptions((String) result);
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error only the dialog is closed. No list is changed, so the
                // server-filled fields keep whatever they held before.
                LoadingDialog.dismiss();
            }

            public void parseOptions(String optionsResponse) {
                // Closes the dialog before parsing, so a malformed reply that throws
                // `JSONException` below still leaves no dialog open.
                LoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(optionsResponse);
                    // `optInt` returns 0 when `rs_code` is missing, and `optJSONObject` returns
                    // null when `details` is missing or is not an object. Either case fails the
                    // check below.
                    int rsCode = jsonObject.optInt("rs_code");
                    JSONObject detailsObject = jsonObject.optJSONObject("details");

                    // Only a reply with code 1000 and a `details` object updates the lists. Any
                    // other reply is ignored without an error.
                    if (rsCode == 1000 && detailsObject != null) {
                        LogUtil.logLong("InformationUtil:", detailsObject.toString());
                        Gson gson = new Gson();

                        // `optJSONArray` returns null for a missing key, and `String.valueOf`
                        // turns that into the text "null", which Gson parses to a null list. A key
                        // absent from `details` therefore sets its field to null instead of
                        // keeping the previous list.
                        sosNexusOptions = gson.fromJson(String.valueOf(detailsObject.optJSONArray("sos_nexus")),
                                new TypeToken<List<Option>>() {
                                }.getType());
                        registerTypeOptions = gson.fromJson(String.valueOf(detailsObject.optJSONArray("register_type")),
                                new TypeToken<List<Option>>() {
                                }.getType());
                        marriageOptions = gson.fromJson(String.valueOf(detailsObject.optJSONArray("marriage")),
                                new TypeToken<List<Option>>() {
                                }.getType());
                        usageOptions = gson.fromJson(String.valueOf(detailsObject.optJSONArray("usage")),
                                new TypeToken<List<Option>>() {
                                }.getType());
                        carTypeOptions = gson.fromJson(String.valueOf(detailsObject.optJSONArray("car_type")),
                                new TypeToken<List<Option>>() {
                                }.getType());
                        houseTypeOptions = gson.fromJson(String.valueOf(detailsObject.optJSONArray("house_type")),
                                new TypeToken<List<Option>>() {
                                }.getType());
                        gradeOptions = gson.fromJson(String.valueOf(detailsObject.optJSONArray("grade")),
                                new TypeToken<List<Option>>() {
                                }.getType());
                        companyTypeOptions = gson.fromJson(String.valueOf(detailsObject.optJSONArray("company_type")),
                                new TypeToken<List<Option>>() {
                                }.getType());
                        // Keys are read from `details` by name. Each assignment is independent, so
                        // one missing key affects only its own field.
                        typeOptions = gson.fromJson(String.valueOf(detailsObject.optJSONArray("type")),
                                new TypeToken<List<Option>>() {
                                }.getType());
                        industryOptions = gson.fromJson(String.valueOf(detailsObject.optJSONArray("industry")),
                                new TypeToken<List<Option>>() {
                                }.getType());
                        educationOptions = gson.fromJson(String.valueOf(detailsObject.optJSONArray("education")),
                                new TypeToken<List<Option>>() {
                                }.getType());
                        professionOptions = gson.fromJson(String.valueOf(detailsObject.optJSONArray("profession")),
                                new TypeToken<List<Option>>() {
                                }.getType());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Set before the request is queued, together with `addEncryptedData` below. Both configure
        // the request object before it is handed to `VolleyManager`.
        postRequest.setParseJson(false);


        // Passes the same sign key used for the URL signature, with the still-empty parameter map.
        postRequest.addEncryptedData(signKey, parameters);

        // The dialog is shown before the request is queued. It is closed in `onError` or in
        // `parseOptions`, so each completed request closes it once.
        LoadingDialog.show(mContext, false);
        // Queues the prepared request. The reply then arrives through the listener defined above.
        VolleyManager.addRequest(postRequest, null);
    }

}
