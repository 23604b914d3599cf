package com.daldetec.loan.session;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daldetec.loan.SdkContext;
import com.daldetec.loan.SdkProcess;
import com.daldetec.loan.SdkTest;
import com.daldetec.maf.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** What CredentialStore and UserSession keep across processes, and how. */
public class SessionStoreTest extends SdkTest {

    @Before
    public void sdkContext() {
        SdkContext.initialize(app);
    }

    private String stored(String key) {
        SharedPreferences prefs = app.getSharedPreferences(PreferenceUtil.PREFS_NAME, 0);
        return prefs.getString(key, null);
    }

    @Test
    public void credentialsAndChannelAreKeptEncryptedAndReadBackInANewProcess() throws Exception {
        CredentialStore.getInstance().saveCredentials("app-1", "public-key", "secret-key");
        CredentialStore.getInstance().saveChannelId("loan_sdk_demo");
        assertNotEquals("secret-key", stored("ae_sprik"));
        assertFalse(stored("ae_cpubk").contains("public-key"));

        SdkProcess.restart();
        SdkContext.initialize(app);
        assertEquals("app-1", CredentialStore.getInstance().getAppId());
        assertEquals("public-key", CredentialStore.getInstance().getPublicKey());
        assertEquals("secret-key", CredentialStore.getInstance().getSecretKey());
        assertEquals("loan_sdk_demo", CredentialStore.getInstance().getChannelId());
    }

    @Test
    public void aSessionNeedsBothTokensAndClearingEndsIt() throws Exception {
        UserSession session = UserSession.getInstance();
        assertFalse(session.isLoggedIn(app));
        PreferenceUtil.putString(app, "token", "access");
        assertFalse("no refresh token", session.isLoggedIn(app));

        session.saveTokens(app, "access", "refresh").saveOpenId(app, "open-1");
        SdkProcess.restart();
        assertTrue(UserSession.getInstance().isLoggedIn(app));
        assertEquals("open-1", UserSession.getInstance().getOpenId(app));

        UserSession.getInstance().clearCredentials(app);
        assertFalse(UserSession.getInstance().isLoggedIn(app));
        SdkProcess.restart();
        assertFalse(UserSession.getInstance().isLoggedIn(app));
    }

    @Test
    public void thePassedMobileMatchesOnlyItselfAndIsNotStoredInClear() {
        UserSession.getInstance().savePassedMobile(app, "13800000000");
        assertTrue(UserSession.getInstance().isPassedMobile(app, "13800000000"));
        assertFalse(UserSession.getInstance().isPassedMobile(app, "13800000001"));
        assertNotEquals("13800000000", stored("passed_mobile"));
    }

    @Test
    public void uploadUrlsAreKeptOnlyAsAPairOfImageAddresses() {
        UserSession.saveUploadUrls(app, "https://img.example/front.jpg", "https://img.example/hand.png");
        assertArrayEquals(new String[]{"https://img.example/front.jpg", "https://img.example/hand.png"}, UserSession.getUploadUrls(app));

        UserSession.saveUploadUrls(app, "https://img.example/front.jpg", "ftp://img.example/hand.gif");
        String[] cleared = UserSession.getUploadUrls(app);
        assertTrue(cleared == null || (TextUtils.isEmpty(cleared[0]) && TextUtils.isEmpty(cleared[1])));

        UserSession.saveUserInfo(app, "330100199001011234", "张三");
        assertEquals("330100199001011234", UserSession.getUserInfo(app));
        assertEquals("张三", UserSession.getUrn(app));
        assertFalse(stored("ui").contains("3301"));
    }
}
