/*
 * Part of the server replacement (see StubServer): the service of the auth SDK com.ixtetix.authsdk, under /auth.
 * Zhima credit: /zm/auth checks the phone or name + ID number and hands out the authorisation page and the
 * callback host that ends ZMAuthActivity. Carrier (and JD / Taobao): /h5/source checks the user and hands out a
 * data source (CreditDataBean) whose login page H5AuthActivity loads; the page checks the service password and
 * the SMS code and redirects to succUrl. Results are kept per uid for the host's own endpoints: status(uid, ident).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthApi {
    /** type → name, category of the data sources H5AuthActivity logs in to. */
    private static final Map<String, String[]> SOURCES = Map.of(
            "mobile", new String[]{"手机运营商", "carrier"},
            "jd", new String[]{"京东", "ecommerce"},
            "taobao", new String[]{"淘宝", "ecommerce"});

    private static volatile AuthApi current;

    private final Map<String, Map<String, Integer>> statuses = new ConcurrentHashMap<>();
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String base;

    /** One authorisation in progress: Zhima (type "zmop") or an H5 login. */
    private static class Task {
        String uid, type, phone, name, sms;
        boolean done;
    }

    void register(StubServer server) {
        current = this;
        base = server.baseUrl() + "/auth";
        server.route("/auth/zm/auth", this::zmAuth);
        server.route("/auth/zm/page", this::zmPage);
        server.route("/auth/zm/callback", this::zmCallback);
        server.route("/auth/h5/source", this::h5Source);
        server.route("/auth/h5/login", this::h5Login);
        server.route("/auth/h5/sms", this::h5Sms);
        server.route("/auth/h5/success", this::h5Success);
    }

    /** The auth result of a host user: 1 authorised, 2 refused, 0 none yet (ident: zmop, mobile, jd, taobao). */
    public static int status(String uid, String ident) {
        AuthApi api = current;
        Map<String, Integer> user = api == null ? null : api.statuses.get(uid);
        return user == null ? 0 : user.getOrDefault(ident, 0);
    }

    // ---- 芝麻信用: appid, uid, ways=1 + phone | ways=2 + name + idcard ----

    private Object zmAuth(Request r) {
        String refused = checkApp(r);
        String ways = String.valueOf(r.param("ways"));
        if (refused == null && "1".equals(ways)) {
            refused = checkPhone(r.param("phone"));
        } else if (refused == null && "2".equals(ways)) {
            refused = checkPerson(r.param("name"), r.param("idcard"));
        } else if (refused == null) {
            refused = "授权方式不正确";
        }
        if (refused != null) {
            return fail(refused);
        }
        Task task = newTask(r, "zmop");
        String token = UUID.randomUUID().toString();
        tasks.put(token, task);
        JsonObject data = new JsonObject();
        data.addProperty("url", base + "/zm/page?token=" + token);
        data.addProperty("host", base + "/zm/callback");
        return ok(data);
    }

    private Object zmPage(Request r) {
        Task task = tasks.get(String.valueOf(r.param("token")));
        if (task == null || !"zmop".equals(task.type) || task.done) {
            return page("芝麻信用授权", "<p>授权链接已失效</p>");
        }
        String who = task.phone != null ? mask(task.phone) : esc(task.name);
        String link = base + "/zm/callback?token=" + r.param("token") + "&state=";
        return page("芝麻信用授权", "<p>" + who + " 授权查询芝麻信用</p><a href=\"" + link + "1\">同意授权</a> <a href=\"" + link + "0\">取消</a>");
    }

    private Object zmCallback(Request r) {
        Task task = tasks.get(String.valueOf(r.param("token")));
        if (task == null || !"zmop".equals(task.type) || task.done) {
            return page("芝麻信用授权", "<p>授权链接已失效</p>");
        }
        task.done = true;
        boolean agreed = "1".equals(r.param("state"));
        setStatus(task.uid, "zmop", agreed ? 1 : 2);
        return page("芝麻信用授权", agreed ? "<p>授权成功</p>" : "<p>已取消授权</p>");
    }

    // ---- H5 数据源: appid, uid, type (+ phone, name, idcard for mobile) ----

    private Object h5Source(Request r) {
        String type = String.valueOf(r.param("type"));
        String[] source = SOURCES.get(type);
        String refused = checkApp(r);
        if (refused == null && source == null) {
            refused = "不支持的认证类型";
        }
        if (refused == null && "mobile".equals(type)) {
            refused = checkPhone(r.param("phone"));
            refused = refused != null ? refused : checkPerson(r.param("name"), r.param("idcard"));
        }
        if (refused != null) {
            return fail(refused);
        }
        Task task = newTask(r, type);
        String id = UUID.randomUUID().toString();
        tasks.put(id, task);
        JsonObject args = new JsonObject();
        args.addProperty("loginType", "mobile".equals(type) ? 2 : 1);
        args.addProperty("url", base + "/h5/login?task=" + id);
        args.addProperty("succUrl", base + "/h5/success?task=" + id);
        JsonObject data = new JsonObject();
        data.addProperty("name", source[0]);
        data.addProperty("code", type);
        data.addProperty("host", base);
        data.addProperty("category", source[1]);
        data.add("args", args);
        return ok(data);
    }

    /** GET: the login page; POST: account (JD/Taobao), password and, for the carrier, the SMS code. */
    private Object h5Login(Request r) {
        String id = String.valueOf(r.param("task"));
        Task task = tasks.get(id);
        if (task == null || "zmop".equals(task.type) || task.done) {
            return page("认证", "<p>认证链接已失效</p>");
        }
        if (!"POST".equals(r.method)) {
            return loginPage(id, task, "");
        }
        String password = String.valueOf(r.param("password"));
        if ("mobile".equals(task.type)) {
            if (!password.matches("\\d{6}")) {
                return loginPage(id, task, "服务密码为6位数字");
            }
            if (task.sms == null || !task.sms.equals(r.param("code"))) {
                return loginPage(id, task, "短信验证码错误");
            }
        } else if (String.valueOf(r.param("account")).trim().isEmpty() || password.length() < 6) {
            return loginPage(id, task, "账号或密码错误");
        }
        task.done = true;
        task.sms = null;
        setStatus(task.uid, task.type, 1);
        Reply redirect = new Reply(302, "text/plain", new byte[0]);
        redirect.headers.put("Location", base + "/h5/success?task=" + id);
        return redirect;
    }

    /** Sends the carrier's SMS code; with no phone here, the page shows the message the phone receives. */
    private Object h5Sms(Request r) {
        String id = String.valueOf(r.param("task"));
        Task task = tasks.get(id);
        if (task == null || !"mobile".equals(task.type) || task.done) {
            return page("认证", "<p>认证链接已失效</p>");
        }
        task.sms = String.format("%06d", random.nextInt(1000000));
        return loginPage(id, task, "验证码已发送至 " + mask(task.phone) + "【短信】您的验证码是" + task.sms);
    }

    private Object h5Success(Request r) {
        Task task = tasks.get(String.valueOf(r.param("task")));
        boolean done = task != null && task.done;
        return page("认证", done ? "<p>认证成功</p>" : "<p>尚未认证</p>");
    }

    private Object loginPage(String id, Task task, String message) {
        String[] source = SOURCES.get(task.type);
        StringBuilder body = new StringBuilder("<p class=\"msg\">").append(esc(message)).append("</p>");
        body.append("<form method=\"post\" action=\"").append(base).append("/h5/login\">")
                .append("<input type=\"hidden\" name=\"task\" value=\"").append(id).append("\">");
        if ("mobile".equals(task.type)) {
            body.append("<p>手机号 ").append(mask(task.phone)).append("</p>")
                    .append("<input name=\"password\" type=\"password\" placeholder=\"服务密码\">")
                    .append("<input name=\"code\" placeholder=\"短信验证码\">");
        } else {
            body.append("<input name=\"account\" placeholder=\"账号\">")
                    .append("<input name=\"password\" type=\"password\" placeholder=\"密码\">");
        }
        body.append("<button type=\"submit\">登录授权</button></form>");
        if ("mobile".equals(task.type)) {
            body.append("<form method=\"post\" action=\"").append(base).append("/h5/sms\">")
                    .append("<input type=\"hidden\" name=\"task\" value=\"").append(id).append("\">")
                    .append("<button type=\"submit\">获取验证码</button></form>");
        }
        return page(source[0] + "认证", body.toString());
    }

    // ---- checks and helpers ----

    private static String checkApp(Request r) {
        return isBlank(r.param("appid")) || isBlank(r.param("uid")) ? "appid或uid为空" : null;
    }

    private static String checkPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}") ? null : "手机号格式不正确";
    }

    private static String checkPerson(String name, String idCard) {
        if (isBlank(name)) {
            return "姓名不能为空";
        }
        return validIdCard(idCard) ? null : "身份证号不正确";
    }

    /** 18-digit resident ID with its GB 11643 check digit. */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private Task newTask(Request r, String type) {
        Task task = new Task();
        task.uid = r.param("uid");
        task.type = type;
        task.phone = r.param("phone");
        task.name = r.param("name");
        return task;
    }

    private void setStatus(String uid, String ident, int status) {
        statuses.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(ident, status);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    private static String mask(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Object ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", "0");
        o.add("data", data);
        return o;
    }

    private static Object fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", "1");
        o.addProperty("msg", msg);
        return o;
    }

    static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
