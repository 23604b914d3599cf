package com.ixtetix.flashloan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 宿主: 在 Robolectric 下像 Android 一样启动本应用 (先起服务端替身, 或用 -Dflashloan.server 指向已运行的一个;
 * 然后清单里的 Application, 再启动页,
 * 或命令行给出的 Activity 及其 key=value 字符串 extras), 打印屏幕上可见的文字; 它启动的下一个 Activity 也照样启动,
 * 直到不再跳转 (启动页 → 首页). 应用启动的 Service 像系统那样运行 (主线程处理消息时).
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
            Activity activity = launch(args.isEmpty() ? new String[0] : args.split("\n"));
            for (int i = 0; activity != null && i < 5; i++) {
                advance(3000);
                System.out.println(describe(activity));
                activity = next(activity);
            }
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
        return start(cls, intent);
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        idle(300);
        return controller.get();
    }

    /** Starts, as Android would, the Activity that from started last (null when it started none). */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Hands the result child finished with back to the Activity that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(300);
    }

    /** Ends every Activity started here (the app is left; starting again begins at the launcher). */
    public static void close() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
    }

    /** Ends the process (call after each test): its Activities and Services, and the image loader's singleton with it. */
    public static void exit() {
        close();
        services.clear();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** 运行中的 Service (按类名) 与它们所在的进程 (Application; Robolectric 每个测试一个) */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static Application process;
    private static int startId;

    /**
     * 像系统那样运行应用启动与停止的 Service: 第一次启动时创建 (onCreate), 每次启动 onStartCommand, 停止时 onDestroy.
     * Robolectric 把 bindService 也记成一次启动, 分不出来: 所以本应用的 Service 不可绑定 (bindService 返回 false).
     */
    @SuppressWarnings("unchecked")
    private static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (process != app) {
            services.clear();
            process = app;
            try {
                PackageManager pm = app.getPackageManager();
                for (ServiceInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                    shadowOf(app).declareComponentUnbindable(new ComponentName(app, info.name));
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<?> running = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue; // 隐式的 Intent: Android 5.0 起不启动
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** 让主线程处理消息, 也等网络回调到达. */
    public static void idle(long millis) {
        loop(millis, false);
    }

    /** 让时间过去 millis: 主线程的时钟随之前进, 延时的消息到时执行, 也等网络回调到达. */
    public static void advance(long millis) {
        loop(millis, true);
    }

    private static void loop(long millis, boolean clock) {
        long end = System.currentTimeMillis() + millis;
        do {
            if (clock) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            runServices();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end
                // 机器忙时服务端替身的回答可能晚到: 等它答完, 最多再等 10 秒
                || (StubServer.busy() && System.currentTimeMillis() < end + 10000));
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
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
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            sb.append("next: ").append(next.getComponent().getClassName()).append(' ').append(next.getExtras()).append('\n');
        }
        return sb.toString();
    }
}
