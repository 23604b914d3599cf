/*
 * Part of the server replacement (see StubServer): the flashloan API's credit, personal data, settings and content,
 * under /flashloan (envelope: FlashloanCodec). Per user (the auth_uid the signed query carries): the real-name check
 * (ID-card photos and the OCR result; the SenseTime liveness result arrives through passLiveness, since the
 * SenseTime licence check always refuses here), the credit radar computed from the auth results (AuthApi.status) and
 * the profile, the feedback sent and the contracts signed; per device: the message switches. Content: the
 * profile's option lists, the news and banners, the share text, and the pages (credit report, agreements, help
 * with its PDF guide, about, the articles). The profile this area fills (real name, supplementary information) is
 * ProductApi's, which FlashloanApi's /user/info carries.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.FlashloanCodec.isUid;
import static stubserver.FlashloanCodec.num;
import static stubserver.LendingApi.text;

public class CreditApi {
    /** 1×1 PNG for the pages' pictures (the WeChat QR code, banners, share images). */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /** The profile's option lists (/apply/op_index): name → {key, name} pairs. */
    private static final Map<String, String[]> OPTIONS = new LinkedHashMap<>();

    static {
        OPTIONS.put("sex", new String[]{"男", "女"});
        OPTIONS.put("sos_nexus", new String[]{"父母", "配偶", "子女", "兄弟姐妹", "朋友", "同事"});
        OPTIONS.put("register_type", new String[]{"本地城镇", "本地农村", "外地城镇", "外地农村"});
        OPTIONS.put("marriage", new String[]{"未婚", "已婚", "离异", "丧偶"});
        OPTIONS.put("usage", new String[]{"日常消费", "装修", "教育", "旅游", "医疗", "经营周转"});
        OPTIONS.put("car_type", new String[]{"无车", "有车无贷款", "有车有贷款"});
        OPTIONS.put("house_type", new String[]{"无房产", "有房无贷款", "有房有贷款", "租房"});
        OPTIONS.put("grade", new String[]{"普通员工", "基层管理", "中层管理", "高层管理"});
        OPTIONS.put("company_type", new String[]{"机关事业单位", "国有企业", "民营企业", "外资企业", "个体经营"});
        OPTIONS.put("type", new String[]{"学生党", "上班族", "企业负责人", "其他"});
        OPTIONS.put("industry", new String[]{"金融", "互联网", "制造业", "服务业", "教育", "其他"});
        OPTIONS.put("education", new String[]{"初中及以下", "高中/中专", "大专", "本科", "硕士及以上"});
        OPTIONS.put("profession", new String[]{"工人", "教师", "白领", "个体户", "自由职业", "其他"});
        OPTIONS.put("child_status", new String[]{"无子女", "有子女"});
        OPTIONS.put("credit_card", new String[]{"有信用卡", "没有信用卡"});
    }

    private static volatile CreditApi current;

    private final Map<String, RealName> realNames = new ConcurrentHashMap<>();
    private final Map<String, int[]> lastRadar = new ConcurrentHashMap<>();
    private final Map<String, Boolean> unseenReport = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> switches = new ConcurrentHashMap<>();
    private final Map<String, List<String>> feedback = new ConcurrentHashMap<>();
    private final Map<String, Long> signed = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final List<String[]> articles = new ArrayList<>();
    private String base;

    /** A user's real-name check: 0 none, 2 refused, 5 card checked (liveness pending), 1 verified. */
    private static class RealName {
        int status;
        int ocrSteps;
        String idCard;
    }

    void register(StubServer server) {
        current = this;
        base = server.baseUrl() + "/flashloan";
        String[][] news = {
                {"1", "信用卡按时还款的五个技巧", "养成好习惯, 信用分稳步提升"},
                {"1", "如何看懂自己的征信报告", "三分钟读懂报告里的每一项"},
                {"2", "小额借款前要算清的三笔账", "利息、服务费和逾期成本"},
                {"1", "毕业生第一次借款须知", "选择正规平台, 量力而行"},
                {"2", "芝麻信用分是怎样算出来的", "五个维度决定你的分数"},
                {"1", "警惕以贷养贷的陷阱", "借款前先规划还款来源"},
                {"2", "运营商认证有什么用", "手机号实名越久越可信"},
                {"1", "提前还款划算吗", "不同还款方式的利息对比"}};
        for (String[] n : news) {
            articles.add(n);
        }
        server.route("/flashloan/credit/radar", r -> FlashloanCodec.signed(r, p -> radar(r)));
        server.route("/flashloan/auth/status", r -> FlashloanCodec.signed(r, p -> authStatus(r)));
        server.route("/flashloan/auth/check_card", this::checkCard);
        server.route("/flashloan/auth/st_inc", r -> FlashloanCodec.signed(r, p -> ocrStep(r, p)));
        server.route("/flashloan/apply/op_index", r -> FlashloanCodec.signed(r, p -> options()));
        server.route("/flashloan/user/update_ex", r -> FlashloanCodec.signed(r, p -> updateEx(r, p)));
        server.route("/flashloan/user/notify", r -> FlashloanCodec.signed(r, p -> notifySwitch(r, p)));
        server.route("/flashloan/user/feedback", r -> FlashloanCodec.signed(r, p -> sendFeedback(r, p)));
        server.route("/flashloan/article/index", r -> FlashloanCodec.signed(r, p -> articleIndex(r, p)));
        server.route("/flashloan/article/other", r -> FlashloanCodec.signed(r, p -> FlashloanCodec.ok(r, Map.of("share", share()))));
        server.route("/flashloan/order/agreements", r -> FlashloanCodec.signed(r, p -> agreement(r, p, false)));
        server.route("/flashloan/order/agreement_sign", r -> FlashloanCodec.signed(r, p -> agreement(r, p, true)));
        server.route("/flashloan/img/credit/*", r -> images.getOrDefault(r.path.substring(r.path.lastIndexOf('/') + 1), PNG));
        server.route("/flashloan/page/credit_report", this::reportPage);
        server.route("/flashloan/page/credit_report_sample", r -> AuthApi.page("信用报告样例", reportBody(new int[]{80, 60, 70, 55, 65}, "张三", 1, 1, 1)));
        server.route("/flashloan/page/auth_protocol", r -> AuthApi.page("授权协议", "<p>本人授权闪贷查询并核实本人的身份、运营商及芝麻信用信息, 仅用于信用评估。</p>"));
        server.route("/flashloan/page/life_insurance", r -> AuthApi.page("寿险条款", "<p>借款人意外身故或全残时, 由保险公司代偿剩余借款本息。</p>"));
        server.route("/flashloan/page/help", r -> AuthApi.page("帮助中心", "<h3>常见问题</h3><p>Q: 如何提升信用等级? A: 完成实名、运营商和芝麻信用认证。</p>"
                + "<p><a href=\"" + base + "/page/help/guide.pdf\">下载借款指南 (PDF)</a></p>"));
        server.route("/flashloan/page/help/guide.pdf", r -> new Reply(200, "application/pdf", GfdApi.onePagePdf("Flashloan borrowing guide")));
        server.route("/flashloan/page/about", r -> AuthApi.page("关于闪贷", "<p>闪贷 " + AuthApi.esc(r.param("v")) + "</p><p>一站式借款信息服务平台。</p>"));
        server.route("/flashloan/page/article", this::articlePage);
    }

    // ---- credit ----

    /** The radar of a user (0-100 each): zmop, insolvency_risk, mobile_degree, credit_history, relational_network. */
    private int[] computeRadar(String uid) {
        Map<String, String> p = profile(uid);
        int zmop = AuthApi.status(uid, "zmop") == 1 ? 90 : 30;
        int mobile = AuthApi.status(uid, "mobile") == 1 ? 85 : 30;
        int income = num(p.get("salary_bank_public"), 0);
        int insolvency = 30 + Math.min(40, income / 250) + (num(p.get("house_type"), 0) == 2 ? 15 : 0) + (num(p.get("car_type"), 0) == 2 ? 10 : 0);
        int history = 30 + (num(p.get("credit_card"), 0) == 1 ? 30 : 0) + (status(uid) == 1 ? 20 : 0);
        int network = 30 + (p.containsKey("sos_name") ? 20 : 0) + (p.containsKey("sos_phone") ? 20 : 0) + (p.containsKey("company_name") ? 10 : 0);
        return new int[]{zmop, Math.min(100, insolvency), mobile, Math.min(100, history), Math.min(100, network)};
    }

    private Object radar(Request r) throws Exception {
        String uid = FlashloanCodec.uid(r);
        if (!isUid(uid)) {
            return FlashloanCodec.answer(r, 1001, "请先登录", null);
        }
        int[] now = computeRadar(uid);
        int[] before = lastRadar.put(uid, now);
        if (before != null && !java.util.Arrays.equals(before, now)) {
            unseenReport.put(uid, true);
        }
        int total = 0;
        for (int v : now) {
            total += v;
        }
        JsonObject d = radarJson(now);
        d.addProperty("status", status(uid) == 1 ? 1 : 0);
        d.addProperty("is_red", unseenReport.getOrDefault(uid, false) ? 1 : 0);
        d.addProperty("exceed", Math.max(1, (total - 150) * 100 / 350) + "%");
        d.addProperty("level", total >= 350 ? "优秀" : total >= 250 ? "良好" : "一般");
        if (before != null && !java.util.Arrays.equals(before, now)) {
            d.add("old_radar", radarJson(before));
        }
        return FlashloanCodec.ok(r, d);
    }

    private static JsonObject radarJson(int[] v) {
        JsonObject o = new JsonObject();
        String[] names = {"zmop", "insolvency_risk", "mobile_degree", "credit_history", "relational_network"};
        for (int i = 0; i < names.length; i++) {
            o.addProperty(names[i], v[i]);
        }
        return o;
    }

    private Object authStatus(Request r) throws Exception {
        String uid = FlashloanCodec.uid(r);
        if (!isUid(uid)) {
            return FlashloanCodec.answer(r, 1001, "请先登录", null);
        }
        JsonArray list = new JsonArray();
        list.add(ident("real_verify", status(uid)));
        list.add(ident("mobile", AuthApi.status(uid, "mobile")));
        list.add(ident("zmop", AuthApi.status(uid, "zmop")));
        return FlashloanCodec.ok(r, list);
    }

    private static JsonObject ident(String ident, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("ident", ident);
        o.addProperty("status", status);
        return o;
    }

    /**
     * multipart: id_front, id_back (the scanned sides), id_info (the OCR result as JSON), uid. The name and number
     * are checked (number checksum, sex and birth date against the number, not verified for another user); the
     * photos and the identity go to the profile and the check waits for the liveness result.
     */
    private Object checkCard(Request r) throws Exception {
        if (!FlashloanCodec.signed(r)) {
            return FlashloanCodec.answer(r, 1002, "签名错误", null);
        }
        String uid = FlashloanCodec.uid(r);
        if (!isUid(uid)) {
            return FlashloanCodec.answer(r, 1001, "请先登录", null);
        }
        Map<String, byte[]> parts = ProductApi.multipart(r);
        byte[] front = parts.get("id_front");
        byte[] back = parts.get("id_back");
        RealName rn = realNames.computeIfAbsent(uid, k -> new RealName());
        if (front == null || front.length == 0 || back == null || back.length == 0) {
            return FlashloanCodec.answer(r, 1001, "请上传身份证正反面照片", null);
        }
        JsonObject info;
        try {
            info = JsonParser.parseString(new String(parts.getOrDefault("id_info", new byte[0]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return FlashloanCodec.answer(r, 1001, "身份信息不完整", null);
        }
        String name = text(info, "name");
        String id = text(info, "id").toUpperCase();
        String refused = null;
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) {
            refused = "姓名与身份证不符";
        } else if (!AuthApi.validIdCard(id)) {
            refused = "身份证号不正确";
        } else if (!text(info, "sex").isEmpty() && !text(info, "sex").equals((id.charAt(16) - '0') % 2 == 1 ? "男" : "女")) {
            refused = "性别与身份证号不符";
        } else if (!text(info, "date").replaceAll("\\D", "").isEmpty() && !text(info, "date").replaceAll("\\D", "").equals(id.substring(6, 14))) {
            refused = "出生日期与身份证号不符";
        } else if (verifiedElsewhere(uid, id)) {
            refused = "该身份证已被其他账号认证";
        }
        if (refused != null) {
            rn.status = 2;
            return FlashloanCodec.answer(r, 1001, refused, null);
        }
        rn.idCard = id;
        rn.status = 5;
        images.put("u" + uid + "_front.jpg", front);
        images.put("u" + uid + "_back.jpg", back);
        Map<String, String> p = profile(uid);
        p.put("username", name);
        p.put("iden_card", id);
        p.put("sex", (id.charAt(16) - '0') % 2 == 1 ? "1" : "2");
        p.put("card_check", "1");
        p.put("iden_correct_side", base + "/img/credit/u" + uid + "_front.jpg");
        p.put("iden_opposite_side", base + "/img/credit/u" + uid + "_back.jpg");
        if (!text(info, "address").isEmpty()) {
            p.put("address", text(info, "address"));
        }
        return FlashloanCodec.ok(r, null);
    }

    private boolean verifiedElsewhere(String uid, String id) {
        for (Map.Entry<String, RealName> e : realNames.entrySet()) {
            if (!e.getKey().equals(uid) && id.equals(e.getValue().idCard) && e.getValue().status == 1) {
                return true;
            }
        }
        return false;
    }

    /** type 1 (OCR), status = the side recognised: counts the OCR steps of the user. */
    private Object ocrStep(Request r, Map<String, String> p) throws Exception {
        String uid = FlashloanCodec.uid(r);
        if (!isUid(uid) || !"1".equals(p.get("type"))) {
            return FlashloanCodec.answer(r, 1001, isUid(uid) ? "参数错误" : "请先登录", null);
        }
        realNames.computeIfAbsent(uid, k -> new RealName()).ocrSteps++;
        return FlashloanCodec.ok(r, null);
    }

    /**
     * The SenseTime liveness result for a user whose card was checked: what the licensed SenseTime service would
     * report. The stand-in's licence check always refuses, so only tests that start behind it call this.
     */
    public static boolean passLiveness(String uid) {
        CreditApi api = current;
        RealName rn = api == null ? null : api.realNames.get(uid);
        if (rn == null || rn.status != 5) {
            return false;
        }
        rn.status = 1;
        return true;
    }

    /** The real-name status of a user (real_verify). */
    public static int status(String uid) {
        CreditApi api = current;
        RealName rn = api == null ? null : api.realNames.get(uid);
        return rn == null ? 0 : rn.status;
    }

    private Object reportPage(Request r) {
        String uid = String.valueOf(r.param("uid"));
        if (!isUid(uid)) {
            return AuthApi.page("信用报告", "<p>请先登录</p>");
        }
        unseenReport.put(uid, false);
        return AuthApi.page("信用报告", reportBody(computeRadar(uid), profile(uid).getOrDefault("username", "未实名"),
                status(uid), AuthApi.status(uid, "mobile"), AuthApi.status(uid, "zmop")));
    }

    private static String reportBody(int[] radar, String name, int real, int mobile, int zmop) {
        String[] titles = {"芝麻信用", "偿债能力", "手机认证", "信用历史", "人脉关系"};
        StringBuilder b = new StringBuilder("<h3>" + AuthApi.esc(name) + " 的信用报告</h3><ul>");
        for (int i = 0; i < titles.length; i++) {
            b.append("<li>").append(titles[i]).append(": ").append(radar[i]).append("</li>");
        }
        return b.append("</ul><p>实名认证: ").append(real == 1 ? "已认证" : "未认证").append("</p><p>运营商认证: ")
                .append(mobile == 1 ? "已认证" : "未认证").append("</p><p>芝麻信用: ").append(zmop == 1 ? "已授权" : "未授权")
                .append("</p>").toString();
    }

    // ---- profile options, settings, feedback ----

    private Object options() {
        JsonObject d = new JsonObject();
        for (Map.Entry<String, String[]> e : OPTIONS.entrySet()) {
            JsonArray list = new JsonArray();
            for (int i = 0; i < e.getValue().length; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("key", i + 1);
                o.addProperty("name", e.getValue()[i]);
                list.add(o);
            }
            d.add(e.getKey(), list);
        }
        return plain(1000, "成功", d);
    }

    /**
     * The supplementary information (补充资料): city, address and the emergency contact are required; the company
     * phone, work start and other debts when given. Checked, then kept in the profile.
     */
    private Object updateEx(Request r, Map<String, String> p) throws Exception {
        String uid = FlashloanCodec.uid(r);
        if (!isUid(uid)) {
            return FlashloanCodec.answer(r, 1001, "请先登录", null);
        }
        for (String key : new String[]{"zone_id", "address", "sos_name", "sos_phone", "sos_address", "sos_relation"}) {
            if (p.getOrDefault(key, "").trim().isEmpty()) {
                return FlashloanCodec.answer(r, 1001, "请填写完整的补充资料", null);
            }
        }
        String refused = !p.get("zone_id").matches("\\d{4,6}") ? "请选择现居城市"
                : !p.get("sos_name").matches("[\\u4e00-\\u9fa5·]{2,15}") ? "紧急联系人姓名不正确"
                : !p.get("sos_phone").matches("1\\d{10}") ? "紧急联系人手机号不正确"
                : p.containsKey("company_tel") && !p.get("company_tel").matches("\\d{3,4}-\\d{7,10}") ? "公司电话不正确"
                : null;
        if (refused != null) {
            return FlashloanCodec.answer(r, 1001, refused, null);
        }
        Map<String, String> profile = profile(uid);
        for (String key : new String[]{"zone_id", "address", "sos_name", "sos_phone", "sos_address", "sos_relation", "company_tel", "work_time", "otherloan"}) {
            if (p.containsKey(key) && !p.get(key).trim().isEmpty()) {
                profile.put("sos_relation".equals(key) ? "sos_nexus" : key, p.get(key).trim());
            }
        }
        return FlashloanCodec.ok(r, null);
    }

    /** item 1 (progress updates) or 2 (repayment reminders), t 1 on / 0 off; kept per device (the query has no uid). */
    private Object notifySwitch(Request r, Map<String, String> p) throws Exception {
        String item = p.get("item");
        String t = p.get("t");
        if (!("1".equals(item) || "2".equals(item)) || !("0".equals(t) || "1".equals(t))) {
            return FlashloanCodec.answer(r, 1001, "参数错误", null);
        }
        switches.computeIfAbsent(String.valueOf(r.param("auth_did")), k -> new ConcurrentHashMap<>()).put(item, t);
        return FlashloanCodec.ok(r, null);
    }

    /** The switch a device last set (item 1 or 2): "1" on, "0" off, null never set. */
    public static String notifySwitch(String did, String item) {
        CreditApi api = current;
        Map<String, String> s = api == null ? null : api.switches.get(did);
        return s == null ? null : s.get(item);
    }

    /** tags, content (5-200 characters), contact: kept per user ("0" when logged out); the answer names the WeChat QR code. */
    private Object sendFeedback(Request r, Map<String, String> p) throws Exception {
        String uid = isUid(FlashloanCodec.uid(r)) ? FlashloanCodec.uid(r) : "0";
        String content = String.valueOf(p.getOrDefault("content", "")).trim();
        if (content.length() < 5 || content.length() > 200) {
            return FlashloanCodec.answer(r, 1001, "反馈内容请填写5到200个字", null);
        }
        feedback.computeIfAbsent(uid, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(p.getOrDefault("tags", "") + "|" + content);
        return FlashloanCodec.ok(r, Map.of("wx_image_url", base + "/img/credit/wx_qr.png"));
    }

    /** The feedback a user sent, oldest first. */
    public static List<String> feedback(String uid) {
        CreditApi api = current;
        return api == null ? List.of() : api.feedback.getOrDefault(uid, List.of());
    }

    // ---- news, share, agreements ----

    /** page (from 1), pagesize: the articles of the page, and the banners. */
    private Object articleIndex(Request r, Map<String, String> p) throws Exception {
        int page = Math.max(1, num(p.get("page"), 0));
        int size = Math.max(1, num(p.get("pagesize"), 0));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(articles.size(), page * size); i++) {
            String[] a = articles.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", i + 1);
            o.addProperty("type", a[0]);
            o.addProperty("title", a[1]);
            o.addProperty("introduce", a[2]);
            o.addProperty("jump_url", base + "/page/article?id=" + (i + 1));
            o.addProperty("share_img", base + "/img/credit/share.png");
            list.add(o);
        }
        JsonArray banners = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("title", articles.get(i)[1]);
            b.addProperty("img_url", base + "/img/credit/banner" + i + ".png");
            b.addProperty("detail_url", base + "/page/article?id=" + (i + 1));
            b.addProperty("describe", articles.get(i)[2]);
            b.addProperty("is_share", "1");
            b.addProperty("share_img", base + "/img/credit/share.png");
            banners.add(b);
        }
        JsonObject d = new JsonObject();
        d.add("Article", list);
        d.add("Banner", banners);
        return FlashloanCodec.ok(r, d);
    }

    private JsonObject share() {
        JsonObject s = new JsonObject();
        s.addProperty("title", "闪贷 - 极速借款");
        s.addProperty("introduce", "一站式借款信息服务, 最快当天到账");
        s.addProperty("share_img", base + "/img/credit/share.png");
        s.addProperty("jump_url", base + "/page/about?os_type=1");
        return s;
    }

    private Object articlePage(Request r) {
        int id = num(r.param("id"), 0);
        if (id < 1 || id > articles.size()) {
            return AuthApi.page("文章", "<p>文章不存在</p>");
        }
        String[] a = articles.get(id - 1);
        return AuthApi.page(a[1], "<h3>" + a[1] + "</h3><p>" + a[2] + "</p>");
    }

    /**
     * id: the contract. Reading gives its text, filled with the borrower's verified name and ID number; signing
     * (once) needs a verified identity.
     */
    private Object agreement(Request r, Map<String, String> p, boolean sign) throws Exception {
        String uid = FlashloanCodec.uid(r);
        int id = num(p.get("id"), 0);
        if (!isUid(uid)) {
            return FlashloanCodec.answer(r, 1001, "请先登录", null);
        }
        if (id <= 0) {
            return FlashloanCodec.answer(r, 1001, "协议不存在", null);
        }
        Map<String, String> profile = profile(uid);
        if (!profile.containsKey("iden_card")) {
            return FlashloanCodec.answer(r, 1001, "请先完成实名认证", null);
        }
        String key = uid + "/" + id;
        if (!sign) {
            Long at = signed.get(key);
            String html = "<h3>借款协议 No." + id + "</h3><p>借款人: " + AuthApi.esc(profile.get("username")) + " (身份证号 "
                    + AuthApi.esc(profile.get("iden_card")) + ")</p><p>借款人同意按约定按期还款。</p><p>"
                    + (at == null ? "尚未签署" : "已于 " + new java.util.Date(at) + " 签署") + "</p>";
            return FlashloanCodec.ok(r, Map.of("r_agreements", html));
        }
        if (signed.putIfAbsent(key, System.currentTimeMillis()) != null) {
            return FlashloanCodec.answer(r, 1001, "协议已签署", null);
        }
        return FlashloanCodec.answer(r, 1000, "签约成功, 提现已提交", null);
    }

    /** Whether a user signed the contract id. */
    public static boolean signed(String uid, int id) {
        CreditApi api = current;
        return api != null && api.signed.containsKey(uid + "/" + id);
    }

    // ---- helpers ----

    /** An answer whose details stay plain JSON (the callers read them as an object). */
    private static Object plain(int code, String msg, JsonObject details) {
        JsonObject o = new JsonObject();
        o.addProperty("rs_code", code);
        o.addProperty("rs_msg", msg);
        o.add("details", details);
        return o;
    }

    /** The user's profile: the one the application forms fill (ProductApi), which /user/info carries. */
    private static Map<String, String> profile(String uid) {
        return ProductApi.profile(uid);
    }
}
