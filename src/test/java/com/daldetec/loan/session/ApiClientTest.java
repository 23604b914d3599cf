package com.daldetec.loan.session;

import android.content.Intent;

import com.daldetec.loan.SdkProcess;
import com.daldetec.loan.SdkTest;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.ui.LoginActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.LendingApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** ApiClient 的规则: 过期的访问令牌自动刷新并重发, 刷新被拒时回到登录页; 敏感字段用平台公钥加密. */
public class ApiClientTest extends SdkTest {



    @Before
    public void hostStartsTheSdk() throws Exception {
        SdkProcess.hostInit();
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheRequestSentAgain() throws Exception {
        SdkProcess.signUp("13900000011");
        String expired = UserSession.getInstance().getToken(app);
        LendingApi.expireAccessToken("13900000011");

        JSONObject answer = SdkProcess.call(ApiEndpoints.getInstance().initAppAmountUrl, new HashMap<String, String>());

        assertEquals(0, answer.getInt("Result"));
        UserSession.getInstance().clearCachedFields(app);
        assertNotEquals(expired, UserSession.getInstance().getToken(app));
    }

    @Test
    public void aRefusedRefreshEndsTheSessionAtTheLoginScreen() throws Exception {
        SdkProcess.signUp("13900000012");
        UserSession.getInstance().saveTokens(app, "expired", "not-a-refresh-token");
        final String[] answer = new String[1];

        ApiClient.getInstance().request(app, ApiEndpoints.getInstance().initAppAmountUrl, new HashMap<String, String>(),
                new ProcessCallback() {
                    @Override
                    public void onResponse(int code, String message) {
                        answer[0] = message;
                    }
                });
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            AppLauncher.idle(10);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(answer[0]);
    }

    @Test
    public void theKeyAuthIsEncryptedWithThePlatformsPublicKey() throws Exception {
        String appId = CredentialStore.getInstance().getAppId();
        Map<String, String> params = new HashMap<>();
        params.put("AppId", appId);
        params.put("KeyAuth", ApiClient.getInstance().encryptPassword(appId)); // InitActivity.verifyServerKey
        assertEquals(0, SdkProcess.call(ApiEndpoints.getInstance().appServerKeyAuthUrl, params).getInt("Result"));

        params.put("KeyAuth", appId);
        assertEquals(1, SdkProcess.call(ApiEndpoints.getInstance().appServerKeyAuthUrl, params).getInt("Result"));
    }
}
