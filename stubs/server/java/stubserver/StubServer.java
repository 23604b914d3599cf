/*
 * Server replacement: one small JDK HttpServer with in-memory state that stands in for every backend
 * the app and its SDKs call (the flashloan API behind NetConstantParams, the lending open API behind
 * com.daldetec.loan.session.ApiEndpoints, the device-id service of com.priderex.caesar.sdk, the gfd
 * and auth SDKs' services). Each area registers its endpoints under its own path prefix.
 *
 * Start it alone:  mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer -Dexec.args=8080
 * The app finds it through the system property flashloan.server (http://127.0.0.1:PORT).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    /** The setting every base URL of the app reads. */
    public static final String PROPERTY = "flashloan.server";

    private static StubServer shared;
    private static final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private static volatile long lastAnswer;

    private final HttpServer http;
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    public interface Handler {
        /** Returns a String or byte[] body (JSON when it starts with '{' or '['), or a {@link Reply}. */
        Object handle(Request request) throws Exception;
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        registerAreas();
        http.start();
    }

    /** Every area's endpoints, each with fresh state. */
    private void registerAreas() {
        routes.clear();
        new DeviceIdApi().register(this);
        new AuthApi().register(this);
        new AnalyticsApi().register(this);
        new GfdApi().register(this);
        new LendingApi().register(this);
        new LendingAccountApi().register(this);
        new LendingOnboardingApi().register(this);
        new FlashloanApi().register(this);
        new ProductApi().register(this);
        new OrderApi().register(this);
        new CreditApi().register(this);
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /**
     * The one server of this JVM for the launcher and the tests: started on a free port unless
     * flashloan.server already points at a running one, and the setting is pointed at it.
     */
    public static synchronized String ensureRunning() throws IOException {
        String url = System.getProperty(PROPERTY);
        if (url != null && answers(url)) {
            return url;
        }
        shared = start(0);
        System.setProperty(PROPERTY, shared.baseUrl());
        return shared.baseUrl();
    }

    private static boolean answers(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + "/ping").openConnection();
            c.setConnectTimeout(500);
            return c.getResponseCode() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void route(String path, Handler handler) {
        routes.put(path.toLowerCase(), handler);
    }

    private synchronized Handler find(String path) {
        Handler h = routes.get(path.toLowerCase());
        if (h != null) {
            return h;
        }
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("/*") && path.toLowerCase().startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    /** True while a request is being answered, or an answer went out so lately that its caller may not have read it yet. */
    public static boolean busy() {
        return inFlight.get() > 0 || System.currentTimeMillis() - lastAnswer < 300;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastAnswer = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request request = new Request(ex);
            Handler handler = "/ping".equals(request.path) ? r -> "pong" : find(request.path);
            if (handler == null) {
                reply = new Reply(404, "text/plain", ("no endpoint " + request.path).getBytes(StandardCharsets.UTF_8));
            } else {
                reply = Reply.of(handler.handle(request));
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + server.baseUrl() + "  (run the app with -D" + PROPERTY + "=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }
}
