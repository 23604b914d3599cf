package com.ixtetix.flashloan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 宿主: 在 Robolectric 下像 Android 一样启动本应用 (先起服务端替身, 或用 -Dflashloan.server 指向已运行的一个;
 * 然后清单里的 Application, 再启动页,
 * 或命令行给出的 Activity 及其 key=value 字符串 extras), 打印屏幕上可见的文字和它启动的下一个 Activity.
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.ixtetix.flashloan.AppLauncher [-Dexec.args="类名 key=value ..."]
 */
public class AppLauncher {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("server: " + StubServer.ensureRunning());
        // Robolectric 在自己的类加载器里重新加载本类, 参数经系统属性传过去
        System.setProperty("launcher.args", String.join("\n", args));
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            String args = System.getProperty("launcher.args", "");
            System.out.println(describe(launch(args.isEmpty() ? new String[0] : args.split("\n"))));
        }
    }

    /** 启动: 第一个不含 '=' 的参数是 Activity 类名, 没有则用清单里的启动页; 其余 key=value 作为 extras. */
    public static Activity launch(String... args) throws ClassNotFoundException {
        Intent intent = null;
        for (String arg : args) {
            if (!arg.contains("=") && intent == null) {
                intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(arg));
            }
        }
        if (intent == null) {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                throw new IllegalStateException("清单里没有启动页, 请在命令行给出 Activity 类名");
            }
        }
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                intent.putExtra(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(300);
        return activity;
    }

    /** 让主线程处理消息, 也等网络回调到达. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end
                // 机器忙时服务端替身的回答可能晚到: 等它答完, 最多再等 10 秒
                || (StubServer.busy() && System.currentTimeMillis() < end + 10000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 一棵视图里所有可见的文字, 按出现顺序. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("activity: ").append(activity.getClass().getName()).append('\n');
        sb.append("texts: ").append(texts(activity.getWindow().getDecorView())).append('\n');
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("dialog: ").append(texts(dialog.getWindow().getDecorView())).append('\n');
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            sb.append("next: ").append(next.getComponent().getClassName()).append(' ').append(next.getExtras()).append('\n');
        }
        return sb.toString();
    }
}
