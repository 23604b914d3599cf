/*
 * Part of the server replacement (see StubServer): the flashloan API behind net.NetConstantParams, under /flashloan,
 * for the app's start, home variant, splash ad, statistics, version check, login, password and push.
 * Signing and encryption are FlashloanCodec's; the key it checks a device's calls with is the one handed out at
 * /device/register.
 * Users, SMS codes, sessions (uid → device) and the devices' keys and push tokens live here; the other flashloan areas
 * use them through the public static methods (user(uid), loggedIn(uid, did), call(...), notifyUser(...)).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlashloanApi {
    public static final int OK = 1000, KICKED = 9022, BAD_SIGN = 10010, BAD_DATA = 10011, DEVICE_FAILED = 10012,
            BAD_PHONE = 10020, BAD_CODE = 10021, TOO_OFTEN = 10022, NO_USER = 10023, BAD_PASSWORD = 10024;
    static final long CODE_TTL_MS = 5 * 60_000, CODE_INTERVAL_MS = 60_000;
    /** The splash ad's image: a 36x64 PNG of one dark colour, under the ad page's white "跳过". */
    private static final byte[] AD_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAACQAAABACAIAAAD9B0KDAAAAOElEQVR42u3NMQ0AAAgDsOlCAhLwLwQXhKNJ/6Z6zkQmk8lkMplMJpPJZDKZTCaTyWQymUwm+50t9pXOav4E9ucAAAAASUVORK5CYII=");

    private static volatile FlashloanApi current;

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Sms> codes = new ConcurrentHashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> forumTokens = new ConcurrentHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private JsonObject screenAd;
    private JsonObject version;
    private volatile boolean refuseDevices;
    private String base;

    /** A device registered at /device/register. */
    public static class Device {
        public int did;
        public String key, imei, model, pushToken;
        public final List<String> pushes = new ArrayList<>();
    }

    /** A user, created by the first SMS login or password setting of a phone number. */
    public static class User {
        public int uid;
        public String tel, password, username = "", idCard = "";
        public int type, matchingXd, loanCount;
        public boolean redDot;
    }

    private static class Sms {
        String code;
        long sentAt;
    }

    /** One checked call: the request, its device, the user it names and its decrypted parameters. */
    public static class Call {
        public Request request;
        public Device device;
        public String uid;
        public Map<String, String> data;
    }

    void register(StubServer server) {
        current = this;
        base = server.baseUrl() + "/flashloan";
        version = new JsonObject();
        version.addProperty("version_code", 1);
        version.addProperty("content", "");
        version.addProperty("url", "");
        server.route("/flashloan/device/register", this::registerDevice);
        server.route("/flashloan/device/push_token", this::pushToken);
        server.route("/flashloan/index/abtest", this::abTest);
        server.route("/flashloan/activity/screen", r -> answer(call(r), screenAd));
        server.route("/flashloan/stat/events", this::statistics);
        server.route("/flashloan/app/version", r -> answer(call(r), version));
        server.route("/flashloan/user/verify_code", this::sendCode);
        server.route("/flashloan/user/login", this::login);
        server.route("/flashloan/user/set_password", this::setPassword);
        server.route("/flashloan/user/info", this::userInfo);
        server.route("/flashloan/user/red_dot", this::redDot);
        server.route("/flashloan/user/synchro", this::synchro);
        server.route("/flashloan/user/logout", this::logout);
        server.route("/flashloan/img/ad.png", r -> new Reply(200, "image/png", AD_PNG));
        server.route("/flashloan/page/*", this::page);
        server.route("/flashloan/forum", this::forum);
    }

    // ---- what the other areas and the tests use ----

    public static User user(String uid) {
        return current == null || uid == null ? null : current.users.values().stream()
                .filter(u -> String.valueOf(u.uid).equals(uid)).findFirst().orElse(null);
    }

    public static User userByPhone(String tel) {
        return current == null ? null : current.users.get(tel);
    }

    public static Device device(int did) {
        return current == null ? null : current.devices.get(did);
    }

    /** Whether user uid is logged in on device did. */
    public static boolean loggedIn(String uid, int did) {
        Integer on = current == null ? null : current.sessions.get(uid);
        return on != null && on == did;
    }

    /** The last SMS code sent to a phone (what the phone would show). */
    public static String smsCode(String tel) {
        Sms sms = current == null ? null : current.codes.get(tel);
        return sms == null ? null : sms.code;
    }

    /** Publishes a new app version: the version check offers it to older apps. */
    public static void publishVersion(int code, String content, String url) {
        current.version.addProperty("version_code", code);
        current.version.addProperty("content", content);
        current.version.addProperty("url", url);
    }

    /** Puts up the splash ad (its image is this server's /img/ad.png) until endTime (seconds); type 1 opens url. */
    public static void publishScreenAd(int type, String url, long endTime) {
        JsonObject ad = new JsonObject();
        ad.addProperty("url", url);
        ad.addProperty("img", current.base + "/img/ad.png");
        ad.addProperty("type", type);
        ad.addProperty("state", 1);
        ad.addProperty("time", endTime);
        current.screenAd = ad;
    }

    public static void withdrawScreenAd() {
        current.screenAd = null;
    }

    /** While on, /device/register refuses every device (10012 设备注册失败). */
    public static void refuseDevices(boolean refuse) {
        current.refuseDevices = refuse;
    }

    /** The home page variant (A or B) of a device: its A/B group, by device id. */
    public static String homeVariant(int did) {
        return did % 2 == 1 ? "A" : "B";
    }

    public static synchronized List<JsonObject> events() {
        return new ArrayList<>(current.events);
    }

    /** The push messages sent to a Getui client id, in order (Getui delivers them as the payload). */
    public static List<String> pushes(String clientId) {
        for (Device d : current.devices.values()) {
            if (clientId.equals(d.pushToken)) {
                return new ArrayList<>(d.pushes);
            }
        }
        return new ArrayList<>();
    }

    /** Tells a user something by push (menu 1050, 11xx: news on the user's orders) and lights the "me" red dot. */
    public static void notifyUser(String uid, int menu, String alert) {
        User user = user(uid);
        user.redDot = true;
        current.push(uid, menu, alert);
    }

    /** Ends the user's session (and forum login) and tells the device by push 1003. */
    public static void forceLogout(String uid, String alert) {
        current.push(uid, 1003, alert);
        current.sessions.remove(uid);
        current.forumTokens.remove(uid);
    }

    private void push(String uid, int menu, String alert) {
        Integer did = sessions.get(uid);
        Device device = did == null ? null : devices.get(did);
        if (device != null && device.pushToken != null) {
            JsonObject aps = new JsonObject();
            aps.addProperty("alert", alert);
            JsonObject payload = new JsonObject();
            payload.add("aps", aps);
            payload.addProperty("menu", menu);
            device.pushes.add(payload.toString());
        }
    }

    /** Checks a signed call and decrypts its body; null when the signature or body is wrong. */
    public static Call call(Request r) {
        if (!FlashloanCodec.signed(r)) {
            return null;
        }
        Call call = new Call();
        call.request = r;
        call.device = current.devices.get(FlashloanCodec.num(r.param("auth_did"), 0));
        call.uid = FlashloanCodec.uid(r) == null ? "0" : FlashloanCodec.uid(r);
        try {
            call.data = FlashloanCodec.params(r);
        } catch (Exception e) {
            return null;
        }
        return call;
    }

    /** The call's user when it is logged in on the calling device, else null (the app answers 9022 by logging out). */
    public static User sessionUser(Call call) {
        return call.device != null && loggedIn(call.uid, call.device.did) ? user(call.uid) : null;
    }

    public static Object answer(Call call, JsonElement details) throws Exception {
        return call == null ? fail(null, BAD_SIGN, "签名错误") : FlashloanCodec.ok(call.request, details);
    }

    public static Object fail(Call call, int code, String msg) throws Exception {
        if (call == null) {
            JsonObject o = new JsonObject();
            o.addProperty("rs_code", BAD_SIGN);
            o.addProperty("rs_msg", "签名错误");
            return o;
        }
        return FlashloanCodec.answer(call.request, code, msg, null);
    }

    // ---- 设备 ----

    private Object registerDevice(Request r) throws Exception {
        Call call = call(r);
        String imei = call == null ? null : text(call.data, "imei");
        if (imei == null || imei.isEmpty() || refuseDevices) {
            return fail(call, DEVICE_FAILED, "设备注册失败");
        }
        Device device = devices.values().stream().filter(d -> d.imei.equals(imei)).findFirst().orElse(null);
        if (device == null) {
            device = new Device();
            device.did = devices.size() + 1;
            device.imei = imei;
            device.key = randomKey();
            devices.put(device.did, device);
            FlashloanCodec.setKey(String.valueOf(device.did), device.key);
        }
        device.model = text(call.data, "name");
        JsonObject details = new JsonObject();
        details.addProperty("did", device.did);
        details.addProperty("key", device.key);
        return answer(call, details);
    }

    private Object pushToken(Request r) throws Exception {
        Call call = call(r);
        if (call == null || call.device == null || text(call.data, "pushcode") == null) {
            return fail(call, BAD_DATA, "参数错误");
        }
        call.device.pushToken = text(call.data, "pushcode");
        return answer(call, new JsonObject());
    }

    private Object abTest(Request r) throws Exception {
        Call call = call(r);
        if (call == null || call.device == null) {
            return fail(call, BAD_DATA, "设备未注册");
        }
        JsonObject details = new JsonObject();
        details.addProperty("index", homeVariant(call.device.did));
        return answer(call, details);
    }

    private Object statistics(Request r) throws Exception {
        Call call = call(r);
        JsonElement list = call == null || text(call.data, "data") == null ? null : JsonParser.parseString(text(call.data, "data"));
        if (list == null || !list.isJsonArray()) {
            return fail(call, BAD_DATA, "参数错误");
        }
        synchronized (this) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject event = e.getAsJsonObject().deepCopy();
                event.addProperty("uid", text(call.data, "uid"));
                event.addProperty("did", call.device == null ? 0 : call.device.did);
                events.add(event);
            }
        }
        return answer(call, new JsonObject());
    }

    // ---- 登录、验证码、密码 ----

    private Object sendCode(Request r) throws Exception {
        Call call = call(r);
        String tel = call == null ? null : text(call.data, "mobile");
        if (call == null || !validPhone(tel)) {
            return fail(call, BAD_PHONE, "请输入正确的手机号");
        }
        Sms last = codes.get(tel);
        if (last != null && System.currentTimeMillis() - last.sentAt < CODE_INTERVAL_MS) {
            return fail(call, TOO_OFTEN, "验证码发送太频繁，请稍后再试");
        }
        Sms sms = new Sms();
        sms.code = String.valueOf(1000 + random.nextInt(9000));
        sms.sentAt = System.currentTimeMillis();
        codes.put(tel, sms);
        return answer(call, new JsonObject());
    }

    /** Takes the SMS code sent to tel if it matches and is fresh. */
    private boolean takeCode(String tel, String code) {
        Sms sms = tel == null ? null : codes.get(tel);
        if (sms == null || !sms.code.equals(code) || System.currentTimeMillis() - sms.sentAt > CODE_TTL_MS) {
            return false;
        }
        codes.remove(tel);
        return true;
    }

    private Object login(Request r) throws Exception {
        Call call = call(r);
        String tel = call == null ? null : text(call.data, "mobile");
        if (call == null || call.device == null || !validPhone(tel)) {
            return fail(call, BAD_PHONE, "请输入正确的手机号");
        }
        User user = users.get(tel);
        boolean created = false;
        if (text(call.data, "checksms") != null) {
            if (!takeCode(tel, text(call.data, "checksms"))) {
                return fail(call, BAD_CODE, "验证码错误或已过期");
            }
            if (user == null) {
                user = newUser(tel);
                created = true;
            }
        } else if (user == null) {
            return fail(call, NO_USER, "该手机号尚未注册，请用验证码登录");
        } else if (user.password == null || !user.password.equals(text(call.data, "passwd"))) {
            return fail(call, BAD_PASSWORD, user.password == null ? "尚未设置密码，请用验证码登录" : "手机号或密码错误");
        }
        return loggedInAnswer(call, user, created);
    }

    private Object setPassword(Request r) throws Exception {
        Call call = call(r);
        String tel = call == null ? null : text(call.data, "mobile");
        String password = call == null ? null : text(call.data, "passwd");
        if (call == null || call.device == null || !validPhone(tel)) {
            return fail(call, BAD_PHONE, "请输入正确的手机号");
        }
        if (password == null || password.length() < 8 || password.length() > 12) {
            return fail(call, BAD_PASSWORD, "请设置8-12位密码");
        }
        if (!takeCode(tel, text(call.data, "checksms"))) {
            return fail(call, BAD_CODE, "验证码错误或已过期");
        }
        User user = users.get(tel);
        boolean created = user == null;
        if (created) {
            user = newUser(tel);
        }
        user.password = password;
        return loggedInAnswer(call, user, created);
    }

    private User newUser(String tel) {
        User user = new User();
        user.uid = 10000 + users.size() + 1;
        user.tel = tel;
        users.put(tel, user);
        return user;
    }

    /** Opens the user's session on the calling device; a session on another device ends with push 1003. */
    private Object loggedInAnswer(Call call, User user, boolean created) throws Exception {
        String uid = String.valueOf(user.uid);
        Integer before = sessions.get(uid);
        if (before != null && before != call.device.did) {
            forceLogout(uid, "您的账号已在其他设备登录");
        }
        sessions.put(uid, call.device.did);
        JsonObject userdata = new JsonObject();
        userdata.addProperty("uid", user.uid);
        userdata.addProperty("tel", user.tel);
        userdata.addProperty("matching_xd", user.matchingXd);
        userdata.addProperty("user_status", created ? 1 : 2);
        userdata.addProperty("loan_cnt", user.loanCount);
        userdata.addProperty("is_passwd", user.password == null ? 0 : 1);
        JsonObject share = new JsonObject();
        share.addProperty("title", "闪贷");
        share.addProperty("text", "急用钱，上闪贷");
        share.addProperty("url", base + "/page/activity");
        share.addProperty("imageUrl", base + "/img/ad.png");
        JsonObject details = new JsonObject();
        details.add("userinfo", userInfo(user));
        details.add("userdata", userdata);
        details.add("share", share);
        return answer(call, details);
    }

    private static JsonObject userInfo(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("uid", user.uid);
        info.addProperty("tel", user.tel);
        info.addProperty("username", user.username);
        info.addProperty("iden_card", user.idCard);
        info.addProperty("type", user.type);
        info.addProperty("matching_xd", user.matchingXd);
        ProductApi.profile("" + user.uid).forEach(info::addProperty);
        return info;
    }

    private Object userInfo(Request r) throws Exception {
        Call call = call(r);
        User user = call == null ? null : sessionUser(call);
        return user == null ? fail(call, KICKED, "登录已失效，请重新登录") : answer(call, userInfo(user));
    }

    private Object redDot(Request r) throws Exception {
        Call call = call(r);
        User user = call == null ? null : sessionUser(call);
        if (user == null) {
            return fail(call, KICKED, "登录已失效，请重新登录");
        }
        JsonObject details = new JsonObject();
        details.addProperty("red_dot", user.redDot ? 1 : 0);
        return answer(call, details);
    }

    /** Discuz single sign-on: dz 1 logs the user in to the forum (its address and login link), dz 3 logs out. */
    private Object synchro(Request r) throws Exception {
        Call call = call(r);
        if (call == null) {
            return fail(null, BAD_SIGN, "签名错误");
        }
        String uid = text(call.data, "uid");
        if ("3".equals(text(call.data, "dz"))) {
            if (uid != null) {
                forumTokens.remove(uid);
            }
            return answer(call, new JsonObject());
        }
        User user = sessionUser(call);
        if (user == null) {
            return fail(call, KICKED, "登录已失效，请重新登录");
        }
        String token = forumTokens.computeIfAbsent(uid, u -> randomKey());
        JsonObject details = new JsonObject();
        details.addProperty("url", base + "/forum");
        details.addProperty("onlink", base + "/forum?token=" + token);
        return answer(call, details);
    }

    private Object logout(Request r) throws Exception {
        Call call = call(r);
        if (call == null || call.device == null) {
            return fail(call, BAD_DATA, "参数错误");
        }
        if (loggedIn(call.uid, call.device.did)) {
            sessions.remove(call.uid);
            forumTokens.remove(call.uid);
        }
        return answer(call, new JsonObject());
    }

    // ---- 页面 ----

    private static final Map<String, String[]> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("reg_protocol", new String[]{"闪贷用户注册协议", "注册即表示您同意闪贷按本协议收集、使用您的手机号与借款申请信息，仅用于为您匹配借款产品。"});
        PAGES.put("activity", new String[]{"闪贷活动", "新用户首次借款，利息立减。"});
    }

    private Object page(Request r) throws Exception {
        String[] page = PAGES.get(r.path.substring("/flashloan/page/".length()));
        return page == null ? Reply.status(404, "no page " + r.path) : AuthApi.page(page[0], "<h3>" + page[0] + "</h3><p>" + page[1] + "</p>");
    }

    private Object forum(Request r) throws Exception {
        String token = r.param("token");
        String uid = forumTokens.entrySet().stream().filter(e -> e.getValue().equals(token)).map(Map.Entry::getKey).findFirst().orElse(null);
        return AuthApi.page("闪贷论坛", "<h3>闪贷论坛</h3>" + (uid == null ? "<p>游客，请登录</p>" : "<p>欢迎 " + user(uid).tel.substring(7) + "</p>"));
    }

    // ---- helpers ----

    static boolean validPhone(String tel) {
        return tel != null && tel.matches("1[3-9]\\d{9}");
    }

    private String randomKey() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String text(Map<String, String> o, String key) {
        return o == null ? null : o.get(key);
    }
}
