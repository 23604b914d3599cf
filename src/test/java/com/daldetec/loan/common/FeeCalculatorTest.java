package com.daldetec.loan.common;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.daldetec.loan.SdkProcess;
import com.daldetec.loan.SdkTest;
import com.daldetec.loan.model.PayFeeResult;
import com.daldetec.loan.model.Rates;
import com.ixtetix.flashloan.AppLauncher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FeeCalculator: the fee script is fetched and cached, each calculation calls it in the WebView with the rate and
 * amount, and its answer comes back through the daldetec bridge. The WebView's JavaScript engine is Rhino here.
 */
public class FeeCalculatorTest extends SdkTest {

    private static String base;
    private Activity activity;
    private final String[] state = new String[1];
    private final PayFeeResult[] result = new PayFeeResult[1];

    @BeforeClass
    public static void serverUrl() throws Exception {
        base = StubServer.ensureRunning();
    }

    @Before
    public void setUp() throws Exception {
        SdkProcess.hostInit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private FeeCalculator fetch(String url) {
        FeeCalculator calculator = new FeeCalculator(activity, new FeeCalculator.ScriptListener() {
            @Override
            public void onReady() {
                state[0] = "ready";
            }

            @Override
            public void onFailed() {
                state[0] = "failed";
            }
        }, new FeeCalculator.PayFeeCallback() {
            @Override
            public void onResult(PayFeeResult payFeeResult) {
                result[0] = payFeeResult;
            }
        });
        calculator.fetchScript(url);
        for (int i = 0; i < 300 && state[0] == null; i++) {
            AppLauncher.idle(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // 页面加载后等 1 秒才算就绪
        }
        return calculator;
    }

    @Test
    public void theCachedScriptComputesTheMonthlyPaymentOfTheAmountAtTheRate() throws Exception {
        FeeCalculator calculator = fetch(base + "/lending/static/feecalc.js");
        assertEquals("ready", state[0]);
        File script = new File(activity.getFilesDir(), "script/feeCalc.script");
        assertTrue(script.exists());

        calculator.calculate("10000", JSON.parseObject("{\"YearRate\":12,\"Month\":12,\"HandRate\":2,\"PayType\":1}", Rates.class));
        Field field = FeeCalculator.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView webView = (WebView) field.get(calculator);
        String call = shadowOf(webView).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:calforandroid('"));

        Context js = Context.enter(); // 页面里的 JS 引擎
        try {
            js.setOptimizationLevel(-1);
            Scriptable scope = js.initStandardObjects();
            ScriptableObject.putProperty(scope, "daldetec", Context.javaToJS(shadowOf(webView).getJavascriptInterface("daldetec"), scope));
            js.evaluateString(scope, new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8), "feeCalc", 1, null);
            js.evaluateString(scope, call.substring("javascript:".length()), "call", 1, null);
        } finally {
            Context.exit();
        }
        AppLauncher.idle(50);

        assertEquals("888.49", result[0].monthlyPayment);
        assertEquals("200.00", result[0].handFee);
        assertEquals("9800.00", result[0].balance);
        assertEquals(12, result[0].data.size());
    }

    @Test
    public void aUrlWithoutTheScriptLeavesTheCalculatorUnready() {
        fetch(base + "/lending/static/none.js");
        assertEquals("failed", state[0]);
    }
}
