/*
 * Part of the server replacement (see StubServer): the lending open API (prefix /lending) behind the loan SDK's
 * onboarding and main screen, on the users of LendingApi and through its gateway (signed calls, the caller's
 * access token):
 *   BorrowApp/ListingService/IsFirstUserForApp, MobileBorrow/CouponService/HasCoupon,
 *   backend/UserRegisterService/QueryRegisterUserCount, BorrowApp/UserService/NewUserSetup  the new-user welcome;
 *   BorrowApp/UserService/IdNumberAuth (name + valid ID number of an adult, one account per ID),
 *   MobileBorrow/AuthService/SaveUserIdNumberWriteTime, MobileBorrow/TokenService/GetUploadToken, the image service
 *   (image/upload: a JPEG in a multipart form signed with the app secret), MobiLoanComm/UserDataService/SavePhoto and
 *   mobiloancomm/authenticationservice/sdkfaceauth  the real name and the ID photos;
 *   Lend/UserService/SaveRemergentContact, Lend/UserService/GetBindThirdPartyChannelsV2,
 *   BorrowApp/UserService/SaveNewUserData, MobileBorrow/AuthService/SaveUserMarriageStatus,
 *   MobileBorrow/AuthService/SaveUserCity, Lend/LoanService/LoanSchedule  the profile, kept in the user's profile,
 *   from which LendingApi assesses the amount;
 *   MobileBorrow/AccountService/GetCurrentUserAmount, MobileBorrow/RepaymentService/GetUserWaitingRepaymentAmount,
 *   MobileBorrow/UserService/GetUserCityMarriageIdAuth, MobileBorrow/AccountService/GetUserIsSurePublish,
 *   MobileBorrow/UserService/GetUserDetailStatus  the main screen: limit, what is free of it, the installment due
 *   (the loan's schedule at the rate it was made with).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.FlashloanCodec.num;
import static stubserver.LendingApi.text;
import static stubserver.OrderApi.round;

public class LendingOnboardingApi {
    /** The image service's app key pair, as ImageUploader signs its uploads with it. */
    private static final String UPLOAD_APP_ID = "YOUR_APP_ID";
    private static final String UPLOAD_APP_SECRET = "YOUR_APP_SECRET";

    private static volatile LendingOnboardingApi current;

    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> contents = new ConcurrentHashMap<>();
    private LendingApi api;
    private String base;

    void register(StubServer server) {
        current = this;
        api = LendingApi.current;
        base = server.baseUrl() + "/lending";
        route(server, "/BorrowApp/ListingService/IsFirstUserForApp", this::firstUser);
        route(server, "/MobileBorrow/CouponService/HasCoupon", this::hasCoupon);
        route(server, "/backend/UserRegisterService/QueryRegisterUserCount", this::registerCount);
        route(server, "/BorrowApp/UserService/NewUserSetup", this::setupStatus);
        route(server, "/BorrowApp/UserService/IdNumberAuth", this::idNumberAuth);
        route(server, "/MobileBorrow/AuthService/SaveUserIdNumberWriteTime", this::writeTime);
        route(server, "/MobileBorrow/TokenService/GetUploadToken", this::uploadToken);
        route(server, "/MobiLoanComm/UserDataService/SavePhoto", this::savePhoto);
        route(server, "/mobiloancomm/authenticationservice/sdkfaceauth", this::faceAuth);
        route(server, "/Lend/UserService/SaveRemergentContact", this::saveContact);
        route(server, "/Lend/UserService/GetBindThirdPartyChannelsV2", this::thirdPartyChannels);
        route(server, "/BorrowApp/UserService/SaveNewUserData", this::savePersonalInfo);
        route(server, "/MobileBorrow/AuthService/SaveUserMarriageStatus", this::saveMarriage);
        route(server, "/MobileBorrow/AuthService/SaveUserCity", this::saveCity);
        route(server, "/Lend/LoanService/LoanSchedule", this::schedule);
        route(server, "/MobileBorrow/AccountService/GetCurrentUserAmount", this::currentAmount);
        route(server, "/MobileBorrow/RepaymentService/GetUserWaitingRepaymentAmount", this::repaymentDue);
        route(server, "/MobileBorrow/UserService/GetUserCityMarriageIdAuth", this::basicInfoStatus);
        route(server, "/MobileBorrow/AccountService/GetUserIsSurePublish", this::canBorrow);
        route(server, "/MobileBorrow/UserService/GetUserDetailStatus", this::detailStatus);
        server.route("/lending/image/upload", this::upload);
        server.route("/lending/image/files/*", r -> {
            byte[] data = contents.get(base + r.path.substring("/lending".length()));
            return data == null ? Reply.status(404, "no such file") : new Reply(200, "image/jpeg", data);
        });
    }

    private void route(StubServer server, String path, LendingApi.Endpoint endpoint) {
        api.route(server, path, true, endpoint);
    }

    /**
     * Investors fund the user's listings under review (an event outside the app): each becomes a loan repaid in
     * equal monthly installments from the given day on.
     */
    public static void fundListings(String mobile, LocalDate start) {
        LendingApi api = current.api;
        synchronized (api) {
            LendingApi.User user = api.usersByMobile.get(mobile);
            if (user != null) {
                for (JsonObject listing : user.listings) {
                    if (listing.get("Status").getAsInt() == 1) {
                        listing.addProperty("Status", 2);
                        listing.addProperty("StatusName", "还款中");
                        listing.addProperty("StartDate", start.toString());
                        listing.addProperty("PaidPeriods", 0);
                    }
                }
            }
        }
    }

    // ---- 新用户首页 ----

    private Object firstUser(Request r, LendingApi.User u, JsonObject body) {
        JsonObject reply = result(0, "成功");
        reply.addProperty("IsNewUser", u.assessment == 0);
        return reply;
    }

    /** Every new user holds the new-user coupon until it is used. */
    private Object hasCoupon(Request r, LendingApi.User u, JsonObject body) {
        JsonObject content = new JsonObject();
        content.addProperty("HasCoupon", !u.profile.containsKey("CouponUsed"));
        return content(content);
    }

    private Object registerCount(Request r, LendingApi.User u, JsonObject body) {
        JsonObject reply = result(0, "成功");
        reply.addProperty("Content", String.valueOf(Integer.parseInt(u.userId) - 99_999));
        return reply;
    }

    private Object setupStatus(Request r, LendingApi.User u, JsonObject body) {
        JsonObject reply = result(0, "成功");
        reply.addProperty("IdNumberAuth", u.profile.containsKey("IdNumber") ? 1 : 0);
        reply.addProperty("CompleteData", profileComplete(u) ? 1 : 0);
        reply.addProperty("ExistsPhoto", num(u.profile.get("PhotoStatus"), -1));
        return reply;
    }

    private static boolean profileComplete(LendingApi.User u) {
        return u.profile.containsKey("Email") && u.profile.containsKey("CityId") && u.profile.containsKey("ContactMobile");
    }

    // ---- 实名认证与身份证照片 ----

    private Object idNumberAuth(Request r, LendingApi.User u, JsonObject body) {
        String name = text(body, "RealName");
        String id = text(body, "IdNumber").toUpperCase();
        if (!name.matches("[\\u4e00-\\u9fa5·•]{2,20}")) {
            return result(1, "姓名格式不正确");
        }
        if (!AuthApi.validIdCard(id) || birthday(id) == null) {
            return result(1, "身份证号码不正确");
        }
        if (ChronoUnit.YEARS.between(birthday(id), LocalDate.now()) < 18) {
            return result(1, "未满18周岁，暂不能借款");
        }
        for (LendingApi.User other : api.usersByMobile.values()) {
            if (other != u && id.equals(other.profile.get("IdNumber"))) {
                return result(1, "该身份证号已被其他账户认证");
            }
        }
        u.profile.put("RealName", name);
        u.profile.put("IdNumber", id);
        return result(0, "实名认证成功");
    }

    private static LocalDate birthday(String id) {
        try {
            return LocalDate.of(Integer.parseInt(id.substring(6, 10)), Integer.parseInt(id.substring(10, 12)),
                    Integer.parseInt(id.substring(12, 14)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Object writeTime(Request r, LendingApi.User u, JsonObject body) {
        if (num(text(body, "WriteTime"), -1) < 0 || num(text(body, "ErorNum"), -1) < 0) {
            return result(1, "参数不正确");
        }
        u.profile.put("WriteTime", text(body, "WriteTime"));
        u.profile.put("ErrorNum", text(body, "ErorNum"));
        return result(0, "成功");
    }

    private Object uploadToken(Request r, LendingApi.User u, JsonObject body) {
        if (!UPLOAD_APP_ID.equals(text(body, "AppId"))) {
            return result(1, "AppId 不正确");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        uploadTokens.put(token, u.mobile);
        JsonObject content = new JsonObject();
        content.addProperty("UploadUrl", base + "/image/upload");
        content.addProperty("Token", token);
        return content(content);
    }

    /** The image service: a multipart form signed with the app secret, carrying one JPEG; answers its address. */
    private Object upload(Request r) throws Exception {
        Map<String, byte[]> form = ProductApi.multipart(r);
        String token = field(form, "Tocken");
        String mobile = uploadTokens.remove(token);
        String sign = FlashloanCodec.md5(field(form, "AppId") + field(form, "UploadTime") + token + field(form, "FileExtension")
                + field(form, "Asyn") + UPLOAD_APP_SECRET);
        byte[] data = form.get("file");
        JsonObject reply = new JsonObject();
        if (mobile == null) {
            reply.addProperty("ResultMessage", "上传凭证无效");
        } else if (!UPLOAD_APP_ID.equals(field(form, "AppId")) || !sign.equalsIgnoreCase(field(form, "Sign"))) {
            reply.addProperty("ResultMessage", "签名不正确");
        } else if (data == null || data.length < 4 || (data[0] & 0xff) != 0xFF || (data[1] & 0xff) != 0xD8) {
            reply.addProperty("ResultMessage", "不是 JPEG 图片");
        } else {
            String url = base + "/image/files/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            files.put(url, new String[]{mobile});
            contents.put(url, data);
            JsonObject result = new JsonObject();
            result.addProperty("BaseUrl", url);
            reply.add("UpLoadResult", result);
        }
        return reply;
    }

    /** PhotoInfo: Base64 of [{imgType: 1 front | 3 hand-held, url}], each an upload of this user. */
    private Object savePhoto(Request r, LendingApi.User u, JsonObject body) {
        if (!u.profile.containsKey("IdNumber")) {
            return result(1, "请先完成实名认证");
        }
        Map<String, String> photos = new LinkedHashMap<>();
        try {
            String json = new String(Base64.getDecoder().decode(text(body, "PhotoInfo")), StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject photo = e.getAsJsonObject();
                String[] owner = files.get(text(photo, "url"));
                if (owner == null || !owner[0].equals(u.mobile)) {
                    return result(1, "照片不存在，请重新拍摄");
                }
                photos.put(text(photo, "imgType"), text(photo, "url"));
            }
        } catch (RuntimeException e) {
            return result(1, "照片信息不正确");
        }
        if (!photos.containsKey("1") || !photos.containsKey("3")) {
            return result(1, "请上传身份证正面照和手持身份证照");
        }
        u.profile.put("PhotoFront", photos.get("1"));
        u.profile.put("PhotoHand", photos.get("3"));
        u.profile.put("PhotoStatus", "1");
        return result(0, "保存成功");
    }

    /** Face check of the hand-held photo (TargetUrl) against the ID photo on file: passed photos have status 2. */
    private Object faceAuth(Request r, LendingApi.User u, JsonObject body) {
        String hand = u.profile.get("PhotoHand");
        if (hand == null || !hand.equals(text(body, "TargetUrl")) || !contents.containsKey(u.profile.get("PhotoFront"))) {
            return result(1, "人脸比对失败");
        }
        u.profile.put("PhotoStatus", "2");
        return result(0, "认证成功");
    }

    // ---- 完善资料与紧急联系人 ----

    private Object saveContact(Request r, LendingApi.User u, JsonObject body) {
        String mobile = text(body, "MobilePhone");
        if (!mobile.matches("1\\d{10}") || mobile.equals(u.mobile)) {
            return result(1, "紧急联系人手机号不正确");
        }
        if (text(body, "RealName").isEmpty()) {
            return result(1, "请填写紧急联系人姓名");
        }
        u.profile.put("ContactName", text(body, "RealName"));
        u.profile.put("ContactMobile", mobile);
        return result(0, "保存成功");
    }

    /** The carrier check (source 106) is offered once the real name is known; bound when passed in the auth SDK. */
    private Object thirdPartyChannels(Request r, LendingApi.User u, JsonObject body) {
        JsonObject channel = new JsonObject();
        channel.addProperty("source", text(body, "ThirdBindsSource"));
        channel.addProperty("used_status", u.profile.containsKey("IdNumber") ? "1" : "0");
        channel.addProperty("bind_status", AuthApi.status(u.mobile, "mobile") == 1 ? "1" : "0");
        JsonArray list = new JsonArray();
        list.add(channel);
        JsonObject reply = result(0, "成功");
        reply.add("Content", list);
        return reply;
    }

    /** Education 1 (postgraduate) … 6, Marriage 1 single, 2 married, 5 other. */
    private Object savePersonalInfo(Request r, LendingApi.User u, JsonObject body) {
        String email = text(body, "Email");
        int education = num(text(body, "Education"), -1);
        int marriage = num(text(body, "Marriage"), -1);
        if (!email.matches("[\\w.+-]+[@＠][\\w-]+(\\.[\\w-]+)+")) {
            return result(1, "邮箱格式不正确");
        }
        if (education < 1 || education > 6 || (marriage != 1 && marriage != 2 && marriage != 5)) {
            return result(1, "请选择学历和婚姻状况");
        }
        if (num(text(body, "ProvinceId"), -1) <= 0 || num(text(body, "CityId"), -1) <= 0) {
            return result(1, "请选择所在地区");
        }
        for (String key : new String[]{"Email", "Education", "Marriage", "ProvinceId", "CityId"}) {
            u.profile.put(key, text(body, key));
        }
        return result(0, "保存成功");
    }

    private Object saveMarriage(Request r, LendingApi.User u, JsonObject body) {
        int status = num(text(body, "marriageStatusId"), -1);
        if (status < 1 || status > 3) {
            return result(1, "请选择婚姻状况");
        }
        u.profile.put("Marriage", status == 3 ? "5" : String.valueOf(status));
        JsonObject reply = result(0, "成功");
        reply.addProperty("Content", "婚姻状况已保存");
        return reply;
    }

    private Object saveCity(Request r, LendingApi.User u, JsonObject body) {
        if (num(text(body, "ProvinceId"), -1) <= 0 || num(text(body, "CityId"), -1) <= 0) {
            return result(1, "请选择所在城市");
        }
        u.profile.put("ProvinceId", text(body, "ProvinceId"));
        u.profile.put("CityId", text(body, "CityId"));
        return result(0, "保存成功");
    }

    /** The borrower's steps (Status 0 to come, 1 under way: the assessment while it runs, else the first not done; 2 done). */
    private Object schedule(Request r, LendingApi.User u, JsonObject body) {
        boolean[] done = {true, u.profile.containsKey("IdNumber"), "2".equals(u.profile.get("PhotoStatus")),
                profileComplete(u), u.assessment == 3, !u.listings.isEmpty()};
        String[] titles = {"注册成功", "实名认证", "肖像认证", "完善资料", "额度评估", "申请借款"};
        String[] contents = {"手机号 " + u.mobile.substring(0, 3) + "****" + u.mobile.substring(7), u.profile.get("RealName"),
                null, null, u.assessment == 3 ? "可借额度 " + u.amount + " 元" : "正在评估中,请耐心等待", null};
        int underWay = u.assessment == 1 || u.assessment == 2 ? 4 : -1;
        for (int i = 0; i < done.length && underWay < 0; i++) {
            underWay = done[i] ? -1 : i;
        }
        JsonArray steps = new JsonArray();
        for (int i = 0; i < titles.length; i++) {
            int status = done[i] ? 2 : i == underWay ? 1 : 0;
            JsonObject step = new JsonObject();
            step.addProperty("Title", titles[i]);
            if (contents[i] != null && status != 0) {
                step.addProperty("Content", contents[i]);
            }
            step.addProperty("Status", status);
            steps.add(step);
        }
        JsonObject reply = result(0, "成功");
        reply.add("Content", steps);
        return reply;
    }

    // ---- 首页: 额度与待还 ----

    /** The limit is the assessed amount; what listings under review or in repayment hold of it is not available. */
    private Object currentAmount(Request r, LendingApi.User u, JsonObject body) {
        double available = u.assessment == 3 ? u.amount : 0;
        double held = 0;
        for (JsonObject listing : u.listings) {
            held += listing.get("Amount").getAsDouble();
        }
        JsonObject content = new JsonObject();
        content.addProperty("AmountLimit", u.assessment == 3 ? available + held : 0);
        content.addProperty("AvailableAmount", available);
        content.addProperty("ThisAmountLimit", available);
        return content(content);
    }

    /** The nearest installment of the loans in repayment: days until it is due (negative: overdue) and what is due then. */
    private Object repaymentDue(Request r, LendingApi.User u, JsonObject body) {
        LocalDate next = null;
        for (JsonObject loan : u.listings) {
            LocalDate due = nextDue(loan);
            if (due != null && (next == null || due.isBefore(next))) {
                next = due;
            }
        }
        JsonObject content = new JsonObject();
        content.addProperty("IsHasWaitingPaymentAmount", next == null ? 0 : 1);
        if (next != null) {
            double money = 0;
            for (JsonObject loan : u.listings) {
                LocalDate due = nextDue(loan);
                if (due != null && !due.isAfter(next)) {
                    money += installment(loan);
                }
            }
            content.addProperty("RepaymentDays", ChronoUnit.DAYS.between(LocalDate.now(), next));
            content.addProperty("RepaymentMoney", String.format("%.2f", money));
        }
        return content(content);
    }

    /**
     * A loan's next unpaid installment as the schedule the borrower saw (LendingApi's fee script) gives it: equal
     * monthly payments at the loan's yearly Rate, the last one taking what is left, plus the guarantee fee with IsPay.
     */
    static double installment(JsonObject loan) {
        double amount = loan.get("Amount").getAsDouble(), left = amount, due = 0;
        int months = loan.get("Months").getAsInt();
        double i = LendingAccountApi.parse(loan.get("Rate").getAsString()) / 1200;
        double pay = round(i > 0 ? amount * i * Math.pow(1 + i, months) / (Math.pow(1 + i, months) - 1) : amount / months);
        double guarantee = loan.get("IsPay").getAsBoolean() ? Math.round(amount * LendingAccountApi.GUARANTEE_RATE) / 100.0 : 0;
        for (int k = 1; k <= loan.get("PaidPeriods").getAsInt() + 1; k++) {
            double interest = round(left * i), capital = k == months ? left : round(pay - interest);
            left = round(left - capital);
            due = round(capital + interest + guarantee);
        }
        return due;
    }

    /** The due day of a loan's next unpaid installment, or null when it is not in repayment or paid off. */
    static LocalDate nextDue(JsonObject loan) {
        if (loan.get("Status").getAsInt() != 2 || loan.get("PaidPeriods").getAsInt() >= loan.get("Months").getAsInt()) {
            return null;
        }
        return LocalDate.parse(loan.get("StartDate").getAsString()).plusMonths(loan.get("PaidPeriods").getAsInt() + 1);
    }

    private Object basicInfoStatus(Request r, LendingApi.User u, JsonObject body) {
        JsonObject content = new JsonObject();
        content.addProperty("HasIdValue", u.profile.containsKey("IdNumber") ? 1 : 0);
        content.addProperty("HasMarriageValue", u.profile.containsKey("Marriage") ? 1 : 0);
        content.addProperty("HasCityValue", u.profile.containsKey("CityId") ? 1 : 0);
        return content(content);
    }

    private Object canBorrow(Request r, LendingApi.User u, JsonObject body) {
        String refused = null;
        if (u.assessment != 3) {
            refused = "额度评估尚未完成";
        } else if (u.amount <= 0) {
            refused = "您当前额度不足";
        }
        for (JsonObject loan : u.listings) {
            LocalDate due = nextDue(loan);
            if (due != null && due.isBefore(LocalDate.now())) {
                refused = "您有逾期未还的借款，请先还款";
            }
        }
        int photos = num(u.profile.get("PhotoStatus"), -1);
        JsonObject result = new JsonObject();
        result.addProperty("IsPublish", refused == null ? 1 : 0);
        result.addProperty("IsNotPublishMsg", refused == null ? "" : refused);
        result.addProperty("BindStatus", LendingAccountApi.bindStatus(u.mobile));
        result.addProperty("PhotoStatus", Math.max(photos, 0));
        result.addProperty("FaceAuthStatus", photos == 2 ? 2 : 0);
        JsonObject content = new JsonObject();
        content.add("Result", result);
        return content(content);
    }

    /** 0 not assessed, 2 assessing (reviewed by hand), 1 assessed without listings, 3 assessed with listings. */
    private Object detailStatus(Request r, LendingApi.User u, JsonObject body) {
        int status = u.assessment == 0 ? 0 : u.assessment < 3 ? 2 : u.listings.isEmpty() ? 1 : 3;
        JsonObject reply = result(0, "成功");
        reply.addProperty("Content", status);
        return reply;
    }

    // ---- helpers ----

    static JsonObject result(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", code);
        o.addProperty("ResultMessage", message);
        return o;
    }

    private static JsonObject content(JsonObject content) {
        JsonObject o = result(0, "成功");
        o.add("Content", content);
        return o;
    }

    private static String field(Map<String, byte[]> form, String name) {
        byte[] v = form.get(name);
        return v == null ? "" : new String(v, StandardCharsets.UTF_8);
    }
}
