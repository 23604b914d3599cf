package com.daldetec.loan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.session.CredentialStore;
import com.daldetec.loan.gather.DataCollectionUploadHandler;
import com.daldetec.loan.gather.FastJsonConverter;
import com.daldetec.module.analytics.EventTracker;
import com.daldetec.module.datacollection.utils.DataConfig;
import com.daldetec.loan.v3.ui.InitActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 宿主调用 SDK 的入口: 启动时的配置, 以及进入借款时的服务鉴权 (永远被拒). */
public class LoanSdkEntryTest extends SdkTest {



    @Test
    public void hostSetUpStoresTheCredentialsAndStartsTheModules() throws Exception {
        DataConfig.uploadHandler = null;
        SdkProcess.hostInit(); // MyApplication.onCreate
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        PPDLoanAgent.getInstance().onLaunchCreate(main); // MainActivity.onCreate / onResume
        PPDLoanAgent.getInstance().onLaunchResume(main);
        AppLauncher.idle(50);

        assertEquals(SdkProcess.metaData("PPD_APP_ID"), CredentialStore.getInstance().getAppId());
        assertTrue(DataConfig.uploadHandler instanceof DataCollectionUploadHandler);
        assertTrue(DataConfig.jsonConverter instanceof FastJsonConverter);
        assertNotNull(EventTracker.getInstance());

        // 用存下的应用私钥签名的请求通过服务端网关 (服务鉴权本身被拒)
        final AtomicReference<Object> answer = new AtomicReference<>();
        ApiClient.getInstance().postRequest(RuntimeEnvironment.getApplication(),
                ApiEndpoints.getInstance().queryApplicationInfoByAppIdUrl, new HashMap<String, String>(), 10,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        answer.set(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        answer.set(error);
                    }
                });
        for (int i = 0; i < 300 && answer.get() == null; i++) {
            AppLauncher.idle(10);
        }
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof JSONObject);
        assertEquals(1, ((JSONObject) answer.get()).getInt("Result"));
    }

    @Test
    public void initLaunchRunsTheLicenceCheckAndClosesOnItsRefusal() throws Exception {
        SdkProcess.hostInit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        PPDLoanAgent.getInstance().initLaunch(host);
        AppLauncher.idle(50);
        InitActivity init = (InitActivity) AppLauncher.next(host);
        // 系统的权限对话框: 用户拒绝读取手机状态
        init.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        for (int i = 0; i < 300 && !init.isFinishing(); i++) {
            AppLauncher.idle(10);
        }

        assertTrue(init.isFinishing());
        assertEquals("借款服务不可用，请联系客服", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("action_dismiss", broadcasts.get(broadcasts.size() - 1).getAction());
        for (Intent next; (next = shadowOf(init).getNextStartedActivity()) != null; ) {
            assertTrue(next.toString(), next.getComponent() == null || !next.getComponent().getClassName().startsWith("com.daldetec"));
        }
    }
}
