package com.daldetec.loan;

import android.webkit.WebView;

import com.ixtetix.flashloan.AppLauncher;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * 宿主一侧: Robolectric 的 WebView 不执行脚本, 这里替它做 — 页面的 &lt;script&gt; (或脚本文件) 与 SDK 之后 loadUrl 的每个
 * javascript: 地址在 Rhino 中执行, 页面里的 JS 对象是 WebView 上注入的 Java 接口.
 */
final class PageScript implements AutoCloseable {
    private static final Pattern SCRIPT = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL);

    private final WebView webView;
    private final Context js;
    private final Scriptable scope;
    private int next;

    /** 接管 WebView 的脚本: names 为页面使用的注入对象 */
    PageScript(WebView webView, String... names) {
        this.webView = webView;
        js = Context.enter();
        js.setOptimizationLevel(-1);
        js.setLanguageVersion(Context.VERSION_ES6);
        scope = js.initStandardObjects();
        for (String name : names) {
            Object bridge = shadowOf(webView).getJavascriptInterface(name);
            ScriptableObject.putProperty(scope, name, Context.javaToJS(bridge, scope));
        }
    }

    /** 页面上的操作 (如点击按钮时执行的函数), 然后执行由此引起的回调 */
    Object run(String script) {
        Object result = js.evaluateString(scope, script, webView.getUrl(), 1, null);
        pump();
        return result;
    }

    /** 依次执行 WebView 新加载的内容, 直到没有新的: 页面 (http/file) 运行其脚本, javascript: 地址直接执行 */
    void pump() {
        List<String> loaded = ((ShadowPageWebView) Shadow.extract(webView)).loaded;
        for (int i = 0; i < 500; i++) {
            if (next == loaded.size()) {
                AppLauncher.idle(100);
                if (next == loaded.size()) {
                    return;
                }
            }
            String url = loaded.get(next++);
            if (url.startsWith("javascript:")) {
                js.evaluateString(scope, url.substring("javascript:".length()), "javascript", 1, null);
            } else {
                String content = fetch(url);
                Matcher m = SCRIPT.matcher(content);
                boolean html = false;
                while (m.find()) {
                    html = true;
                    js.evaluateString(scope, m.group(1), url, 1, null);
                }
                if (!html) { // 脚本文件本身
                    js.evaluateString(scope, content, url, 1, null);
                }
            }
        }
    }

    private static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError("page " + url, e);
        }
    }

    @Override
    public void close() {
        Context.exit();
    }
}
