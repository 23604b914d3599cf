package com.daldetec.loan;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.db.DaldeTecDBHelper;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.session.CredentialStore;
import com.daldetec.loan.session.UserSession;
import com.daldetec.maf.app.AppLifecycleTracker;
import com.daldetec.module.analytics.EventTracker;
import com.ixtetix.flashloan.AppLauncher;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import stubserver.LendingApi;

import static org.junit.Assert.assertEquals;

/**
 * 宿主一侧: Robolectric 每个测试一个新的 Application, 而 SDK 的单例记着上一个; 这里让 SDK 像在新进程里一样重新开始.
 */
public final class SdkProcess {

    private SdkProcess() {
    }

    /** 新进程: SDK 的单例 (Context、请求队列、会话与凭据的内存副本、埋点) 清空. */
    public static void restart() throws Exception {
        clear(SdkContext.class, null, "instance");
        clear(ApiClient.class, null, "mInstance");
        clear(UserSession.class, null, "instance");
        clear(DaldeTecDBHelper.class, null, "sInstance");
        clear(EventTracker.class, null, "instance");
        for (String field : new String[]{"channelId", "appId", "publicKey", "secretKey"}) {
            clear(CredentialStore.class, CredentialStore.getInstance(), field);
        }
        AppLifecycleTracker.getInstance().stop();
    }

    private static void clear(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, null);
    }

    /** 宿主 MyApplication 读取的清单 meta-data. */
    public static String metaData(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return data.getString(name);
    }

    /** 应用启动时 MyApplication.onCreate 经 PPDLoanAgent 交给 SDK 服务的配置, 在系统运行这些服务后生效. */
    public static void hostInit() {
        AppLauncher.idle(50);
    }

    /** 等 SDK 的一次请求答复. */
    public static JSONObject call(String url, Map<String, String> params) throws Exception {
        final String[] answer = new String[1];
        ApiClient.getInstance().request(RuntimeEnvironment.getApplication(), url, params, new ProcessCallback() {
            @Override
            public void onResponse(int code, String message) {
                answer[0] = message;
            }
        });
        for (int i = 0; i < 300 && answer[0] == null; i++) {
            AppLauncher.idle(10);
        }
        return new JSONObject(answer[0]);
    }

    /** 按 LoanApplySubmitActivity 的发标参数提交一笔借款, 返回答复的 Result. */
    public static int createListing(String amount, String months, String rate, boolean isPay, String listingType,
                                    String loanUse) throws Exception {
        Map<String, String> listing = new HashMap<>();
        listing.put("ClientType", "3");
        listing.put("Amount", amount);
        listing.put("PayType", isPay ? "1" : "0");
        listing.put("Months", months);
        listing.put("Rate", rate);
        listing.put("IsPay", isPay ? "True" : "False");
        listing.put("ChannelSource", "");
        listing.put("ListingType", listingType);
        listing.put("loanUse", loanUse);
        return call(ApiEndpoints.getInstance().createListingV2Url, listing).getInt("Result");
    }

    /** 新用户按 LoginActivity 的请求注册 (验证码取自手机收到的短信), 会话按 SDK 的方式保存. */
    public static void signUp(String mobile) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("Mobile", mobile);
        params.put("DeviceFP", "fp-" + mobile);
        params.put("ServiceType", "1");
        assertEquals(0, call(ApiEndpoints.getInstance().sendSmsRegisterCodeUrl, params).getInt("ResultCode"));
        params.remove("ServiceType");
        params.put("Role", "8");
        params.put("Code", LendingApi.lastSms(mobile));
        JSONObject session = call(ApiEndpoints.getInstance().registerUrl, params);
        Context app = RuntimeEnvironment.getApplication();
        UserSession.getInstance().saveTokens(app, session.getString("AccessToken"), session.getString("RefreshToken"))
                .saveOpenId(app, session.getString("OpenID")).savePassedMobile(app, mobile);
    }
}
