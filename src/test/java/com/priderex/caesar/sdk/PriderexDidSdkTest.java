package com.priderex.caesar.sdk;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.ixtetix.flashloan.AppLauncher;
import com.priderex.caesar.sdk.common.DeviceIdManager;
import com.priderex.caesar.sdk.common.DeviceInfoCollector;
import com.priderex.caesar.sdk.net.BatteryReceiver;
import com.priderex.caesar.sdk.service.DynamicJobService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;

import java.net.ServerSocket;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设备号 SDK, 像宿主 LoginActivity 那样取得 (getInstance) 和停止 (destroy), 对着服务端替身. */
@RunWith(RobolectricTestRunner.class)
public class PriderexDidSdkTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.ensureRunning();
        // Android 总有默认的异常处理器, JVM 没有: 否则 CrashReporter 交不出去就结束整个 JVM
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        }
    }

    private static PriderexBaseContext context() {
        return new PriderexBaseContext(RuntimeEnvironment.getApplication(), "flashloan", "flashloan-key");
    }

    /** 取设备号, 等到回调和 SDK 的全部请求都回来. */
    private static PriderexDidMessage generate(PriderexDidSdk sdk, PriderexBaseContext context, String sessionId, boolean[] succeeded) {
        final PriderexDidMessage[] result = new PriderexDidMessage[1];
        sdk.generateDeviceId(context, sessionId, new PriderexDidCallback() {
            @Override
            public void actionSucceed(PriderexDidMessage message) {
                succeeded[0] = true;
                result[0] = message;
            }

            @Override
            public void actionFailed(PriderexDidMessage message) {
                succeeded[0] = false;
                result[0] = message;
            }
        });
        for (int i = 0; i < 500 && (result[0] == null || DeviceInfoCollector.retryCount > 0); i++) {
            AppLauncher.idle(10);
        }
        assertNotNull("no callback", result[0]);
        return result[0];
    }

    @Test
    public void generateDeviceIdReturnsTheServersIdForThisDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PriderexDidSdk sdk = PriderexDidSdk.getInstance();
        boolean[] ok = new boolean[1];

        PriderexDidMessage first = generate(sdk, context(), "login-1", ok);
        assertTrue(first.getMessage(), ok[0]);
        assertEquals(0, first.getStatus());
        assertTrue(first.getMessage(), first.getMessage().matches("[0-9a-f]{32}"));
        // SDK 启动的守护服务在运行: 它安排了定时拉起的任务
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(0x7d1d);
        assertEquals(DynamicJobService.class.getName(), job.getService().getClassName());

        PriderexDidMessage again = generate(sdk, context(), "login-2", ok);
        assertTrue(again.getMessage(), ok[0]);
        assertEquals(first.getMessage(), again.getMessage());

        ShadowBuild.setModel("another-phone");
        PriderexDidMessage other = generate(sdk, context(), "login-3", ok);
        assertTrue(other.getMessage(), ok[0]);
        assertNotEquals(first.getMessage(), other.getMessage());
        sdk.destroy();
    }

    @Test
    public void serverErrorsAndRefusedConnectionsReachTheFailureCallbackAndDestroyStops() throws Exception {
        String didUrl = DeviceIdManager.DID_URL;
        try {
            PriderexDidSdk sdk = PriderexDidSdk.getInstance();
            boolean[] ok = new boolean[1];
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            PriderexBaseContext refused = context();
            refused.setDidServerUrl("http://127.0.0.1:" + port + "/did");
            PriderexDidMessage message = generate(sdk, refused, "login-refused", ok);
            assertTrue(!ok[0]);
            assertEquals(109, message.getStatus());

            PriderexBaseContext wrongPath = context();
            wrongPath.setDidServerUrl(StubServer.ensureRunning() + "/nothing");
            message = generate(sdk, wrongPath, "login-404", ok);
            assertTrue(!ok[0]);
            assertEquals(107, message.getStatus());
            assertTrue(message.getMessage(), message.getMessage().contains("404"));

            assertTrue(hasBatteryReceiver());
            sdk.destroy();
            assertTrue(!hasBatteryReceiver());
        } finally {
            DeviceIdManager.DID_URL = didUrl;
        }
    }

    private static boolean hasBatteryReceiver() {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof BatteryReceiver) {
                return true;
            }
        }
        return false;
    }
}
