/*
 * Part of the server replacement (see StubServer): the credit-score service of com.galsanex.gfdagent,
 * under /gfd (DsApi: appBaseUrl = /gfd/appv2%s, h5BaseUrl = /gfd/h5v2%s).
 *
 * Gateway calls (CustomStringRequest, and the H5 pages with EncryptPlugin) post the form appId, platform,
 * [encSeq], params: params is the JSON of the call, AES-encrypted with the key issued under encSeq by
 * /app/enc/aes, or else RSA-encrypted with the app's public key (manifest meta-data GFD_APP_KEY), whose
 * private key the service holds per appId. Answers: {"success":true,"data":...} or
 * {"success":false,"errorCode":..,"errorMsg":..}; 401 when the token is not the user's current one.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.LendingApi.text;

public class GfdApi {
    /** The private half of the app key in the manifest's GFD_APP_KEY (appId flashloan). */
    private static final String FLASHLOAN_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAKVOAYIveL71oJC8IBg+qAsqurUPjke/xF3/34b1DEyNc1INBrukE81Ex2y3ZErE89dtjO/xHVfHXRydFDOjmiVNM85dI09WQ1jRiTqJ8R3seDhYl31sJbVF72Ok6UUiUIC6/LlSVT5/4CQixzU9wAxniQLIJKInu+E/eR4ErTcXAgMBAAECgYAxvrnBfZuui6hYJeTapvBW+/LXzeiZOuJTD08rA89BskeD55uhGA1Fdm81DjNGNOLUb4k8I6ka40nn9HVB3Pfjyc90TS4V7hr26gUjBOKu9IU2AEJsEI2h6K+aIrLYP+Xxlb1cA5Ls6GH1dyXXm5c3qY3zZLE6j6LUvAyLaUHdgQJBANiil2eTNHeGK72IJiWLu+hUP+SrL19w/kxod/mPiwOOevPTvXkM9vxB3Y9CpJ2MSMTtGzdaBZS6csO0ud7cTaECQQDDV6HOThkaLX7XkRIvae2Xke8WfAUc6M/rQUHHEGAUCJdER3cL/2amckzK4BfWWIjS5rYgtdpFn8m5daIKfRm3AkEAhkOvJsh7WiDT9zHswpRqL8IXn3fhcnurgFu3D/tBI0EpPvlaky3P3eRMlz+smuCZMUPq/FFU6CruehEGqfNMQQJAeNOGgQ5rlnaXo4zXG77AuGUK5vR1USlsGg72OcQWOa4KqrAtoZ0riD7g4wfzlqCSmSkddGQni7NHWlC5lxVERwJBAKubIGeuCFdFsjCKY+YUZXeuWGxQc8/K+Egm0EMPO1ogwSJlBo3x4uWY4AsRdOgpJUuJnaMSyN1Yn/S/eNOCCts=";

    private static volatile GfdApi current;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, App> apps = new LinkedHashMap<>();
    private final Map<String, byte[]> aesKeys = new LinkedHashMap<>();
    private final Map<String, User> usersByMobile = new LinkedHashMap<>();
    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<JsonObject>());
    private int nextUserId = 1000;

    private static class App {
        final PrivateKey key;
        final String channelCode;
        final String channelName;

        App(String privateKey, String channelCode, String channelName) throws Exception {
            key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
            this.channelCode = channelCode;
            this.channelName = channelName;
        }
    }

    private static class User {
        String userId;
        String mobile;
        String name;
        String idCard;
        String token;
        String deviceInfo;
        final List<String> messages = new ArrayList<>();
        int unread;
        final List<String> applications = new ArrayList<>();
    }

    /** A call that the service refuses. */
    private static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Call {
        Object answer(Request request, JsonObject params, String appId) throws Exception;
    }

    void register(StubServer server) {
        current = this;
        try {
            apps.put("flashloan", new App(FLASHLOAN_PRIVATE_KEY, "FL001", "闪贷"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        gateway(server, "/app/enc/aes", this::issueAesKey);
        gateway(server, "/certification/checkMobileAndChannel", this::checkMobile);
        gateway(server, "/user/register", this::registerUser);
        gateway(server, "/msg/check", (r, p, a) -> {
            User user = auth(p);
            JsonObject data = new JsonObject();
            data.addProperty("hasMsg", user.unread > 0);
            return data;
        });
        gateway(server, "/user/userType", (r, p, a) -> auth(p).applications.isEmpty() ? "1" : "2");
        gateway(server, "/application/apply", (r, p, a) -> {
            User user = auth(p);
            String card = p.has("cardName") ? p.get("cardName").getAsString() : "";
            if (card.isEmpty()) {
                throw new Refused(400, "请选择要申请的卡");
            }
            user.applications.add(card);
            return user.applications.size();
        });
        gateway(server, "/notifications/v1", this::notifications);
        for (String kind : new String[]{"step", "blackbox", "appInfo"}) {
            gateway(server, "/log/" + kind, (r, p, a) -> {
                p.addProperty("kind", kind);
                p.remove("token");
                logs.add(p);
                return logs.size();
            });
        }
        server.route("/gfd/appv2/contract/*", this::contractPdf);
        server.route("/gfd/h5v2/*", this::page);
        server.route("/gfd/h5v2", this::page);
        server.route("/gfd/static/*", r -> Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
    }

    /** What the pages reported through BusinessLog (kind step, blackbox or appInfo), oldest first. */
    public static List<JsonObject> logs(String kind) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (current.logs) {
            for (JsonObject log : current.logs) {
                if (kind.equals(log.get("kind").getAsString())) {
                    out.add(log);
                }
            }
        }
        return out;
    }

    private void gateway(StubServer server, String path, Call call) {
        server.route("/gfd/appv2" + path, request -> {
            synchronized (this) {
                try {
                    String appId = request.param("appId");
                    JsonObject params = decrypt(appId, request.param("encSeq"), request.param("params"));
                    Object data = call.answer(request, params, appId);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("success", true);
                    reply.add("data", data instanceof JsonElement ? (JsonElement) data
                            : data instanceof Number ? new JsonPrimitive((Number) data)
                            : new JsonPrimitive(String.valueOf(data)));
                    reply.addProperty("msg", "");
                    return reply;
                } catch (Refused e) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("success", false);
                    reply.addProperty("errorCode", e.code);
                    reply.addProperty("errorMsg", e.getMessage());
                    return reply;
                }
            }
        });
    }

    private JsonObject decrypt(String appId, String encSeq, String params) throws Refused {
        App app = apps.get(appId);
        if (app == null) {
            throw new Refused(403, "应用未接入");
        }
        if (params == null) {
            throw new Refused(400, "缺少参数");
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(params);
            byte[] plain;
            if (encSeq != null) {
                byte[] key = aesKeys.get(encSeq);
                if (key == null) {
                    throw new Refused(400, "秘钥已失效");
                }
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                plain = cipher.doFinal(data);
            } else {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, app.key);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int offset = 0; offset < data.length; offset += 128) {
                    out.write(cipher.doFinal(data, offset, Math.min(128, data.length - offset)));
                }
                plain = out.toByteArray();
            }
            return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Refused e) {
            throw e;
        } catch (Exception e) {
            throw new Refused(400, "参数解密失败");
        }
    }

    /** The user whose current token the call carries. */
    private User auth(JsonObject params) throws Refused {
        User user = usersById.get(text(params, "userId"));
        if (user == null || user.token == null || !user.token.equals(text(params, "token"))) {
            throw new Refused(401, "您的账户登录超时或已在别处登录");
        }
        return user;
    }

    private User authQuery(Request request) throws Refused {
        JsonObject params = new JsonObject();
        params.addProperty("userId", request.param("userId"));
        params.addProperty("token", request.param("token"));
        return auth(params);
    }

    private Object issueAesKey(Request request, JsonObject params, String appId) {
        byte[] key = new byte[16];
        random.nextBytes(key);
        String seq = UUID.randomUUID().toString();
        aesKeys.put(seq, key);
        App app = apps.get(appId);
        JsonObject data = new JsonObject();
        data.addProperty("seq", seq);
        data.addProperty("key", Base64.getEncoder().encodeToString(key));
        data.addProperty("channelCode", app.channelCode);
        data.addProperty("channelName", app.channelName);
        return data;
    }

    /** status 1: a registered user, logged in with a new token; 2: register (register=false) or log in on the page first. */
    private Object checkMobile(Request request, JsonObject params, String appId) throws Refused {
        String mobile = text(params, "mobile");
        if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) {
            throw new Refused(400, "手机号格式不正确");
        }
        User user = usersByMobile.get(mobile);
        JsonObject data = new JsonObject();
        data.addProperty("register", user != null);
        if (user == null) {
            data.addProperty("status", 2);
            data.addProperty("msg", "请先注册");
        } else if (user.name == null) {
            data.addProperty("status", 2);
            data.addProperty("msg", "请完善信息");
        } else {
            user.token = UUID.randomUUID().toString().replace("-", "");
            user.deviceInfo = text(params, "deviceInfo");
            data.addProperty("status", 1);
            data.addProperty("token", user.token);
            data.addProperty("userId", user.userId);
        }
        return data;
    }

    /** The H5 register page's call: mobile, name, idCard. */
    private Object registerUser(Request request, JsonObject params, String appId) throws Refused {
        String mobile = text(params, "mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Refused(400, "手机号格式不正确");
        }
        if (usersByMobile.containsKey(mobile)) {
            throw new Refused(409, "该手机号已注册");
        }
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.mobile = mobile;
        user.name = text(params, "name").isEmpty() ? null : text(params, "name");
        user.idCard = text(params, "idCard");
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.messages.add("欢迎使用" + apps.get(appId).channelName + "信用分");
        user.unread = 1;
        usersByMobile.put(mobile, user);
        usersById.put(user.userId, user);
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.userId);
        data.addProperty("token", user.token);
        return data;
    }

    /** view tab1: the score pages everyone is offered; tab2: one notice per application of the user. */
    private Object notifications(Request request, JsonObject params, String appId) throws Refused {
        String h5 = "http://" + request.header("Host") + "/gfd/h5v2";
        String page = "com.galsanex.gfdagent.sdk.activity.GFDCordovaCommonActivity";
        JsonArray list = new JsonArray();
        if ("tab2".equals(text(params, "view"))) {
            List<String> applications = auth(params).applications;
            for (int i = 0; i < applications.size(); i++) {
                list.add(notice(applications.get(i) + " 的申请已提交", h5 + "/application/records?id=" + (i + 1), page, request));
            }
        } else {
            list.add(notice("查看我的信用分", h5 + "/score", page, request));
        }
        return list;
    }

    private static JsonObject notice(String title, String url, String page, Request request) {
        JsonObject notice = new JsonObject();
        notice.addProperty("title", title);
        notice.addProperty("url", url);
        notice.addProperty("image", "http://" + request.header("Host") + "/gfd/static/notice.png");
        notice.addProperty("destinationAndroidClass", page);
        return notice;
    }

    /** /gfd/appv2/contract/N.pdf?userId=&token=: the contract of the user's N-th application, as a PDF. */
    private synchronized Object contractPdf(Request request) {
        try {
            User user = authQuery(request);
            String name = request.path.substring(request.path.lastIndexOf('/') + 1);
            int n = Integer.parseInt(name.replace(".pdf", ""));
            if (n < 1 || n > user.applications.size()) {
                return Reply.status(404, "no contract " + name);
            }
            return new Reply(200, "application/pdf", onePagePdf("Contract " + n + " of user " + user.userId
                    + ", mobile " + user.mobile + ", " + user.applications.size() + " application(s)"));
        } catch (Refused | NumberFormatException e) {
            return Reply.status(e instanceof Refused ? 401 : 404, String.valueOf(e.getMessage()));
        }
    }

    /** The H5 score pages: the page's name and, on a page about one user when the query's token is current, the user's data. */
    private synchronized Object page(Request request) {
        String path = request.path.substring("/gfd/h5v2".length());
        StringBuilder body = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(path.isEmpty() ? "/" : path).append("</title></head><body>");
        if (path.matches("/faq|/tos_.*|/user/.*")) { // FAQ, terms, privacy, login and register: no one user's, no token asked
            return body.append("</body></html>").toString();
        }
        try {
            User user = authQuery(request);
            body.append("<p>").append(user.mobile).append("</p>");
            if (path.equals("/notification")) {
                for (String message : user.messages) {
                    body.append("<p>").append(message).append("</p>");
                }
                user.unread = 0;
            } else if (path.equals("/application/records")) {
                for (String card : user.applications) {
                    body.append("<p>").append(card).append("</p>");
                }
            }
        } catch (Refused e) {
            body.append("<p>").append(e.getMessage()).append("</p>");
        }
        return body.append("</body></html>").toString();
    }

    /** A valid one-page PDF showing the (ASCII) line. */
    static byte[] onePagePdf(String line) {
        String text = "BT /F1 14 Tf 50 780 Td (" + line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
