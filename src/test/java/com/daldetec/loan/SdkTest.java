package com.daldetec.loan;

import android.content.Context;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** 借款 SDK 的测试: 服务端替身在运行, 每个测试像新进程一样开始. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Before
    public void newProcess() throws Exception {
        SdkProcess.restart();
        app = RuntimeEnvironment.getApplication();
    }
}
