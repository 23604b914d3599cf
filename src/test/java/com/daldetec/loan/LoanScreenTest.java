package com.daldetec.loan;

import com.ixtetix.flashloan.AppLauncher;

import org.json.JSONObject;
import org.junit.Before;

import java.util.HashMap;
import java.util.Map;

/** 借款 SDK 页面的测试: 宿主已配置 SDK 并打开了首页 (onLaunchCreate 启动埋点), 页面像 SDK 那样打开. */
public abstract class LoanScreenTest extends SdkTest {

    @Before
    public void hostStartsTheSdk() throws Exception {
        SdkProcess.hostInit();
        PPDLoanAgent.getInstance().onLaunchCreate(app);
        AppLauncher.idle(50);
    }

    /** 以当前用户调用一个接口 (key, value, ...), 返回答复. */
    static JSONObject call(String url, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return SdkProcess.call(url, params);
    }
}
