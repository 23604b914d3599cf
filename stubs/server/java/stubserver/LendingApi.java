/*
 * Part of the server replacement (see StubServer): the lending open API of the loan SDK com.daldetec.loan
 * (ApiEndpoints.baseUrl), under /lending. Every call passes its gateway as com.daldetec.loan.session.ApiClient
 * signs it: X-PPD-APPID names a registered app; X-PPD-TIMESTAMP ("yyyy-MM-dd HH:mm:ss", UTC) is within ten minutes
 * of the server's clock; X-PPD-TIMESTAMP-SIGN is the app's SHA1withRSA signature of appId + timestamp and X-PPD-SIGN
 * that of the JSON body's sign text (keys lower-cased and sorted, each key followed by its value, ExtraInfo as the
 * .NET dictionary name), both checked with the app's public key; calls of a logged-in user carry
 * X-PPD-ACCESSTOKEN. A refusal is an HTTP 4xx whose X-PPD-CODE names the fault, as ApiClient maps them.
 * Passwords and KeyAuth come RSA-encrypted with the server's public key.
 *   open/PublicOpenApiService/QueryApplicationInfoByAppID  the SDK's service licence (AppVerifyTask): always refused.
 *   backend/AppServerKeyAuthService/AppServerKeyAuth  KeyAuth must decrypt to the AppId.
 *   auth/authservice/sendsmsauthcode, auth/registerservice/sendsmsregistercode  an SMS code to a registered (-2002
 *        when not) or a new (-2001 when registered) mobile; open/oauthservice/smsauthcodelogin and
 *        auth/registerservice/register check it (register without Code: the app's no-SMS whitelist) and hand out tokens.
 *   oauth2/refreshtoken  a new access and refresh token for AppID + OpenID + RefreshToken.
 *   borrow/AssessAmountService/InitAppAmount  starts the assessment of the user's amount;
 *        MobileBorrow/AmountService/GetLoopInitAppAmountStatus  polls it: assessing at the first poll, then the amount,
 *        computed from the user's profile (real name, education, marriage, city), once (isShowMsg).
 *   static/feecalc.js  the fee script that common.FeeCalculator runs in a WebView: calforandroid(rate JSON with amount)
 *        computes the equal monthly payment, handling fee, guarantee fee and schedule and hands them to daldetec.cbkrate.
 *   MobileBorrow/ListingService/CreateV2  a listing (amount within the assessed amount, 3 to 24 months, its Rate and IsPay), under review;
 *        MobileBorrow/ListingService/GetUserLastListing  the user's last listing with its status.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;

import static stubserver.FlashloanCodec.num;

public class LendingApi {
    /** The app of the manifest's PPD_APP_ID, with its public key (PPD_CLIENT_PRIVATE_KEY signs). */
    static final String APP_ID = "flashloan-ppd-10080109";
    private static final String APP_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDtND0tl/kgAuAZeTcpcdVeN823DdddarS4p8I3O7RBgEFIAEIemiSk9UOAB+onHxUwZQNAtct9c5SRvreO7OxeXvEe4pjBA85trcH4SKZdKRGteql1nWQMoLCj3Eyj6bQmdrM59mzvVWJ3aXWuzqy/nN44Bcgx1lairSisKUtCVwIDAQAB";
    /** The server's private key (the manifest's PPD_SERVER_PUBLIC_KEY encrypts for it). */
    private static final String SERVER_PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAMM4BctB3Ba5i2DuxL8c+eh2xE+wnCu1Rs6Lpha3adaR7+NZdCkio7gyGI1MDu2GkLtWapD9oKO1iz8DZsEk8k64ismuxeCmTNq+mYaO0NekpyzBfeyOkmEvv5mpuodMPyLcWWCktAUdEbELMQ/Dm+xt/X9ZgFEUyvqHsh5EVlbFAgMBAAECgYAWXVCsnHruT4tcK352tocazqBm0MDTcQ0PlIgOiiyh3E4zKYhZPhKrg3G0nkYHiCcEjz3eJnBE0QOG0IjxD56CmvmhQzDdY7Shl3Wre/Z8ccrZFXQcLn11gpMJeRSicDlUWNeh6Z+7sYhm6E7EaqDyhNvg5V9m4SGGFujGtx/9gQJBAOccal7xid66oK7FjeUkjHkT+mN0PagzZtuA5iJnJecI+N+uBP9L6c/XW7Ot9WBSrwaq0M7tT4OcDHqDjLJPLR0CQQDYPhU5qX5QBstP0bBSUU8dsANNoW1YVdcA5K8GGDRbrB66qIlLD9Gb659gUfqP1qKKs7ro8cl+WRmuS21uVqfJAkAdoewVnlyyHTXLEvN9pPEJ+UDKjbX2IhkXHfDkClu2wtS+QV7MqRwilRdh83UZ06Azd6VsUss2McT71HAu0K4VAkAy5hoU4oJqz86XUSIRnjXjJQUCBtc4Dax391wDMTtRwKfTA8ydMHIEI2f2QhWaOck0oK2EGzV0WgCjd/mgGSGRAkBV67zXC3VN4koF+fDO8DDbuq5UVWxrUJ4ZOyMZcJvuHGplYguix5pxRHCQxp83/DEU2eCmu4r3dnH1ThfN1657";
    private static final long TIMESTAMP_WINDOW = 10 * 60 * 1000L;
    /**
     * Equal monthly installments at YearRate % a year over Month months; HandRate % of the amount is kept as fee at
     * payout; with the guarantee service (IsPay) PayRate % of the amount is added to each installment.
     */
    private static final String FEE_SCRIPT = String.join("\n",
            "function money(v) { return (Math.round(v * 100) / 100).toFixed(2); }",
            "function calforandroid(text) {",
            "  var r = JSON.parse(text), amount = parseFloat(r.amount), n = r.Month, i = r.YearRate / 1200;",
            "  var pay = i > 0 ? amount * i * Math.pow(1 + i, n) / (Math.pow(1 + i, n) - 1) : amount / n;",
            "  pay = Math.round(pay * 100) / 100;",
            "  var guarantee = r.IsPay ? Math.round(amount * r.PayRate) / 100 : 0;",
            "  var hand = Math.round(amount * (r.HandRate || 0)) / 100, left = amount, list = [];",
            "  for (var k = 1; k <= n; k++) {",
            "    var interest = Math.round(left * i * 100) / 100, capital = k == n ? left : Math.round((pay - interest) * 100) / 100;",
            "    left = Math.round((left - capital) * 100) / 100;",
            "    list.push({payMonth: String(k), interest: money(interest), interestLabel: '利息', capital: money(capital),",
            "      capitalLabel: '本金', guaranteeFee: money(guarantee), guaranteeFeeLabel: '保障服务费',",
            "      isShowGuaranteeFee: !!r.IsPay, isShowServiceCharge: false, total: money(capital + interest + guarantee),",
            "      totalLabel: '应还 ￥'});",
            "  }",
            "  daldetec.cbkrate(JSON.stringify({FeeType: String(r.PayType), num: String(n), monthlyPayment: money(pay + guarantee),",
            "    monthlyPaymentLabel: '每月还款', handFee: money(hand), handFeeLabel: '借款服务费', balance: money(amount - hand),",
            "    balanceLabel: '实际到账', payCutFee: money(guarantee * n), payCutFeeLabel: '保障服务费合计', mPayList: list}));",
            "}");

    static volatile LendingApi current;

    private final SecureRandom random = new SecureRandom();
    final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();

    static class User {
        String userId, mobile, openId, accessToken, refreshToken;
        final Map<String, String> profile = new HashMap<>();
        /** 0 none, 1 started, 2 polled once (assessing), 3 assessed and told */
        int assessment;
        int amount;
        final List<JsonObject> listings = new ArrayList<>();
    }

    void register(StubServer server) {
        current = this;
        route(server, "/open/PublicOpenApiService/QueryApplicationInfoByAppID", false, this::applicationInfo);
        route(server, "/backend/AppServerKeyAuthService/AppServerKeyAuth", false, this::serverKeyAuth);
        route(server, "/auth/authservice/sendsmsauthcode", false, (r, u, body) -> sendSms(body, true));
        route(server, "/auth/registerservice/sendsmsregistercode", false, (r, u, body) -> sendSms(body, false));
        route(server, "/open/oauthservice/smsauthcodelogin", false, (r, u, body) -> login(body));
        route(server, "/auth/registerservice/register", false, (r, u, body) -> register(body));
        route(server, "/oauth2/refreshtoken", false, (r, u, body) -> refreshToken(body));
        route(server, "/borrow/AssessAmountService/InitAppAmount", true, (r, u, body) -> startAssessment(u));
        route(server, "/MobileBorrow/AmountService/GetLoopInitAppAmountStatus", true, (r, u, body) -> assessmentStatus(u));
        server.route("/lending/static/feecalc.js", r -> new Reply(200, "application/javascript; charset=utf-8",
                FEE_SCRIPT.getBytes(StandardCharsets.UTF_8)));
        route(server, "/MobileBorrow/ListingService/CreateV2", true, (r, u, body) -> createListing(u, body));
        route(server, "/MobileBorrow/ListingService/GetUserLastListing", true, (r, u, body) -> lastListing(u));
    }

    /** The SMS code last sent to a mobile (what the phone received), or null. */
    public static String lastSms(String mobile) {
        LendingApi api = current;
        synchronized (api) {
            return api.smsCodes.get(mobile);
        }
    }

    /** Invalidates a user's access token (it expires); the refresh token stays good. */
    public static void expireAccessToken(String mobile) {
        LendingApi api = current;
        synchronized (api) {
            User user = api.usersByMobile.get(mobile);
            if (user != null) {
                api.usersByToken.remove(user.accessToken);
                user.accessToken = null;
            }
        }
    }

    interface Endpoint {
        Object handle(Request request, User user, JsonObject body) throws Exception;
    }

    void route(StubServer server, String path, boolean needsLogin, Endpoint endpoint) {
        server.route("/lending" + path, r -> {
            JsonObject body = r.json();
            Reply refused = gateway(r, body);
            if (refused != null) {
                return refused;
            }
            synchronized (this) {
                User user = usersByToken.get(String.valueOf(r.header("X-PPD-ACCESSTOKEN")));
                if (needsLogin && user == null) {
                    return fault(401, "GTW-BRQ-INVALIDTOKEN");
                }
                return endpoint.handle(r, user, body);
            }
        });
    }

    // ---- 网关: 应用、时间戳与签名 ----

    private Reply gateway(Request r, JsonObject body) throws Exception {
        if (!APP_ID.equals(r.header("X-PPD-APPID"))) {
            return fault(400, "SRV-BRQ-INVALIDKEY");
        }
        String timestamp = r.header("X-PPD-TIMESTAMP");
        long now = System.currentTimeMillis();
        long sent;
        try {
            sent = format().parse(timestamp).getTime();
        } catch (Exception e) {
            sent = Long.MIN_VALUE / 2;
        }
        if (Math.abs(now - sent) > TIMESTAMP_WINDOW) {
            Reply reply = fault(400, "GTW-BRQ-INVALIDTIMESTAMP");
            reply.headers.put("X-PPD-TIMESTAMP", String.valueOf(now));
            return reply;
        }
        String sign = r.header("X-PPD-SIGN");
        if (sign == null || sign.isEmpty()) {
            return fault(400, "SRV-BRQ-NOSIGN");
        }
        if (!verify(APP_ID + timestamp, r.header("X-PPD-TIMESTAMP-SIGN"))) {
            return fault(400, "GTW-BRQ-INVALIDTIMESTAMPSIGN");
        }
        if (!verify(signText(body), sign)) {
            return fault(400, "SRV-BRQ-INVALIDSIGN");
        }
        return null;
    }

    /** The text ApiClient signs: lower-cased keys in order, each followed by its value. */
    static String signText(JsonObject body) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String key = e.getKey().toLowerCase();
            JsonElement v = e.getValue();
            values.put(key, key.equals("extrainfo") || key.equals("extroinfo")
                    ? "System.Collections.Generic.Dictionary`2[System.String,System.String]"
                    : v.isJsonNull() ? "null" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        String[] keys = values.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(key).append(values.get(key));
        }
        return text.toString();
    }

    private static boolean verify(String text, String sign) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(APP_PUBLIC_KEY)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(text.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static String decrypt(String cipherText) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(SERVER_PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    // ---- 服务鉴权 ----

    /** The licence of the SDK's loan service is never granted: no app information is given. */
    private Object applicationInfo(Request r, User user, JsonObject body) {
        return result("Result", 1, "该应用未开通借款服务");
    }

    private Object serverKeyAuth(Request r, User user, JsonObject body) {
        String appId = text(body, "AppId");
        boolean ok = appId.equals(decrypt(text(body, "KeyAuth")));
        return result("Result", ok ? 0 : 1, ok ? "校验通过" : "服务端公钥校验失败");
    }

    // ---- 短信登录与注册 ----

    private Object sendSms(JsonObject body, boolean forLogin) {
        String mobile = text(body, "Mobile");
        if (!mobile.matches("1\\d{10}")) {
            return result("ResultCode", 1, "手机号格式不正确");
        }
        boolean registered = usersByMobile.containsKey(mobile);
        if (forLogin && !registered) {
            return result("ResultCode", -2002, "该手机号尚未注册");
        }
        if (!forLogin && registered) {
            return result("ResultCode", -2001, "该手机号已注册");
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return result("ResultCode", 0, "验证码已发送");
    }

    private boolean takeCode(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private Object login(JsonObject body) {
        String mobile = text(body, "Mobile");
        User user = usersByMobile.get(mobile);
        if (user == null) {
            return result("ResultCode", -2002, "该手机号尚未注册");
        }
        if (!takeCode(mobile, text(body, "SMSAuthCode"))) {
            return result("ResultCode", 1, "验证码错误");
        }
        return session(user);
    }

    private Object register(JsonObject body) {
        String mobile = text(body, "Mobile");
        if (!mobile.matches("1\\d{10}") || !"8".equals(text(body, "Role"))) {
            return result("ResultCode", 1, "注册信息不完整");
        }
        if (usersByMobile.containsKey(mobile)) {
            return result("ResultCode", -2001, "该手机号已注册");
        }
        if (body.has("Code") && !takeCode(mobile, text(body, "Code"))) {
            return result("ResultCode", 1, "验证码错误");
        }
        User user = new User();
        user.mobile = mobile;
        user.userId = String.valueOf(100000 + usersByMobile.size());
        user.openId = UUID.randomUUID().toString().replace("-", "");
        usersByMobile.put(mobile, user);
        return session(user);
    }

    private Object refreshToken(JsonObject body) {
        for (User user : usersByMobile.values()) {
            if (user.refreshToken != null && user.refreshToken.equals(text(body, "RefreshToken"))
                    && user.openId.equals(text(body, "OpenID")) && APP_ID.equals(text(body, "AppID"))) {
                return session(user);
            }
        }
        return fault(401, "GTW-SRV-TOKENSERVICEERROR");
    }

    /** New tokens for a user: the answer of login, register and refresh. */
    private JsonObject session(User user) {
        usersByToken.remove(user.accessToken);
        user.accessToken = UUID.randomUUID().toString();
        user.refreshToken = UUID.randomUUID().toString();
        usersByToken.put(user.accessToken, user);
        JsonObject out = result("ResultCode", 0, "成功");
        out.addProperty("AccessToken", user.accessToken);
        out.addProperty("RefreshToken", user.refreshToken);
        out.addProperty("OpenID", user.openId);
        out.addProperty("UserName", "pp_" + user.userId);
        return out;
    }

    // ---- 额度评估 ----

    private Object startAssessment(User user) {
        if (user.assessment == 1 || user.assessment == 2) {
            return result("Result", 1, "正在评估中,请耐心等待");
        }
        user.assessment = 1;
        return result("Result", 0, "已开始评估");
    }

    private Object assessmentStatus(User user) {
        JsonObject content = new JsonObject();
        if (user.assessment == 0 || user.assessment == 3) {
            JsonObject out = result("Result", 1, "没有进行中的额度评估");
            content.addProperty("isShowMsg", false);
            content.addProperty("isContinueRequest", false);
            content.addProperty("Amount", user.amount);
            out.add("Content", content);
            return out;
        }
        boolean done = user.assessment == 2;
        if (done) {
            user.amount = assessedAmount(user);
        }
        user.assessment = done ? 3 : 2;
        content.addProperty("isShowMsg", done);
        content.addProperty("isContinueRequest", !done);
        content.addProperty("Amount", done ? user.amount : 0);
        JsonObject out = result("Result", 0, done ? "恭喜您获得借款额度" + user.amount + "元" : "额度评估中");
        out.add("Content", content);
        return out;
    }

    /** 3000 yuan, more for a real name, a degree (Education 1 best … 5), marriage and a known city. */
    private static int assessedAmount(User user) {
        int amount = 3000;
        if (user.profile.containsKey("IdNumber")) {
            amount += 2000;
        }
        int education = num(user.profile.get("Education"), 0);
        if (education >= 1 && education <= 5) {
            amount += (6 - education) * 1000;
        }
        if ("2".equals(user.profile.get("Marriage"))) {
            amount += 1000;
        }
        if (num(user.profile.get("CityId"), 0) > 0) {
            amount += 1000;
        }
        return amount;
    }

    // ---- 借款标的 ----

    private Object createListing(User user, JsonObject body) {
        int amount = num(text(body, "Amount"), 0);
        int months = num(text(body, "Months"), 0);
        if (user.assessment != 3 || amount <= 0 || amount > user.amount) {
            return result("Result", 1, "借款金额超出可用额度");
        }
        if (months < 3 || months > 24) {
            return result("Result", 1, "借款期限不正确");
        }
        JsonObject listing = new JsonObject();
        listing.addProperty("ListingId", 880000 + user.listings.size() + 1);
        listing.addProperty("Amount", amount);
        listing.addProperty("Months", months);
        listing.addProperty("Rate", text(body, "Rate")); // the yearly rate and the guarantee chosen: its schedule follows them
        listing.addProperty("IsPay", "True".equalsIgnoreCase(text(body, "IsPay")));
        listing.addProperty("Status", 1);
        listing.addProperty("StatusName", "审核中");
        user.listings.add(listing);
        user.amount -= amount;
        JsonObject out = result("Result", 0, "借款申请已提交");
        out.addProperty("Content", listing.get("ListingId").getAsInt());
        return out;
    }

    private Object lastListing(User user) {
        JsonArray content = new JsonArray();
        if (!user.listings.isEmpty()) {
            content.add(user.listings.get(user.listings.size() - 1).deepCopy());
        }
        JsonObject out = result("Result", 0, "获取成功");
        out.add("Content", content);
        return out;
    }

    // ---- 工具 ----

    /** A field of a JSON body, trimmed ("" when absent). */
    static String text(JsonObject body, String key) {
        JsonElement v = body.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString().trim();
    }

    private static JsonObject result(String codeKey, int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty(codeKey, code);
        out.addProperty("ResultMessage", message);
        return out;
    }

    private static Reply fault(int status, String code) {
        Reply reply = Reply.status(status, code);
        reply.headers.put("X-PPD-CODE", code);
        return reply;
    }
}
