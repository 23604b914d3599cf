package com.ixtetix.flashloan.myapplication;

import android.content.Context;

import com.daldetec.loan.SdkProcess;
import com.daldetec.loan.session.CredentialStore;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.google.gson.JsonObject;
import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.utils.SPUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.FlashloanApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** 应用启动时 MyApplication 配好各个 SDK; 应用退到后台时上报 "exit" 统计。 */
public class MyApplicationTest extends AppStartTest {

    @Test
    public void startingTheAppSetsUpEverySdk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());

        assertEquals("flashloan", GFDAgent.getAppId());
        SdkProcess.restart(); // SDK 不留上一个测试的配置
        AppLauncher.idle(50); // 系统执行借款 SDK 启动的服务, 配置随之交给它
        assertEquals(SdkProcess.metaData("PPD_APP_ID"), CredentialStore.getInstance().getAppId());
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void leavingTheAppReportsItsStatistics() throws Exception {
        fromSplash();
        int did = SPUtil.getInt(RuntimeEnvironment.getApplication(), "did", 0, 1);
        AppLauncher.close();
        AppLauncher.advance(1000);

        List<String> codes = new ArrayList<>();
        for (JsonObject event : FlashloanApi.events()) {
            if (event.get("did").getAsInt() == did) {
                codes.add(event.get("event_code").getAsString() + "/" + event.get("value").getAsString());
            }
        }
        assertTrue(codes.toString(), codes.contains("start/"));
        assertEquals(codes.toString(), "exit/homeKey", codes.get(codes.size() - 1));
    }
}
