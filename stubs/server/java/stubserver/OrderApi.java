/*
 * Part of the server replacement (see StubServer): the flashloan API's bank cards and orders, under /flashloan
 * (envelope: FlashloanCodec). Per user (the auth_uid the signed query carries): the cards bound with an SMS code, and the
 * orders with the lenders. An order made in the app ("api": the user's data pushed to the lender) waits for the card
 * that receives the loan; the lender reviews it once the card is bound; an API lender then has the amount and term
 * confirmed and e-signed, other lenders have the loan confirmed and withdrawn on their page; the loan is repaid by
 * instalments (in the app, on the lender's page or in the lender's SDK) or marked repaid by the user. An order made on a
 * lender's own page ("h5") is followed only as far as the lender reports it: one that reports reviews it as an app order
 * once it has the data, and takes the receiving card on its withdrawal page.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.ProductApi.Order;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static stubserver.FlashloanCodec.isUid;
import static stubserver.FlashloanCodec.num;

public class OrderApi {
    /** Statuses of an order (r_status): in review, approved, repaying, repaid, declined; user says repaid. */
    static final int REVIEW = 1, APPROVED = 2, REPAYING = 6, REPAID = 8, DECLINED = 9, SAID_REPAID = 11;
    /** bill_status of an instalment: overdue, due now, not yet due, paid. */
    static final int OVERDUE = -10, DUE = 10, LATER = 11, PAID = 20;
    private static final long DAY = 24 * 3600;
    /** Banks a card can be of: code, name. */
    private static final String[][] BANKS = {{"ICBC", "工商银行"}, {"CCB", "建设银行"}, {"ABC", "农业银行"},
            {"BOC", "中国银行"}, {"CMB", "招商银行"}};

    private final Map<Integer, Progress> progress = new ConcurrentHashMap<>();
    private final Map<String, List<Card>> cards = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String base;

    /**
     * A lender's way with orders: monitor 1 when it reports the progress of orders made on its own page; need_bindcard
     * and confirm_amount as the app reads them; pay 0 in the app by instalment, 1 on its page, 3 in its SDK (sdk 1 the
     * credit-score SDK, 2 the loan SDK); withdraw 1 when the loan is confirmed and withdrawn on its page. The rest of
     * the lender (name, logo, limits, rate, terms) is ProductApi's product.
     */
    static final class Lender {
        final int id, monitor, needCard, confirmAmount, pay, sdk, withdraw;
        final String tel;

        Lender(int id, int monitor, int needCard, int confirmAmount, int pay, int sdk, int withdraw, String tel) {
            this.id = id;
            this.monitor = monitor;
            this.needCard = needCard;
            this.confirmAmount = confirmAmount;
            this.pay = pay;
            this.sdk = sdk;
            this.withdraw = withdraw;
            this.tel = tel;
        }
    }

    private static final Lender[] LENDERS = {
            new Lender(101, 1, 0, 0, 1, 0, 0, "4001000101"),
            new Lender(102, 1, 1, 0, 3, 1, 1, "4001000102"),
            new Lender(103, 1, 1, 1, 0, 0, 0, "4001000103"),
            new Lender(104, 2, 0, 0, 1, 0, 0, ""),
            new Lender(105, 1, 0, 0, 1, 0, 0, "4001000105"),
            new Lender(106, 1, 1, 0, 1, 0, 1, "4001000106"),
            new Lender(107, 1, 1, 0, 3, 2, 1, "4001000107")};

    /** A lender as an order sees it: its way with orders and ProductApi's product. */
    static final class Info {
        final int id, isH5, monitor, needCard, confirmAmount, pay, sdk, withdraw, min, max, dateMin;
        final String name, tel, logo;
        final double monthRate;

        Info(Lender f, JsonObject p) {
            id = f.id;
            monitor = f.monitor;
            needCard = f.needCard;
            confirmAmount = f.confirmAmount;
            pay = f.pay;
            sdk = f.sdk;
            withdraw = f.withdraw;
            tel = f.tel;
            isH5 = p.get("is_h5").getAsInt();
            min = (int) p.get("limit_min").getAsFloat();
            max = (int) p.get("limit_max").getAsFloat();
            dateMin = p.get("date_min").getAsInt();
            name = p.get("name").getAsString();
            logo = p.get("image").getAsString();
            monthRate = p.get("year_rate").getAsDouble() / 100;
        }
    }

    /** A card of the user: bank code and name, number, the phone it was verified with. */
    static final class Card {
        final String bankCode, bankName, number, phone;

        Card(String bankCode, String bankName, String number, String phone) {
            this.bankCode = bankCode;
            this.bankName = bankName;
            this.number = number;
            this.phone = phone;
        }
    }

    /** One instalment. */
    static final class Stage {
        final int index;
        final double amount;
        final long due;
        boolean paid;

        Stage(int index, double amount, long due) {
            this.index = index;
            this.amount = amount;
            this.due = due;
        }
    }

    /** What this area keeps of an order (the orders themselves are ProductApi's, made by the applications). */
    static final class Progress {
        volatile long updatedAt;
        volatile boolean pushing, pushed, signed;
        volatile int approved;
        final String token;
        final List<Stage> stages = new CopyOnWriteArrayList<>();

        Progress(long createdAt, String token) {
            this.updatedAt = createdAt;
            this.token = token;
        }
    }

    private static volatile OrderApi current;

    void register(StubServer server) {
        current = this;
        base = server.baseUrl();
        server.route("/flashloan/order/mine", r -> signed(r, p -> mine(r, p)));
        server.route("/flashloan/order/detail", r -> signed(r, p -> detail(r, p)));
        server.route("/flashloan/order/status", r -> signed(r, p -> saidRepaid(r, p)));
        server.route("/flashloan/order/h5", r -> signed(r, p -> lenderPage(r, p)));
        server.route("/flashloan/order/repay_term", r -> signed(r, p -> repayTerm(r, p)));
        server.route("/flashloan/order/contract", r -> signed(r, p -> contract(r, p)));
        server.route("/flashloan/order/conclusion", r -> signed(r, p -> conclusion(r, p)));
        server.route("/flashloan/order/term_by_money", r -> signed(r, p -> termByMoney(r, p)));
        server.route("/flashloan/order/sign", r -> signed(r, p -> sign(r, p)));
        server.route("/flashloan/bank/push_card", r -> signed(r, p -> pushCard(r, p)));
        server.route("/flashloan/bank/bind", r -> signed(r, p -> bindCard(r, p)));
        server.route("/flashloan/bank/list", r -> signed(r, p -> FlashloanCodec.ok(r, banks())));
        server.route("/flashloan/page/order/*", this::page);
    }

    // ---- orders ----

    /** t 11: in progress, t 12: finished (repaid or declined); p the page, limit its size; a lender not yet tried. */
    private Object mine(Request r, Map<String, String> p) throws Exception {
        String uid = FlashloanCodec.uid(r);
        boolean finished = "12".equals(p.get("t"));
        List<Order> list = new ArrayList<>();
        for (Order o : ordersOf(uid)) {
            if ((o.status == REPAID || o.status == DECLINED) == finished) {
                list.add(0, o);
            }
        }
        int limit = Math.max(1, num(p.get("limit"), 10));
        int page = Math.max(1, num(p.get("p"), 1));
        JsonArray data = new JsonArray();
        for (Order o : list.subList(Math.min(list.size(), (page - 1) * limit), Math.min(list.size(), page * limit))) {
            Info l = info(o.xdId, o.uid);
            JsonObject item = new JsonObject();
            item.addProperty("id", o.id);
            item.addProperty("money", o.money == null ? "0" : o.money);
            item.addProperty("month", months(o));
            item.addProperty("loanday", days(o));
            item.addProperty("r_status", rStatus(o));
            item.addProperty("info_status", 0);
            item.addProperty("updated_at", of(o).updatedAt);
            JsonObject xindai = new JsonObject();
            xindai.addProperty("id", l.id);
            xindai.addProperty("name", l.name);
            xindai.addProperty("is_h5", l.isH5);
            xindai.addProperty("need_bindcard", l.needCard);
            xindai.addProperty("confirm_amount", l.confirmAmount);
            xindai.addProperty("whether_button", l.withdraw);
            xindai.add("bank", bank(l));
            item.add("xindai", xindai);
            data.add(item);
        }
        JsonObject details = new JsonObject();
        details.add("data", data);
        details.addProperty("totalpages", (list.size() + limit - 1) / limit);
        JsonObject recommend = new JsonObject();
        for (Lender l : LENDERS) {
            if (ProductApi.product(l.id, uid) != null && ordersOf(uid).stream().noneMatch(o -> o.xdId == l.id)) {
                recommend.addProperty("id", l.id);
                recommend.addProperty("institutionName", info(l.id, uid).name);
                break;
            }
        }
        details.add("xd_recomment", recommend);
        return FlashloanCodec.ok(r, details);
    }

    private Object detail(Request r, Map<String, String> p) throws Exception {
        Order o = own(r, p.get("id"));
        if (o == null) {
            return FlashloanCodec.answer(r, 1001, "订单不存在", null);
        }
        Info l = info(o.xdId, o.uid);
        synchronized (o) {
            // 推送用户资料给机构: 第一次查看时开始, 之后即已推送
            if (!of(o).pushed && of(o).pushing) {
                of(o).pushed = true;
            }
            of(o).pushing = true;
        }
        if (!api(o) && l.monitor == 1 && of(o).pushed) {
            review(o); // 在机构页面上申请的订单: 机构拿到资料后同样审核 (按申请的金额与期限)
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", o.id);
        d.addProperty("money", o.money == null ? 0 : num(o.money, 0));
        d.addProperty("month", months(o));
        d.addProperty("loanday", days(o));
        d.addProperty("created_at", String.valueOf(o.createdAt));
        d.addProperty("updated_at", String.valueOf(of(o).updatedAt));
        d.addProperty("r_status", rStatus(o));
        d.addProperty("is_monitor", api(o) ? 1 : l.monitor);
        d.addProperty("is_h5", api(o) || l.monitor == 1 ? 2 : l.isH5);
        d.addProperty("which_form", l.sdk);
        d.addProperty("whether_pay", 1);
        d.addProperty("pay_type", l.pay);
        d.add("bank", bank(l));
        d.addProperty("xd_name", l.name);
        d.addProperty("bind_status", o.card == null ? 0 : 1);
        d.addProperty("need_bindcard", l.needCard);
        d.addProperty("confirm_amount", l.confirmAmount);
        d.addProperty("info_pushed_status", of(o).pushed ? 1 : 0);
        d.addProperty("bind_card_type", 1);
        d.add("bindcard_data", cardChoice(o.uid, ""));
        d.addProperty("show_contract", of(o).signed ? 1 : 0);
        d.addProperty("has_stages", of(o).stages.size() > 1 ? 1 : 0);
        d.addProperty("reim_money_total", round(of(o).stages.stream().mapToDouble(s -> s.amount).sum()));
        d.add("stages_list", stages(o));
        d.addProperty("sub_info_again", 0);
        JsonArray recommend = new JsonArray();
        for (Lender f : LENDERS) {
            if (f.id != l.id && o.status == DECLINED && ProductApi.product(f.id, o.uid) != null) {
                Info other = info(f.id, o.uid);
                JsonObject x = new JsonObject();
                x.addProperty("id", other.id);
                x.addProperty("name", other.name);
                x.addProperty("xindai_logo", other.logo);
                recommend.add(x);
            }
        }
        d.add("recommend_xd", recommend);
        return FlashloanCodec.ok(r, d);
    }

    /** st 11 "我已还清": the order ends repaid; one still to be withdrawn is refused (4002). */
    private Object saidRepaid(Request r, Map<String, String> p) throws Exception {
        Order o = own(r, p.get("id"));
        if (o == null || num(p.get("st"), 0) != SAID_REPAID) {
            return FlashloanCodec.answer(r, 1001, o == null ? "订单不存在" : "不支持的状态", null);
        }
        if (o.status == APPROVED && info(o.xdId, o.uid).withdraw == 1) {
            return FlashloanCodec.answer(r, 4002, "请先提现", null);
        }
        if (o.status == REPAID || o.status == DECLINED) {
            return FlashloanCodec.answer(r, 1001, "订单已结束", null);
        }
        finish(o, REPAID);
        return FlashloanCodec.ok(r, null);
    }

    /** The lender's pages for the order: type 1 its order page, 2 repayment, 3 withdrawal of an approved loan. */
    private Object lenderPage(Request r, Map<String, String> p) throws Exception {
        Order o = own(r, p.get("id"));
        int type = num(p.get("type"), 1);
        if (o == null) {
            return FlashloanCodec.answer(r, 1001, "订单不存在", null);
        }
        if (type == 2 && o.status != REPAYING || type == 3 && o.status != APPROVED) {
            return FlashloanCodec.answer(r, 1001, type == 2 ? "当前没有待还的借款" : "当前订单无需提现", null);
        }
        String page = type == 2 ? "repay" : type == 3 ? "withdraw" : "lender";
        return FlashloanCodec.ok(r, Map.of("url", base + "/flashloan/page/order/" + page + "?id=" + o.id + "&token=" + of(o).token));
    }

    /** Repays one instalment from the bound card: only the first one unpaid; the last one ends the order. */
    private Object repayTerm(Request r, Map<String, String> p) throws Exception {
        Order o = own(r, p.get("id"));
        if (o == null || o.status != REPAYING) {
            return FlashloanCodec.answer(r, 1001, o == null ? "订单不存在" : "当前没有待还的借款", null);
        }
        if (info(o.xdId, o.uid).pay != 0) {
            return FlashloanCodec.ok(r, Map.of("url", base + "/flashloan/page/order/repay?id=" + o.id + "&token=" + of(o).token));
        }
        Stage due = firstUnpaid(o);
        int index = num(p.get("term_index"), 0);
        if (due.index != index) {
            return FlashloanCodec.answer(r, 1001, "请先还第" + due.index + "期", null);
        }
        String msg = payStage(o, due);
        return FlashloanCodec.ok(r, Map.of("url", "", "rs_msg", msg));
    }

    private Object contract(Request r, Map<String, String> p) throws Exception {
        Order o = own(r, p.get("id"));
        if (o == null || !of(o).signed) {
            return FlashloanCodec.answer(r, 1001, o == null ? "订单不存在" : "合同尚未生成", null);
        }
        return FlashloanCodec.ok(r, Map.of("url", base + "/flashloan/page/order/contract?id=" + o.id + "&token=" + of(o).token));
    }

    // ---- confirming amount and term, e-signing ----

    private Object conclusion(Request r, Map<String, String> p) throws Exception {
        Order o = own(r, p.get("id"));
        if (o == null || o.status != APPROVED || of(o).signed) {
            return FlashloanCodec.answer(r, 1001, o == null ? "订单不存在" : "订单当前无需确认借款", null);
        }
        Info l = info(o.xdId, o.uid);
        // 金额可选时页面从最低额度开始, 期限按它给出
        boolean choose = of(o).approved > l.min;
        int[] terms = terms(choose ? l.min : of(o).approved);
        JsonObject d = new JsonObject();
        d.addProperty("conclusion", 1);
        d.addProperty("term_unit", 2);
        d.addProperty("amount_type", choose ? 1 : 0);
        d.addProperty("term_type", 1);
        d.addProperty("approval_amount", of(o).approved);
        d.addProperty("approval_term", terms[0]);
        d.addProperty("min_loan_amount", l.min);
        d.addProperty("max_loan_amount", of(o).approved);
        d.addProperty("range_amount", 500);
        d.addProperty("is_flush_term", 1);
        d.addProperty("loan_term_option", join(terms));
        // 电子签名页: 订单与令牌在路径里, 应用在后面加 "?ref="
        d.addProperty("position_url", base + "/flashloan/page/order/esign/" + o.id + "/" + of(o).token);
        d.addProperty("loan_agreement_name", "《" + l.name + "借款协议》");
        return FlashloanCodec.ok(r, d);
    }

    private Object termByMoney(Request r, Map<String, String> p) throws Exception {
        Order o = own(r, p.get("order_id"));
        String refused = o == null ? "订单不存在" : badMoney(o, p.get("money"));
        if (refused != null) {
            return FlashloanCodec.answer(r, 1001, refused, null);
        }
        int[] terms = terms(yuan(p.get("money")));
        return FlashloanCodec.ok(r, Map.of("loan_term_option", join(terms), "defaultPeriod", String.valueOf(terms[0])));
    }

    /** type 0: what the loan costs; type 1: signs it, the loan goes to the bound card and the instalments begin. */
    private Object sign(Request r, Map<String, String> p) throws Exception {
        Order o = own(r, p.get("id"));
        if (o == null || o.status != APPROVED || of(o).signed) {
            return FlashloanCodec.answer(r, 1001, o == null ? "订单不存在" : "订单当前无需确认借款", null);
        }
        String refused = badMoney(o, p.get("money"));
        int money = yuan(p.get("money"));
        int term = num(p.get("term"), 0);
        if (refused == null && java.util.Arrays.stream(terms(money)).noneMatch(t -> t == term)) {
            refused = "请选择可用的借款期限";
        }
        if (refused != null) {
            return FlashloanCodec.answer(r, 1001, refused, null);
        }
        double interest = round(money * info(o.xdId, o.uid).monthRate * term);
        // 试算的金额和期限记在订单上: 签名前打开的协议页显示它们
        o.money = String.valueOf(money);
        o.term = "2-" + term;
        if ("0".equals(p.get("type"))) {
            return FlashloanCodec.ok(r, Map.of("show_interest", 1, "loan_interest", interest, "receive_amount", money,
                    "pay_amount", round(money + interest)));
        }
        of(o).signed = true;
        lend(o);
        return FlashloanCodec.ok(r, Map.of("url", ""));
    }

    private String badMoney(Order o, String value) {
        int money = yuan(value);
        int min = info(o.xdId, o.uid).min;
        return money < min || money > of(o).approved || (money - min) % 500 != 0 && money != of(o).approved
                ? "借款金额须在" + min + "~" + of(o).approved + "元之间" : null;
    }

    /** Months a loan of this amount may run. */
    private static int[] terms(int money) {
        return money <= 5000 ? new int[]{1, 3, 6} : money <= 20000 ? new int[]{3, 6, 12} : new int[]{6, 12, 24};
    }

    // ---- cards ----

    /**
     * get_verify 1: checks the holder's data and sends an SMS code to the phone; get_verify 0: binds the card with the
     * code; no get_verify (a card of the user chosen): binds it. The card goes to the user's order with the lender that
     * waits for one, and the lender reviews the order.
     */
    private Object pushCard(Request r, Map<String, String> p) throws Exception {
        String uid = FlashloanCodec.uid(r);
        Order o = waitingForCard(uid, num(p.get("xd_id"), 0));
        if (o == null) {
            return FlashloanCodec.answer(r, 1001, "没有待绑卡的借款", null);
        }
        String number = p.getOrDefault("bank_card", "").trim();
        String verify = p.getOrDefault("get_verify", "").trim();
        Card card = null;
        if (verify.isEmpty()) {
            for (Card c : cardsOf(uid)) {
                if (c.number.equals(number)) {
                    card = c;
                }
            }
            if (card == null) {
                return FlashloanCodec.answer(r, 1001, "请选择已绑定的银行卡", null);
            }
        } else {
            String phone = p.getOrDefault("user_mobile", "").trim();
            String bank = bankName(p.getOrDefault("bank_code", "").trim());
            if (p.getOrDefault("user_name", "").trim().length() < 2 || !AuthApi.validIdCard(p.getOrDefault("iden_card", "").trim())) {
                return FlashloanCodec.answer(r, 1001, "持卡人信息有误", null);
            }
            if (bank == null || !number.matches("\\d{16,19}") || !phone.matches("1\\d{10}")) {
                return FlashloanCodec.answer(r, 1001, bank == null ? "暂不支持该银行" : "银行卡号或预留手机号有误", null);
            }
            String key = uid + "/" + number + "/" + phone;
            if ("1".equals(verify)) {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(key, code);
                return FlashloanCodec.answer(r, 1005, "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7)
                        + "【短信】您的验证码是" + code, null);
            }
            String code = smsCodes.get(key);
            if (code == null || !code.equals(p.getOrDefault("verify_code", "").trim())) {
                return FlashloanCodec.answer(r, 1001, "验证码错误", null);
            }
            smsCodes.remove(key);
            card = addCard(uid, p.getOrDefault("bank_code", "").trim(), number, phone);
        }
        o.card = card.number;
        review(o);
        return FlashloanCodec.ok(r, Map.of("order_id", o.id, "url", "", "institutionName", info(o.xdId, o.uid).name));
    }

    /** The user's receiving card from the authorisation page (bank chosen from the list). */
    private Object bindCard(Request r, Map<String, String> p) throws Exception {
        String uid = FlashloanCodec.uid(r);
        String number = p.getOrDefault("bank_card", "").trim();
        String phone = p.getOrDefault("phone", "").trim();
        if (!isUid(uid) || bankName(p.getOrDefault("openbank", "").trim()) == null) {
            return FlashloanCodec.answer(r, 1001, isUid(uid) ? "请选择银行" : "请先登录", null);
        }
        if (!number.matches("\\d{16,19}") || !phone.matches("1\\d{10}")) {
            return FlashloanCodec.answer(r, 1001, "银行卡号或手机号有误", null);
        }
        addCard(uid, p.getOrDefault("openbank", "").trim(), number, phone);
        return FlashloanCodec.ok(r, null);
    }

    private Card addCard(String uid, String bankCode, String number, String phone) {
        List<Card> mine = cardsOf(uid);
        mine.removeIf(c -> c.number.equals(number));
        Card card = new Card(bankCode, bankName(bankCode), number, phone);
        mine.add(card);
        return card;
    }

    /**
     * The card step of an order just made (for ProductApi's answer): bind_type 2 when it has its card, else 1 with the
     * user's cards to choose from, or 0 with the banks a new card can be of.
     */
    static JsonObject cardStep(Order o) {
        JsonObject step = current.cardChoice(o.uid, o.card != null ? "订单已绑卡" : "请绑定收款银行卡");
        if (o.card != null) {
            step.addProperty("bind_type", 2);
        }
        return step;
    }

    /** bind_type 1: the user's cards to choose from; 0: the banks a new card can be of. */
    private JsonObject cardChoice(String uid, String msg) {
        JsonObject o = new JsonObject();
        List<Card> mine = cardsOf(uid);
        o.addProperty("bind_type", mine.isEmpty() ? 0 : 1);
        o.addProperty("url", "");
        o.addProperty("msg", msg);
        JsonArray list = mine.isEmpty() ? banks() : new JsonArray();
        for (Card c : mine) {
            JsonObject item = new JsonObject();
            item.addProperty("name", c.bankName);
            item.addProperty("bank_code", c.bankCode);
            item.addProperty("bankCode", c.bankCode);
            item.addProperty("bank_card", c.number);
            item.addProperty("log_img", base + "/flashloan/img/bank_" + c.bankCode + ".png");
            list.add(item);
        }
        o.add("list", list);
        return o;
    }

    private JsonArray banks() {
        JsonArray list = new JsonArray();
        for (String[] b : BANKS) {
            JsonObject item = new JsonObject();
            item.addProperty("name", b[1]);
            item.addProperty("bank_code", b[0]);
            item.addProperty("bankCode", b[0]);
            item.addProperty("log_img", base + "/flashloan/img/bank_" + b[0] + ".png");
            list.add(item);
        }
        return list;
    }

    private static String bankName(String code) {
        for (String[] b : BANKS) {
            if (b[0].equals(code)) {
                return b[1];
            }
        }
        return null;
    }

    // ---- the lender's side ----

    /** The lender reviews an order once its card is bound: approved up to its limit for the amount asked. */
    private void review(Order o) {
        Info l = info(o.xdId, o.uid);
        if (o.status == 0 || o.status == REVIEW) {
            int asked = o.money == null ? l.max : num(o.money, l.max);
            of(o).approved = Math.max(l.min, Math.min(l.max, asked));
            if (o.term == null) {
                o.term = l.dateMin >= 30 ? "2-" + l.dateMin / 30 : "1-" + l.dateMin;
            }
            if (l.confirmAmount == 0) {
                o.money = String.valueOf(of(o).approved);
            }
            o.status = APPROVED;
            of(o).updatedAt = System.currentTimeMillis() / 1000;
        }
    }

    /** The loan reaches the card: one instalment a month (one for a loan in days), principal plus interest. */
    private void lend(Order o) {
        Info l = info(o.xdId, o.uid);
        int money = num(o.money, of(o).approved);
        int months = Math.max(1, months(o));
        double each = round(money * (1 + l.monthRate * months) / months);
        long now = System.currentTimeMillis() / 1000;
        of(o).stages.clear();
        for (int i = 1; i <= months; i++) {
            of(o).stages.add(new Stage(i, each, now + (months(o) > 0 ? 30 * i : Math.max(1, days(o))) * DAY));
        }
        o.status = REPAYING;
        of(o).updatedAt = now;
    }

    private String payStage(Order o, Stage stage) {
        stage.paid = true;
        of(o).updatedAt = System.currentTimeMillis() / 1000;
        if (firstUnpaid(o) == null) {
            finish(o, REPAID);
        }
        String card = o.card == null ? "" : "(银行卡尾号" + o.card.substring(o.card.length() - 4) + ")";
        return "第" + stage.index + "期" + String.format("%.2f", stage.amount) + "元已还款成功" + card;
    }

    private void finish(Order o, int status) {
        o.status = status;
        of(o).updatedAt = System.currentTimeMillis() / 1000;
    }

    /** The lender's pages: GET shows them, POST does what they offer (withdraw, repay what is due). */
    private Object page(Request r) {
        String[] at = r.path.split("/"); // /flashloan/page/order/页面?id=&token= 或 /flashloan/page/order/esign/订单/令牌
        String what = at[4];
        Order o = order(num(at.length > 6 ? at[5] : r.param("id"), 0));
        if (o == null || !of(o).token.equals(at.length > 6 ? at[6] : r.param("token"))) {
            return AuthApi.page("借款", "<p>链接已失效</p>");
        }
        Info l = info(o.xdId, o.uid);
        String action = base + r.path + "?id=" + o.id + "&token=" + of(o).token;
        String amount = (o.money == null ? String.valueOf(of(o).approved) : o.money) + "元";
        boolean post = "POST".equals(r.method);
        switch (what) {
            case "withdraw":
                // 在机构页面上申请的订单还没有收款卡: 提现页上填写
                String card = o.card != null ? o.card : String.valueOf(r.param("card"));
                if (post && o.status == APPROVED && card.matches("\\d{16,19}")) {
                    o.card = card;
                    lend(o);
                    return AuthApi.page("提现", "<p>提现成功, " + amount + "已转入银行卡尾号" + tail(o) + "</p>");
                }
                String bad = post && o.status == APPROVED ? "<p>银行卡号有误, 请填写16~19位的卡号</p>" : "";
                return AuthApi.page("提现", o.status == APPROVED ? bad + "<p>" + l.name + "已放款 " + amount + "</p>" + form(action,
                        o.card == null ? "<p>收款银行卡号 <input name=\"card\"></p>" : "", "确认提现") : "<p>该借款无需提现</p>");
            case "repay":
                Stage due = firstUnpaid(o);
                if (post && o.status == REPAYING && due != null) {
                    return AuthApi.page("还款", "<p>" + payStage(o, due) + "</p>");
                }
                return AuthApi.page("还款", o.status == REPAYING && due != null ? "<p>第" + due.index + "期应还 "
                        + String.format("%.2f", due.amount) + "元</p>" + form(action, "", "立即还款") : "<p>暂无待还款项</p>");
            case "esign":
            case "contract":
                return AuthApi.page("借款协议", "<h3>" + l.name + "借款协议</h3><p>借款人: 用户" + o.uid + "</p><p>借款金额: " + amount
                        + "</p><p>借款期限: " + months(o) + "个月</p><p>月利率: " + l.monthRate * 100 + "%</p>"
                        + (of(o).signed ? "<p>收款银行卡尾号" + tail(o) + ", 已于" + date(of(o).updatedAt) + "电子签名</p>" : ""));
            default:
                return AuthApi.page(l.name, "<p>" + l.name + "借款 " + amount + "</p><p>当前状态: " + statusName(o) + "</p>");
        }
    }

    private static String form(String action, String fields, String button) {
        return "<form method=\"post\" action=\"" + action + "\">" + fields + "<button type=\"submit\">" + button + "</button></form>";
    }

    // ---- helpers ----

    /** A signed call of a user with a session on the calling device (as ProductApi's). */
    private static Object signed(Request r, FlashloanCodec.Call call) throws Exception {
        String uid = FlashloanCodec.uid(r);
        return FlashloanCodec.signed(r, p -> ProductApi.loggedIn(r, uid) ? call.handle(p) : ProductApi.notLoggedIn(r, uid));
    }

    /** The order of this id when it is the signed user's. */
    private Order own(Request r, String id) {
        Order o = order(num(id, 0));
        return o != null && o.uid.equals(FlashloanCodec.uid(r)) ? o : null;
    }

    private static Order order(int id) {
        return ProductApi.order(id);
    }

    private static List<Order> ordersOf(String uid) {
        return ProductApi.orders(uid);
    }

    private Progress of(Order o) {
        return progress.computeIfAbsent(o.id, k -> new Progress(o.createdAt, Long.toHexString(random.nextLong())));
    }

    private Order waitingForCard(String uid, int xdId) {
        Order found = null;
        for (Order o : ordersOf(uid)) {
            // xd_id 0 (the dynamic form's card page): the user's latest order that waits for a card
            if ((xdId == 0 || o.xdId == xdId) && api(o) && (o.status == 0 || o.status == REVIEW && o.card == null)) {
                found = o;
            }
        }
        return found;
    }

    private List<Card> cardsOf(String uid) {
        return cards.computeIfAbsent(String.valueOf(uid), k -> new CopyOnWriteArrayList<>());
    }

    private static boolean api(Order o) {
        return "api".equals(o.kind);
    }

    private static int rStatus(Order o) {
        return o.status == 0 ? REVIEW : o.status;
    }

    private static Info info(int xdId, String uid) {
        Lender flow = new Lender(xdId, 1, 0, 0, 1, 0, 0, "");
        for (Lender l : LENDERS) {
            if (l.id == xdId) {
                flow = l;
            }
        }
        return new Info(flow, ProductApi.product(xdId, uid));
    }

    private static JsonObject bank(Info l) {
        JsonObject bank = new JsonObject();
        bank.addProperty("id", l.id);
        bank.addProperty("name", l.name);
        bank.addProperty("short_name", l.name);
        bank.addProperty("img", l.logo);
        bank.addProperty("contact_tel", l.tel);
        return bank;
    }


    private static int months(Order o) {
        return o.term != null && o.term.startsWith("2-") ? num(o.term.substring(2), 0) : 0;
    }

    private static int days(Order o) {
        return o.term != null && o.term.startsWith("1-") ? num(o.term.substring(2), 0) : 0;
    }

    private Stage firstUnpaid(Order o) {
        for (Stage s : of(o).stages) {
            if (!s.paid) {
                return s;
            }
        }
        return null;
    }

    private JsonArray stages(Order o) {
        JsonArray list = new JsonArray();
        Stage due = firstUnpaid(o);
        long now = System.currentTimeMillis() / 1000;
        for (Stage s : of(o).stages) {
            JsonObject item = new JsonObject();
            item.addProperty("term_index", s.index);
            item.addProperty("current_index", s == due ? 1 : 0);
            item.addProperty("bill_status", s.paid ? PAID : s != due ? LATER : s.due < now ? OVERDUE : DUE);
            item.addProperty("amount", s.amount);
            item.addProperty("due_time", date(s.due));
            list.add(item);
        }
        return list;
    }

    private static String statusName(Order o) {
        switch (rStatus(o)) {
            case REVIEW:
                return "审核中";
            case APPROVED:
                return "审核通过";
            case REPAYING:
                return "还款中";
            case REPAID:
                return "已还清";
            default:
                return "未通过";
        }
    }

    private String tail(Order o) {
        return o.card == null ? "" : o.card.substring(o.card.length() - 4);
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private static String join(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int v : values) {
            sb.append(sb.length() == 0 ? "" : ",").append(v);
        }
        return sb.toString();
    }

    /** An amount to the cent. */
    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** An amount in yuan as the app sends it ("3000" or, for a fixed approved amount, "3000.0"); -1 if none. */
    private static int yuan(String s) {
        try {
            return (int) Math.round(Double.parseDouble(s.trim()));
        } catch (RuntimeException e) {
            return -1;
        }
    }

}
