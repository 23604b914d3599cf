/*
 * Part of the server replacement (see StubServer): the flashloan API's loan products and applications, under
 * /flashloan (envelope: FlashloanCodec). A catalogue of lenders, each open in the cities of the service or in some
 * of them; per user (the auth_uid the signed query carries, else the uid of the body): the products marked applied,
 * the profile the application forms fill (/user/update, /user/upload_image), the applications started on the
 * lenders' H5 pages and the orders created for them. Lists are filtered by city, tab, amount and sorted as asked;
 * the loan plan picks the two best lenders of the city by the chosen aim; forms are built from the product and the
 * stored profile. Users and their sessions are FlashloanApi's: calls that need a user are refused without a
 * session on the calling device, and the profile's name and ID number reach the user's info. The orders,
 * applications and profile are read by the bank-card and order area through the static accessors at the end.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static stubserver.AuthApi.esc;
import static stubserver.FlashloanCodec.isUid;
import static stubserver.FlashloanCodec.num;
import static stubserver.FlashloanCodec.signed;

public class ProductApi {
    private static final Gson GSON = new Gson();
    /** A 1x1 PNG: the lenders' logos and banners. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    /** Cities where the service is open: zone id, name, latitude, longitude (the app's city list also names closed ones). */
    private static final Object[][] CITIES = {
            {110100, "北京", 39.90, 116.40}, {310100, "上海", 31.23, 121.47},
            {440100, "广州", 23.13, 113.26}, {440300, "深圳", 22.54, 114.06},
            {330100, "杭州", 30.27, 120.15}, {510100, "成都", 30.66, 104.07}};
    /** Tab names: 1 recommended, 2 and 3 the lenders' labels (then 4 not applied, 5 applied). */
    private static final String[] LABELS = {"推荐", "额度高", "新口子"};
    private static final String[] PROFILE_BASE = {"username", "iden_card", "hand_idcard", "live_zone", "live_address",
            "education", "contact1_relation", "contact1_name", "contact1_phone", "contact2_relation", "contact2_name", "contact2_phone"};

    private static volatile ProductApi current;

    private final List<Product> products = new ArrayList<>();
    private final Map<String, Set<Integer>> applied = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final List<Application> applications = new CopyOnWriteArrayList<>();
    private final List<Order> orders = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(5000);
    private String base;

    /** A lender: the fields of the app's Institution, and where and how it lends. */
    static class Product {
        int id, which_form, is_h5, make_order, authen_book, sort, succ_count, date_min, date_max, is_top;
        String name, give_time, rate, rate_show, loan_money, image, agree, stuff, examine, repayment, strategy, content;
        float limit_min, limit_max, year_rate;
        transient int giveMinutes, passRate;
        transient boolean label2, label3, moreOnly;
        transient int[] zones = {};
        transient String[] auths = {};
    }

    /** An application started on a lender's H5 page (or pushed to an API lender, or the amount a fast form sent it). */
    public static final class Application {
        public final int id;
        public final String uid;
        public final int xdId;
        public final Map<String, String> fields = new ConcurrentHashMap<>();
        /** started, filled (the H5 page's or a fast form sent), applied (the user says so), pushed (data sent to an API lender) */
        public volatile String status;

        Application(int id, String uid, int xdId, String status) {
            this.id = id;
            this.uid = uid;
            this.xdId = xdId;
            this.status = status;
        }
    }

    /** An order with a lender: kind "h5" (applied on its page) or "api" (authorised from the checklist). */
    public static final class Order {
        public final int id;
        public final String uid;
        public final int xdId;
        public final String kind;
        public final long createdAt = System.currentTimeMillis() / 1000;
        /** 0 waiting for the card that receives the loan, 1 in review, then as the order area moves it. */
        public volatile int status;
        /** The card bound to the order (set by the bank-card area); null while none is. */
        public volatile String card;
        public volatile String money;
        public volatile String term;

        Order(int id, String uid, int xdId, String kind, int status) {
            this.id = id;
            this.uid = uid;
            this.xdId = xdId;
            this.kind = kind;
            this.status = status;
        }
    }

    void register(StubServer server) {
        current = this;
        base = server.baseUrl();
        catalogue();
        server.route("/flashloan/xd/labels", r -> signed(r, p -> FlashloanCodec.ok(r, LABELS)));
        server.route("/flashloan/xd/list", r -> signed(r, p -> list(r, p)));
        server.route("/flashloan/xd/applied", r -> signed(r, p -> notApplied(r, p)));
        server.route("/flashloan/xd/detail", r -> signed(r, p -> detail(r, p)));
        server.route("/flashloan/xd/plan", r -> signed(r, p -> plan(r, p)));
        server.route("/flashloan/index/home", r -> signed(r, p -> home(r, p)));
        server.route("/flashloan/index/location", this::location);
        server.route("/flashloan/credit/card", r -> signed(r, p -> FlashloanCodec.ok(r, Map.of("url", base + "/flashloan/page/credit_cards"))));
        server.route("/flashloan/apply/form", r -> signed(r, p -> forProduct(r, p, (uid, product) -> form(r, p, uid, product))));
        server.route("/flashloan/apply/h5", r -> signed(r, p -> forProduct(r, p, (uid, product) -> h5Apply(r, p, uid, product))));
        server.route("/flashloan/apply/h5_status", r -> signed(r, p -> h5Status(r, p)));
        server.route("/flashloan/apply/alert", r -> signed(r, p -> forProduct(r, p, (uid, product) -> alert(r, p, uid, product))));
        server.route("/flashloan/apply/push_order", r -> signed(r, p -> forProduct(r, p, (uid, product) -> order(r, p, uid, product))));
        server.route("/flashloan/apply/auth_list", r -> signed(r, p -> authList(r, p)));
        server.route("/flashloan/apply/submit", r -> signed(r, p -> forProduct(r, p, (uid, product) -> submit(r, p, uid, product))));
        server.route("/flashloan/user/update", r -> signed(r, p -> update(r, p)));
        server.route("/flashloan/user/upload_image", this::upload);
        server.route("/flashloan/img/*", r -> images.getOrDefault(r.path.substring(r.path.lastIndexOf('/') + 1), PNG));
        server.route("/flashloan/page/credit_cards", r -> creditCards());
        server.route("/flashloan/page/lender", this::lenderPage);
        server.route("/flashloan/page/lender/submit", this::lenderSubmit);
        server.route("/flashloan/page/protocol", r -> AuthApi.page("授权协议", "<p>本人授权" + esc(r.param("name"))
                + "查询、使用本人提交的资料, 用于借款审核。</p>"));
    }

    private void catalogue() {
        add(101, "闪电借", 0, 1, 1, 500, 5000, 7, 30, "0.05%", "日利率", "30分钟", 30, 60, 90, false, true);
        add(102, "现金卡", 1, 1, 1, 1000, 20000, 30, 360, "1.2%", "月利率", "2小时", 120, 70, 80, true, false);
        add(103, "信用贷", 2, 2, 0, 3000, 50000, 90, 720, "0.98%", "月利率", "1天", 1440, 80, 70, true, false).auths =
                new String[]{"base_info", "zmop", "more_info"};
        add(104, "深圳速贷", 0, 1, 1, 2000, 10000, 30, 180, "1.5%", "月利率", "10分钟", 10, 50, 60, false, true).zones =
                new int[]{440300};
        add(105, "大额分期", 0, 1, 1, 50000, 200000, 360, 1080, "0.8%", "月利率", "3天", 4320, 40, 50, false, false).moreOnly = true;
        Product book = add(106, "京城分期", 1, 1, 1, 2000, 30000, 90, 360, "1.1%", "月利率", "1小时", 60, 65, 55, false, false);
        book.zones = new int[]{110100};
        book.authen_book = 1;
        book.auths = new String[]{"base_info"};
        // 在借款 SDK 里还款的机构 (订单区: OrderApi)
        add(107, "拍拍贷", 1, 1, 1, 1000, 30000, 30, 360, "1.2%", "月利率", "30分钟", 30, 60, 45, false, false).moreOnly = true;
        products.get(0).is_top = 1;
    }

    private Product add(int id, String name, int whichForm, int isH5, int makeOrder, int min, int max, int dayMin, int dayMax,
                        String rate, String rateShow, String give, int giveMinutes, int passRate, int sort, boolean label2, boolean label3) {
        Product p = new Product();
        p.id = id;
        p.name = name;
        p.which_form = whichForm;
        p.is_h5 = isH5;
        p.make_order = makeOrder;
        p.limit_min = min;
        p.limit_max = max;
        p.date_min = dayMin;
        p.date_max = dayMax;
        p.rate = rate;
        p.rate_show = rateShow;
        p.year_rate = Float.parseFloat(rate.replace("%", "")) * (rateShow.startsWith("日") ? 30 : 1);
        p.give_time = give;
        p.giveMinutes = giveMinutes;
        p.passRate = passRate;
        p.sort = sort;
        p.succ_count = passRate * 731;
        p.label2 = label2;
        p.label3 = label3;
        p.loan_money = money(min) + "~" + money(max);
        p.image = base + "/flashloan/img/logo" + id + ".png";
        p.agree = base + "/flashloan/page/protocol?name=" + name;
        p.stuff = "18-55周岁, 身份证, 本人手机号";
        p.examine = "最快" + give + "放款";
        p.repayment = "按月等额还款";
        p.strategy = "资料真实完整可提高通过率";
        p.content = name + ": " + p.loan_money + ", " + rateShow + rate;
        products.add(p);
        return p;
    }

    private static String money(int yuan) {
        return yuan >= 10000 ? yuan / 10000 + "万元" : yuan + "元";
    }

    // ---- lists ----

    /** xd_type 0: one page of a tab (data.list, count = pages, apply/no_apply counts); xd_type 1: the other lenders. */
    private Object list(Request r, Map<String, String> p) throws Exception {
        String uid = uid(r, p);
        int zone = num(p.get("zone_id"), 0);
        if ("1".equals(p.get("xd_type"))) {
            List<Product> more = new ArrayList<>();
            for (Product product : products) {
                if (product.moreOnly && inZone(product, zone)) {
                    more.add(product);
                }
            }
            return FlashloanCodec.ok(r, Map.of("data", institutions(more, uid)));
        }
        if (zone != 0 && city(zone) == null) {
            return FlashloanCodec.answer(r, 1000, "该城市暂未开通", null);
        }
        int tab = num(p.get("type"), 1);
        if ((tab == 4 || tab == 5) && !loggedIn(r, uid)) {
            return notLoggedIn(r, uid);
        }
        Set<Integer> mine = appliedOf(uid);
        List<Product> shown = new ArrayList<>();
        int apply = 0;
        int noApply = 0;
        boolean more = false;
        for (Product product : products) {
            if (!inZone(product, zone)) {
                continue;
            }
            if (product.moreOnly) {
                more = true;
                continue;
            }
            boolean done = mine.contains(product.id);
            apply += done ? 1 : 0;
            noApply += done ? 0 : 1;
            if (tab == 1 && inRange(product, num(p.get("loan_money"), 1)) || tab == 2 && product.label2
                    || tab == 3 && product.label3 || tab == 4 && !done || tab == 5 && done) {
                shown.add(product);
            }
        }
        sort(shown, tab == 1 ? String.valueOf(p.get("sort")) : "sort", tab == 1 && "1".equals(p.get("sort_f")));
        int limit = Math.max(1, num(p.get("limit"), 12));
        int page = Math.max(1, num(p.get("pg_id"), 1));
        List<Product> slice = shown.subList(Math.min(shown.size(), (page - 1) * limit), Math.min(shown.size(), page * limit));
        JsonObject data = new JsonObject();
        data.add("list", institutions(slice, uid));
        data.addProperty("count", (shown.size() + limit - 1) / limit);
        data.addProperty("more_operate", more ? 1 : 0);
        data.addProperty("apply", apply);
        data.addProperty("no_apply", noApply);
        data.addProperty("is_show", 1);
        JsonObject details = new JsonObject();
        details.add("data", data);
        return FlashloanCodec.ok(r, details);
    }

    /** Loan money options of the filter: 1 all, 2 under 1000, 3 1000~5000, 4 5000~1万, 5 1万~5万, 6 over 5万. */
    private static boolean inRange(Product p, int option) {
        float[][] ranges = {{0, Float.MAX_VALUE}, {0, 1000}, {1000, 5000}, {5000, 10000}, {10000, 50000}, {50000, Float.MAX_VALUE}};
        float[] range = ranges[Math.max(0, Math.min(ranges.length - 1, option - 1))];
        return p.limit_min <= range[1] && p.limit_max > range[0];
    }

    /** sort_f 1: ascending (fees from low to high), else descending. */
    private static void sort(List<Product> list, String key, boolean ascending) {
        Comparator<Product> by;
        switch (key) {
            case "rate_sort":
                by = Comparator.comparingDouble(p -> p.year_rate);
                break;
            case "limit_max":
                by = Comparator.comparingDouble(p -> p.limit_max);
                break;
            case "date_max":
                by = Comparator.comparingInt(p -> p.date_max);
                break;
            default:
                by = Comparator.comparingInt(p -> p.sort);
        }
        list.sort(ascending ? by : by.reversed());
    }

    /** "并未申请" on the applied tab: the product leaves the user's applied ones. */
    private Object notApplied(Request r, Map<String, String> p) throws Exception {
        String uid = uid(r, p);
        Product product = product(num(p.get("xd_id"), 0));
        if (product == null || !appliedOf(uid).remove(product.id)) {
            return FlashloanCodec.answer(r, 1001, "您未申请过该产品", null);
        }
        return FlashloanCodec.ok(r, null);
    }

    private Object detail(Request r, Map<String, String> p) throws Exception {
        Product product = product(num(p.get("xd_id"), 0));
        if (product == null) {
            return FlashloanCodec.answer(r, 1001, "该产品已下线", null);
        }
        JsonArray one = institutions(List.of(product), uid(r, p));
        return FlashloanCodec.ok(r, one.get(0));
    }

    /** label 2 放款快 (fastest), 4 额度大 (highest limit), 3 通过高 (highest pass rate): the two best of the city. */
    private Object plan(Request r, Map<String, String> p) throws Exception {
        String uid = uid(r, p);
        if (!loggedIn(r, uid)) {
            return notLoggedIn(r, uid);
        }
        int zone = num(p.get("zone_id"), 0);
        List<Product> candidates = new ArrayList<>();
        for (Product product : products) {
            if (inZone(product, zone) && !product.moreOnly) {
                candidates.add(product);
            }
        }
        String label = String.valueOf(p.get("label"));
        candidates.sort("2".equals(label) ? Comparator.comparingInt(x -> x.giveMinutes)
                : "4".equals(label) ? Comparator.comparingDouble((Product x) -> x.limit_max).reversed()
                : Comparator.comparingInt((Product x) -> x.passRate).reversed());
        if (candidates.size() < 2) {
            return FlashloanCodec.answer(r, 1001, "该城市暂无可推荐的机构", null);
        }
        JsonObject details = new JsonObject();
        details.add("first_apply", planned(candidates.get(0), uid));
        details.add("second_apply", planned(candidates.get(1), uid));
        return FlashloanCodec.ok(r, details);
    }

    private JsonObject planned(Product product, String uid) {
        JsonObject o = new JsonObject();
        o.addProperty("id", product.id);
        o.addProperty("name", product.name);
        o.addProperty("img", product.image);
        o.addProperty("term_quota", product.date_min + "-" + product.date_max + "天");
        o.addProperty("year_rate", product.rate);
        o.addProperty("is_apply", appliedOf(uid).contains(product.id) ? 1 : 0);
        return o;
    }

    /** Home A: three groups of lenders of the city, the credit-card and shopping pages, the banner to a lender. */
    private Object home(Request r, Map<String, String> p) throws Exception {
        int zone = num(p.get("zone_id"), 0);
        String[][] groups = {{"1", "热门推荐"}, {"2", "额度高"}, {"3", "新口子"}};
        JsonArray list = new JsonArray();
        for (String[] group : groups) {
            JsonArray partners = new JsonArray();
            for (Product product : products) {
                boolean in = "1".equals(group[0]) ? product.is_top == 1 || product.sort >= 70
                        : "2".equals(group[0]) ? product.label2 : product.label3;
                if (in && inZone(product, zone) && !product.moreOnly) {
                    JsonObject partner = new JsonObject();
                    partner.addProperty("id", product.id);
                    partner.addProperty("name", product.name);
                    partner.addProperty("loan_money", product.loan_money);
                    partner.addProperty("rate", product.rate);
                    partner.addProperty("rate_show", product.rate_show);
                    partner.addProperty("give_time", product.give_time);
                    partner.addProperty("apply_num", String.valueOf(product.succ_count));
                    JsonObject bank = new JsonObject();
                    bank.addProperty("id", product.id);
                    bank.addProperty("name", product.name);
                    bank.addProperty("img", product.image);
                    partner.add("bank", bank);
                    partners.add(partner);
                }
            }
            JsonObject g = new JsonObject();
            g.addProperty("name", group[1]);
            g.addProperty("type", group[0]);
            g.add("list", partners);
            list.add(g);
        }
        JsonObject banner = new JsonObject();
        banner.addProperty("type", 2);
        banner.addProperty("status", 1);
        banner.addProperty("title", products.get(1).name);
        banner.addProperty("img_url", base + "/flashloan/img/banner.png");
        banner.addProperty("xindai", String.valueOf(products.get(1).id));
        JsonObject details = new JsonObject();
        details.add("list", list);
        details.add("index_banner", banner);
        details.addProperty("credit_card_url", base + "/flashloan/page/credit_cards");
        details.addProperty("loan_shopping", base + "/flashloan/page/credit_cards?shopping=1");
        return FlashloanCodec.ok(r, details);
    }

    /** The nearest city of the service to latitude, longitude (within about 200 km); details in plain JSON. */
    private Object location(Request r) {
        double lat = dbl(r.param("latitude"));
        double lon = dbl(r.param("longitude"));
        Object[] best = null;
        double bestDistance = 4;
        for (Object[] city : CITIES) {
            double d = Math.hypot((double) city[2] - lat, (double) city[3] - lon);
            if (d < bestDistance) {
                bestDistance = d;
                best = city;
            }
        }
        JsonObject o = new JsonObject();
        if (best == null) {
            o.addProperty("rs_code", 1001);
            o.addProperty("rs_msg", "定位城市暂未开通");
            return o;
        }
        JsonObject details = new JsonObject();
        details.addProperty("zone_id", (int) best[0]);
        details.addProperty("zone_name", (String) best[1]);
        o.addProperty("rs_code", 1000);
        o.addProperty("rs_msg", "成功");
        o.add("details", details);
        return o;
    }

    // ---- applying ----

    /**
     * The form of a lender for ident base_info / more_info / fast_info / default_info, filled from the profile:
     * the loan's amount and term first (when the form applies), then the groups of fields.
     */
    private Object form(Request r, Map<String, String> p, String uid, Product product) throws Exception {
        Map<String, String> profile = profileOf(uid);
        String ident = String.valueOf(p.get("ident"));
        JsonArray groups = new JsonArray();
        if ("default_info".equals(ident) || "fast_info".equals(ident)) {
            JsonObject amount = field("money", "借款金额", "1", "请选择借款金额", null);
            amount.addProperty("min", String.valueOf((int) product.limit_min));
            amount.addProperty("max", String.valueOf((int) product.limit_max));
            amount.addProperty("scale", "500");
            JsonObject term = field("term", "借款期限", "3", "请选择借款期限", null);
            term.add("options", terms(product));
            groups.add(group("loan_info", amount, term));
        }
        if ("more_info".equals(ident)) {
            groups.add(group("work", field("company_name", "单位名称", "1", "请填写单位名称", profile),
                    regex(field("income", "月收入", "2", "请填写月收入", profile), "\\d{3,7}", "请输入正确的月收入")));
        } else {
            JsonObject name = regex(field("username", "真实姓名", "7", "请识别或填写身份证", profile), "[\\u4e00-\\u9fa5·]{2,15}", "请输入正确的姓名");
            JsonObject id = regex(field("iden_card", "身份证号", "7", "请识别或填写身份证", profile), "\\d{17}[\\dXx]", "请输入正确的身份证号");
            JsonObject photo = field("hand_idcard", "手持身份证照片", "6", "请上传手持身份证照片", profile);
            photo.addProperty("subType", "3");
            JsonObject education = field("education", "最高学历", "3", "请选择最高学历", profile);
            JsonArray levels = new JsonArray();
            String[] names = {"硕士及以上", "本科", "大专", "高中及以下"};
            for (int i = 0; i < names.length; i++) {
                levels.add(option(names[i], String.valueOf(i + 1)));
            }
            education.add("options", levels);
            JsonObject address = field("address", "居住地址", "8", "请填写居住地址", null);
            JsonArray subset = new JsonArray();
            subset.add(sub("live_zone", "所在城市", null, "5", "请选择所在城市", profile));
            subset.add(regex(sub("live_address", "详细地址", null, "1", "请填写详细地址", profile), ".{4,60}", "请填写详细地址"));
            address.add("subset", subset);
            if (profile.containsKey("live_zone") && profile.containsKey("live_address")) {
                address.addProperty("defaultValue", city(num(profile.get("live_zone"), 0)) == null
                        ? profile.get("live_address") : city(num(profile.get("live_zone"), 0))[1] + profile.get("live_address"));
            }
            JsonObject contacts = field("contacts", "联系人", "10", "请填写联系人", null);
            JsonArray people = new JsonArray();
            String[] titles = {"第一联系人", "第二联系人"};
            for (int i = 1; i <= 2; i++) {
                JsonObject relation = sub("contact" + i + "_relation", "关系", titles[i - 1], "3", "请选择关系", profile);
                JsonArray relations = new JsonArray();
                for (String[] o : new String[][]{{"父母", "1"}, {"配偶", "2"}, {"朋友", "3"}, {"同事", "4"}}) {
                    relations.add(option(o[0], o[1]));
                }
                relation.add("options", relations);
                people.add(relation);
                people.add(regex(sub("contact" + i + "_name", "姓名", titles[i - 1], "1", "请填写联系人姓名", profile), "[\\u4e00-\\u9fa5·]{2,15}", "请输入正确的姓名"));
                people.add(regex(sub("contact" + i + "_phone", "手机号", titles[i - 1], "2", "请填写联系人手机号", profile), "1\\d{10}", "请输入正确的手机号"));
            }
            contacts.add("subset", people);
            boolean filled = true;
            for (int i = 1; i <= 2; i++) {
                filled &= profile.containsKey("contact" + i + "_relation") && profile.containsKey("contact" + i + "_name")
                        && profile.containsKey("contact" + i + "_phone");
            }
            if (filled) {
                contacts.addProperty("defaultValue", "已填写");
            }
            groups.add(group("identity", name, id, photo));
            groups.add(group("base", education, address, contacts));
        }
        return FlashloanCodec.ok(r, groups);
    }

    /** The terms a lender offers: the months within its days, else its longest term in days. */
    private static JsonArray terms(Product product) {
        JsonArray options = new JsonArray();
        for (int months : new int[]{1, 3, 6, 12, 24}) {
            if (months * 30 >= product.date_min && months * 30 <= product.date_max) {
                options.add(option(months + "个月", "2-" + months));
            }
        }
        if (options.size() == 0) {
            options.add(option(product.date_max + "天", "1-" + product.date_max));
        }
        return options;
    }

    private static JsonObject field(String key, String name, String type, String emptymsg, Map<String, String> profile) {
        JsonObject f = new JsonObject();
        f.addProperty("key", key);
        f.addProperty("name", name);
        f.addProperty("type", type);
        f.addProperty("unit", "");
        f.addProperty("regex", ".+");
        f.addProperty("error", emptymsg);
        f.addProperty("emptymsg", emptymsg);
        f.addProperty("defaultValue", profile == null ? "" : profile.getOrDefault(key, ""));
        return f;
    }

    private static JsonObject sub(String key, String name, String title, String type, String emptymsg, Map<String, String> profile) {
        JsonObject f = field(key, name, type, emptymsg, profile);
        f.addProperty("title", title);
        f.addProperty("defaultSubsetValue", profile.getOrDefault(key, ""));
        return f;
    }

    private static JsonObject regex(JsonObject field, String regex, String error) {
        field.addProperty("regex", regex);
        field.addProperty("error", error);
        return field;
    }

    private static JsonObject option(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }

    private static JsonObject group(String name, JsonObject... fields) {
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        JsonArray a = new JsonArray();
        for (JsonObject f : fields) {
            a.add(f);
        }
        g.add("fields", a);
        return g;
    }

    /**
     * Starts an application on the lender's H5 page: the fields sent along (a submitted form) go to the profile and
     * the application; answers the page's address and the application's id.
     */
    private Object h5Apply(Request r, Map<String, String> p, String uid, Product product) throws Exception {
        String refused = store(uid, p);
        if (refused != null) {
            return FlashloanCodec.answer(r, 1001, refused, null);
        }
        Application app = new Application(ids.incrementAndGet(), uid, product.id, "started");
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().startsWith("auth_") && !"uid".equals(e.getKey()) && !"xd_id".equals(e.getKey())) {
                app.fields.put(e.getKey(), e.getValue());
            }
        }
        applications.add(app);
        JsonObject details = new JsonObject();
        details.addProperty("url", base + "/flashloan/page/lender?app=" + app.id);
        details.addProperty("id", app.id);
        return FlashloanCodec.ok(r, details);
    }

    /** The lender's callback for an application (make_order 2): it counts as applied. */
    private Object h5Status(Request r, Map<String, String> p) throws Exception {
        Application app = application(num(p.get("id"), 0));
        if (app == null) {
            return FlashloanCodec.answer(r, 1001, "申请不存在", null);
        }
        markApplied(app.uid, app.xdId, app);
        return FlashloanCodec.ok(r, null);
    }

    /** "已经申请" on leaving the lender's page: the product is applied and an order with the lender follows. */
    private Object alert(Request r, Map<String, String> p, String uid, Product product) throws Exception {
        Application app = null;
        for (Application a : applications) {
            if (a.uid.equals(uid) && a.xdId == product.id && !"applied".equals(a.status)) {
                app = a;
            }
        }
        if (p.get("jump_url") != null && app != null) {
            app.fields.put("jump_url", p.get("jump_url"));
        }
        markApplied(uid, product.id, app);
        return FlashloanCodec.ok(r, null);
    }

    private void markApplied(String uid, int xdId, Application app) {
        if (app != null) {
            app.status = "applied";
        }
        if (appliedOf(uid).add(xdId)) {
            Order order = newOrder(uid, xdId, "h5", 1);
            if (app != null) {
                order.money = app.fields.get("money");
                order.term = app.fields.get("term");
            }
        }
    }

    /** A new order; the user's loan count (at login: loan_cnt) grows with it. */
    private Order newOrder(String uid, int xdId, String kind, int status) {
        Order order = new Order(ids.incrementAndGet(), uid, xdId, kind, status);
        orders.add(order);
        FlashloanApi.User user = FlashloanApi.user(uid);
        if (user != null) {
            user.loanCount++;
        }
        return order;
    }

    /** The API lender's checklist: base info (from the profile), Zhima / carrier / JD / Taobao (from the auth SDK). */
    private Object authList(Request r, Map<String, String> p) throws Exception {
        String uid = uid(r, p);
        if (!loggedIn(r, uid)) {
            return notLoggedIn(r, uid);
        }
        Product product = product(num(p.get("xd_id"), 0));
        String[] idents = product != null && product.auths.length > 0 ? product.auths
                : new String[]{"base_info", "zmop", "mobile", "jd", "taobao"};
        Map<String, String> names = Map.of("base_info", "基本信息", "more_info", "补充信息", "zmop", "芝麻信用",
                "mobile", "手机运营商", "jd", "京东", "taobao", "淘宝");
        JsonArray list = new JsonArray();
        for (String ident : idents) {
            JsonObject item = new JsonObject();
            item.addProperty("ident", ident);
            item.addProperty("name", names.get(ident));
            item.addProperty("log_img", base + "/flashloan/img/auth_" + ident + ".png");
            item.addProperty("status", status(uid, ident));
            list.add(item);
        }
        JsonObject details = new JsonObject();
        details.add("auth_list", list);
        details.addProperty("order_num", product == null ? 0 : ordersOf(uid, product.id).size());
        details.addProperty("position_url", base + "/flashloan/page/protocol?name=" + (product == null ? "" : product.name));
        return FlashloanCodec.ok(r, details);
    }

    private int status(String uid, String ident) {
        if ("base_info".equals(ident) || "more_info".equals(ident)) {
            Map<String, String> profile = profileOf(uid);
            String[] keys = "base_info".equals(ident) ? PROFILE_BASE : new String[]{"company_name", "income"};
            for (String key : keys) {
                if (!profile.containsKey(key)) {
                    return 0;
                }
            }
            return 1;
        }
        return AuthApi.status(uid, ident);
    }

    /** type 1: push the user's data to the lender once the checklist is done; type 2: authorise the order. */
    private Object submit(Request r, Map<String, String> p, String uid, Product product) throws Exception {
        for (String ident : product.auths) {
            if (!"more_info".equals(ident) && status(uid, ident) != 1) {
                return FlashloanCodec.answer(r, 1001, "请先完成认证", null);
            }
        }
        if ("1".equals(p.get("type"))) {
            Application app = new Application(ids.incrementAndGet(), uid, product.id, "pushed");
            app.fields.putAll(profileOf(uid));
            applications.add(app);
            return FlashloanCodec.ok(r, null);
        }
        return order(r, p, uid, product);
    }

    /** An order with an API lender (type 2 from the checklist, type 3 after the fast form): the card step follows. */
    private Object order(Request r, Map<String, String> p, String uid, Product product) throws Exception {
        Order order = null;
        for (Order o : ordersOf(uid, product.id)) {
            order = o;
        }
        if (order == null) {
            order = newOrder(uid, product.id, "api", 0);
            appliedOf(uid).add(product.id);
            for (Application a : applications) { // 申请的借款金额与期限 (表单所填, 或机构 H5 页上的金额)
                if (a.uid.equals(uid) && a.xdId == product.id && a.fields.containsKey("money")) {
                    order.money = a.fields.get("money");
                    order.term = a.fields.get("term");
                }
            }
        }
        JsonObject details = OrderApi.cardStep(order);
        details.addProperty("order_id", order.id);
        return FlashloanCodec.ok(r, details);
    }

    // ---- profile ----

    private Object update(Request r, Map<String, String> p) throws Exception {
        String uid = uid(r, p);
        if (!loggedIn(r, uid)) {
            return notLoggedIn(r, uid);
        }
        String refused = store(uid, p);
        if (refused == null && p.get("money") != null && product(num(p.get("xd_id"), 0)) != null) {
            // 表单 (快速借款) 里的借款金额与期限: 向该机构下单时用
            Application app = new Application(ids.incrementAndGet(), uid, num(p.get("xd_id"), 0), "filled");
            app.fields.put("money", p.get("money"));
            if (p.get("term") != null) {
                app.fields.put("term", p.get("term"));
            }
            applications.add(app);
        }
        return refused == null ? FlashloanCodec.ok(r, null) : FlashloanCodec.answer(r, 1001, refused, null);
    }

    /** Checks the fields of the profile it knows and stores all; the first refusal, or null. */
    private String store(String uid, Map<String, String> p) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            String v = e.getValue() == null ? "" : e.getValue().trim();
            if (k.startsWith("auth_") || "uid".equals(k) || "xd_id".equals(k) || "money".equals(k) || "term".equals(k)) {
                continue;
            }
            if (v.isEmpty()) {
                return "资料不能为空";
            }
            if ("iden_card".equals(k) && !AuthApi.validIdCard(v) || k.endsWith("_phone") && !v.matches("1\\d{10}")
                    || ("username".equals(k) || k.endsWith("_name") && k.startsWith("contact")) && !v.matches("[\\u4e00-\\u9fa5·]{2,15}")
                    || "live_zone".equals(k) && !v.matches("\\d{6}")) {
                return "资料格式不正确";
            }
            fields.put(k, v);
        }
        profileOf(uid).putAll(fields);
        FlashloanApi.User user = FlashloanApi.user(uid);
        if (user != null) {
            user.username = fields.getOrDefault("username", user.username);
            user.idCard = fields.getOrDefault("iden_card", user.idCard);
        }
        return null;
    }

    /** multipart: ut (what the photo is), upfile; details in plain JSON with the image's address. */
    private Object upload(Request r) throws Exception {
        if (!FlashloanCodec.signed(r)) {
            return FlashloanCodec.answer(r, 1002, "签名错误", null);
        }
        String uid = FlashloanCodec.uid(r);
        Map<String, byte[]> parts = multipart(r);
        byte[] file = parts.get("upfile");
        JsonObject o = new JsonObject();
        if (!loggedIn(r, uid)) {
            return notLoggedIn(r, uid);
        }
        if (file == null || file.length == 0) {
            o.addProperty("rs_code", 1001);
            o.addProperty("rs_msg", "请选择图片");
            return o;
        }
        String ut = new String(parts.getOrDefault("ut", new byte[0]), StandardCharsets.UTF_8);
        String name = "u" + uid + "_" + ut + "_" + ids.incrementAndGet() + ".jpg";
        images.put(name, file);
        JsonObject details = new JsonObject();
        details.addProperty("img_url", base + "/flashloan/img/" + name);
        if (ut.matches("[3-8]")) { // 3 手持身份证 (动态表单), 图片资料: 4 场景照 5 借记卡 6 工作证明 7 房屋照片 8 信用卡, 记入资料
            profileOf(uid).put(new String[]{"hand_idcard", "iden_scene", "card_photo", "work_photo", "house_photo",
                    "credit_photo"}[ut.charAt(0) - '3'], base + "/flashloan/img/" + name);
        }
        o.addProperty("rs_code", 1000);
        o.addProperty("rs_msg", "上传成功");
        o.add("details", details);
        return o;
    }

    /** The parts of a multipart/form-data body by name (none without a boundary). */
    static Map<String, byte[]> multipart(Request r) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = String.valueOf(r.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ---- pages ----

    private Object creditCards() {
        StringBuilder body = new StringBuilder("<h3>信用卡精选</h3><ul>");
        String[][] cards = {{"招商银行", "YOUNG卡", "免年费, 首刷礼"}, {"广发银行", "真情卡", "女性专属, 积分加倍"},
                {"浦发银行", "梦卡", "境外消费返现"}};
        for (int i = 0; i < cards.length; i++) {
            body.append("<li><a href=\"").append(base).append("/flashloan/page/protocol?name=").append(cards[i][0])
                    .append("&card=").append(i + 1).append("\">").append(cards[i][0]).append(cards[i][1]).append("</a> ")
                    .append(cards[i][2]).append("</li>");
        }
        return AuthApi.page("信用卡", body.append("</ul>").toString());
    }

    private Object lenderPage(Request r) {
        Application app = application(num(r.param("app"), 0));
        if (app == null) {
            return AuthApi.page("申请", "<p>申请链接已失效</p>");
        }
        Product product = product(app.xdId);
        JsonArray options = terms(product);
        StringBuilder terms = new StringBuilder();
        for (int i = 0; i < options.size(); i++) {
            JsonObject o = options.get(i).getAsJsonObject();
            String value = o.get("value").getAsString();
            terms.append("<option value=\"").append(value).append(value.equals(app.fields.get("term")) ? "\" selected>" : "\">")
                    .append(o.get("name").getAsString()).append("</option>");
        }
        return AuthApi.page(product.name, "<h3>" + product.name + " " + product.loan_money + "</h3>"
                + "<form method=\"post\" action=\"" + base + "/flashloan/page/lender/submit\">"
                + "<input type=\"hidden\" name=\"app\" value=\"" + app.id + "\">"
                + "<p>借款金额 <input name=\"money\" value=\"" + esc(app.fields.getOrDefault("money", "")) + "\"></p>"
                + "<p>借款期限 <select name=\"term\">" + terms + "</select></p>"
                + "<p>身份证照片 <input type=\"file\" name=\"photo\" accept=\"image/*\"></p>"
                + "<button type=\"submit\">提交申请</button></form>");
    }

    /** The lender's own form: the amount and term asked are kept; the application is then filled in. */
    private Object lenderSubmit(Request r) {
        Application app = application(num(r.param("app"), 0));
        String money = r.param("money");
        if (app == null || money == null || !money.matches("\\d{3,6}")) {
            return AuthApi.page("申请", "<p>" + (app == null ? "申请链接已失效" : "请填写借款金额") + "</p>");
        }
        app.fields.put("money", money);
        if (r.param("term") != null) {
            app.fields.put("term", r.param("term"));
        }
        app.status = "filled";
        return AuthApi.page("申请", "<p>申请已提交, 请等待审核</p>");
    }

    // ---- helpers ----

    private interface ProductCall {
        Object handle(String uid, Product product) throws Exception;
    }

    /** A call of a logged-in user about a lender (xd_id). */
    private Object forProduct(Request r, Map<String, String> p, ProductCall call) throws Exception {
        String uid = uid(r, p);
        Product product = product(num(p.get("xd_id"), 0));
        if (!loggedIn(r, uid)) {
            return notLoggedIn(r, uid);
        }
        return product == null ? FlashloanCodec.answer(r, 1001, "该产品已下线", null) : call.handle(uid, product);
    }

    /** The user: the auth_uid of the signed query, or the uid the body names when the caller leaves auth_uid out. */
    private static String uid(Request r, Map<String, String> p) {
        String uid = FlashloanCodec.uid(r);
        return isUid(uid) ? uid : String.valueOf(p.get("uid"));
    }

    /** Whether the user is logged in on the calling device (the sessions of FlashloanApi). */
    static boolean loggedIn(Request r, String uid) {
        return isUid(uid) && FlashloanApi.loggedIn(uid, num(r.param("auth_did"), -1));
    }

    /** Without a user: "请先登录"; a user without a session on this device is kicked (the app logs out). */
    static Object notLoggedIn(Request r, String uid) throws Exception {
        return isUid(uid) ? FlashloanCodec.answer(r, FlashloanApi.KICKED, "登录已失效，请重新登录", null)
                : FlashloanCodec.answer(r, 1001, "请先登录", null);
    }

    private JsonArray institutions(List<Product> list, String uid) {
        JsonArray a = new JsonArray();
        for (Product product : list) {
            JsonObject o = GSON.toJsonTree(product).getAsJsonObject();
            o.addProperty("is_confirm_apply", appliedOf(uid).contains(product.id) ? "1" : "0");
            o.addProperty("authen_book", product.authen_book);
            a.add(o);
        }
        return a;
    }

    private boolean inZone(Product p, int zone) {
        if (zone == 0 || p.zones.length == 0) {
            return true;
        }
        for (int z : p.zones) {
            if (z == zone) {
                return true;
            }
        }
        return false;
    }

    private static Object[] city(int zone) {
        for (Object[] city : CITIES) {
            if ((int) city[0] == zone) {
                return city;
            }
        }
        return null;
    }

    private Product product(int id) {
        for (Product p : products) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private Application application(int id) {
        for (Application a : applications) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private Set<Integer> appliedOf(String uid) {
        return applied.computeIfAbsent(String.valueOf(uid), k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
    }

    private Map<String, String> profileOf(String uid) {
        return profiles.computeIfAbsent(String.valueOf(uid), k -> new ConcurrentHashMap<>());
    }

    private List<Order> ordersOf(String uid, int xdId) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders) {
            if (o.uid.equals(uid) && (xdId == 0 || o.xdId == xdId)) {
                out.add(o);
            }
        }
        return out;
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    // ---- for the bank-card and order area ----

    /** The orders of a user, oldest first. */
    public static List<Order> orders(String uid) {
        ProductApi api = current;
        return api == null ? List.of() : api.ordersOf(uid, 0);
    }

    public static Order order(int id) {
        ProductApi api = current;
        if (api != null) {
            for (Order o : api.orders) {
                if (o.id == id) {
                    return o;
                }
            }
        }
        return null;
    }

    /** The applications of a user, oldest first. */
    public static List<Application> applications(String uid) {
        List<Application> out = new ArrayList<>();
        ProductApi api = current;
        if (api != null) {
            for (Application a : api.applications) {
                if (a.uid.equals(uid)) {
                    out.add(a);
                }
            }
        }
        return out;
    }

    /** A lender as the app's Institution (JSON), or null. */
    public static JsonObject product(int xdId, String uid) {
        ProductApi api = current;
        Product p = api == null ? null : api.product(xdId);
        return p == null ? null : api.institutions(List.of(p), uid).get(0).getAsJsonObject();
    }

    /** The profile the forms filled for a user (a live view). */
    public static Map<String, String> profile(String uid) {
        ProductApi api = current;
        return api == null ? Map.of() : api.profileOf(uid);
    }
}
