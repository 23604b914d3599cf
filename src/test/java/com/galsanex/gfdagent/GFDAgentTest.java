package com.galsanex.gfdagent;

import android.app.Activity;
import android.content.Intent;

import com.galsanex.gfdagent.sdk.DsApi;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.gfdagent.sdk.IGFDApplyCallBack;
import com.galsanex.gfdagent.sdk.activity.GFDCordovaCommonActivity;
import com.ixtetix.flashloan.AppLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GFDAgentTest {

    private Activity host;

    private final String mobile = GfdPages.newMobile();

    @Before
    public void setUp() throws Exception {
        GfdPages.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initReadsTheSdkConfigAndTheAppsKeysAndPointsAtTheServer() {
        assertEquals("2.3.0", GFDAgent.SDK_VERSION);
        assertEquals(3, GFDAgent.tabNumber);
        assertEquals("flashloan", GFDAgent.getAppId());
        assertEquals(System.getProperty("flashloan.server") + "/gfd/appv2/x", String.format(DsApi.appBaseUrl, "/x"));
    }

    @Test
    public void showLogsTheAppsUserInAfterTheyRegisteredOnTheScorePage() throws Exception {
        Intent home = GfdPages.registerAndShow(host, mobile, null);

        assertEquals(mobile, home.getStringExtra("agent_phone_number"));
        assertEquals(mobile, GFDAgent.getInstance().getLoginUserInfo().getUserName());
        assertTrue(GFDAgent.getInstance().getLoginUserInfo().getToken().length() > 10);
        // 已登录且手机号未变: 直接进首页
        GFDAgent.show(host, mobile);
        assertEquals(home.getComponent(), shadowOf(host).getNextStartedActivity().getComponent());
    }

    @Test
    public void afterTheHostLogsOutShowWithoutAPhoneOpensTheRegisterPage() throws Exception {
        GfdPages.registerAndShow(host, mobile, null);

        GFDAgent.getInstance().logout();
        assertNull(GFDAgent.getInstance().getLoginUserInfo());
        GFDAgent.show(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(GFDCordovaCommonActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("cordova_load_url"), next.getStringExtra("cordova_load_url")
                .startsWith(String.format(DsApi.h5BaseUrl, "/user/register?isRegister=0&mobile=&")));
    }

    @Test
    public void aBadPhoneNumberIsRefusedWithTheServersMessage() {
        GFDAgent.show(host, "12345");
        AppLauncher.idle(1500);
        Intent next = shadowOf(host).getNextStartedActivity();
        // checkMobileAndChannel 拒绝时进入 H5 登录
        assertEquals(GFDCordovaCommonActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("cordova_load_url").contains("/user/login?isRegister=0&mobile=12345"));
    }

    @Test
    public void applyCallBackReachesTheHostsCallback() {
        final List<String> results = new ArrayList<>();
        GFDAgent.getInstance().setGfdApplyCallBack(new IGFDApplyCallBack() {
            @Override
            public void gfdApplyCallBack(boolean isSuccess, String msg) {
                results.add(isSuccess + ":" + msg);
            }
        });
        GFDAgent.getInstance().applyCallBack(true, "申请成功");
        assertEquals("[true:申请成功]", results.toString());
    }
}
