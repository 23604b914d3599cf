/*
 * Part of the server replacement (see StubServer): the lending open API (com.daldetec.loan.session.ApiEndpoints,
 * prefix /lending) behind the loan SDK's later screens: bank cards, borrowing, the account tab, repayment and
 * the H5 pages. Requests are ApiClient's signed JSON POSTs, passed through the lending gateway; the user is the
 * one whose access token is in X-PPD-ACCESSTOKEN.
 *   Bank cards: a small bank ledger (cards opened with openCard, each with its reserved mobile);
 *     appfund/MerchantRouteService/QueryMerchantBanks  the banks a card can be bound at;
 *     appfund/BindCardTradeService/CreateSign  card number and mobile come as MD5: a card of that bank with that
 *        reserved mobile gets a sign trade and an SMS code to the mobile; .../Sign checks the code and binds the card;
 *     Account/AppOpenAccountService/CreateGeneralSign  card number and mobile come Md5Utils-encrypted: binds the
 *        card for the depository account and opens its account-opening page (cmb/open, a form whose answer
 *        redirects to ?status=1 or ?status=0);
 *     Account/UserBankAccountService/AuthenticationInfo  CmbAccountStatus 1 no card, 2 card but no depository
 *        account, 3 account opening under way (CmbOpenAccountURL), 4 opened, 5 opening refused;
 *     appfund/UserBankAccountService/QueryUserBankAccount  the bound cards (CardNum Md5Utils-encrypted).
 *   Borrowing: BorrowApp/ListingService/Rates (terms and rates; RateHtmlUrl is LendingApi's fee script),
 *     MobileBorrow/UserService/GetAvailableBalance, borrow/BorrowAmountService/QuerySdkOfflineAmount,
 *     backend/CityLoanAppCustAuthService/QueryLoanUse, IsNeedRepayment, QueryRepaymentList, SaveUserRepayment.
 *   Account: BorrowApp/UserService/GetUserDetail and backend/SdkMoreFuncService/querySdkMoreFunc (the account tab's
 *     user and entries), MobileBorrow/ListingService/BorrowRecord (the listings of LendingApi, funded by
 *     LendingOnboardingApi.fundListings),
 *     MobileBorrow/RepaymentService/GetRepaymentCoupon, GetCurrentMonthRepayment (the due installment, as
 *     LendingOnboardingApi.installment computes it) and
 *     mobiloancomm/repaymentservice/subrepaymentv2 (repays it from the balance, less a coupon); the balance is
 *     filled by withholding from a bound card: appfund/WithDrawService/CalculteWithholdFeeMoney prices a charge,
 *     appfund/WithholdChargeTradeService/CreateChargeTrade texts the code, CompleteCharge checks it.
 *   H5: h5/moreinfo, also the account's more features h5/morefunc (the school; its script calls the SDK's JS
 *     modules) and Lend/UserService/SaveSchoolInfo,
 *     act/** agreement pages; borrowapp/userservice/saveuserqq, MobileBorrow/UserService/GetUserDetailByUserId
 *     and SaveUserDetail (the profile of LendingOnboardingApi's onboarding, with contacts and QQ).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.LendingApi.text;

public class LendingAccountApi {
    private static final long SMS_VALID_MILLIS = 5 * 60_000L;
    /** The banks a card can be bound at: id, name and the card BIN the bank issues under. */
    private static final String[][] BANKS = {
            {"CMB", "招商银行", "621483"}, {"ICBC", "中国工商银行", "622202"}, {"CCB", "中国建设银行", "621700"},
            {"ABC", "中国农业银行", "622848"}, {"BOC", "中国银行", "621661"}};
    private static final String[][] LOAN_USES = {{"101", "实体经营"}, {"102", "网商经营"}, {"103", "个人消费"},
            {"104", "累积信用"}, {"106", "其他"}};
    private static final String[][] REPAYMENT_SOURCES = {{"1", "工资收入"}, {"2", "经营收入"}, {"3", "投资收益"},
            {"4", "其他收入"}};
    /** Terms offered, with their yearly rate (%), the service fee taken at payout (%) and the guarantee fee (% a month). */
    private static final double[][] TERMS = {{3, 12.0, 2.0}, {6, 13.0, 3.0}, {9, 14.0, 4.0}, {12, 15.0, 5.0}};
    static final double GUARANTEE_RATE = 0.3;

    private static volatile LendingAccountApi current;

    private final SecureRandom random = new SecureRandom();
    /** The bank: card number → card. */
    private final Map<String, Card> ledger = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Trade> trades = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private String base;

    private static class Card {
        String number, bankId, reservedMobile, owner;
        String accountId;
    }

    /** A pending trade confirmed by an SMS code: a card's sign, or a repayment's withholding. */
    private static class Trade {
        String id, owner, code;
        long sentAt;
        Card card;
        double amount, fee;
    }

    /** What this area keeps of one borrower (keyed by the login's mobile). */
    private static class Account {
        final String mobile;
        /** LendingApi's user (amount, listings, profile), as of the current call */
        LendingApi.User user;
        final List<Card> cards = new ArrayList<>();
        /** 0 none, 1 opening, 2 opened, 3 refused */
        int depository;
        String openTicket, refusal;
        String repaymentSource;
        String qq, schoolArea, schoolName;
        double balance;
        final List<JsonObject> coupons = new ArrayList<>();

        Account(String mobile) {
            this.mobile = mobile;
        }
    }

    void register(StubServer server) {
        current = this;
        base = server.baseUrl() + "/lending";
        // 银行卡
        route(server, "/appfund/MerchantRouteService/QueryMerchantBanks", (r, a, b) -> banks());
        route(server, "/appfund/BindCardTradeService/CreateSign", this::createSign);
        route(server, "/appfund/BindCardTradeService/Sign", this::sign);
        route(server, "/Account/AppOpenAccountService/CreateGeneralSign", this::createGeneralSign);
        route(server, "/Account/UserBankAccountService/AuthenticationInfo", (r, a, b) -> authenticationInfo(a));
        route(server, "/appfund/UserBankAccountService/QueryUserBankAccount", (r, a, b) -> bankAccounts(a));
        server.route("/lending/cmb/open", this::openAccountPage);
        server.route("/lending/cmb/return", r -> "<html><body>" + ("1".equals(r.param("status")) ? "开户成功" : "开户未完成") + "</body></html>");
        // 借款
        route(server, "/BorrowApp/ListingService/Rates", (r, a, b) -> rates());
        route(server, "/MobileBorrow/UserService/GetAvailableBalance", (r, a, b) -> availableBalance(a));
        route(server, "/borrow/BorrowAmountService/QuerySdkOfflineAmount", (r, a, b) -> offlineAmount());
        route(server, "/backend/CityLoanAppCustAuthService/QueryLoanUse", (r, a, b) -> items(LOAN_USES, "loanUseCode", "loanUseName"));
        route(server, "/backend/CityLoanAppCustAuthService/QueryRepaymentList",
                (r, a, b) -> items(REPAYMENT_SOURCES, "repaymentSourceType", "repaymentSourceName"));
        route(server, "/backend/CityLoanAppCustAuthService/IsNeedRepayment", (r, a, b) -> needRepaymentSource(a));
        route(server, "/backend/CityLoanAppCustAuthService/SaveUserRepayment", this::saveRepaymentSource);
        // 账户
        route(server, "/BorrowApp/UserService/GetUserDetail", (r, a, b) -> accountUser(a));
        route(server, "/backend/SdkMoreFuncService/querySdkMoreFunc", (r, a, b) -> accountEntries(a));
        route(server, "/MobileBorrow/ListingService/BorrowRecord", (r, a, b) -> borrowRecords(a));
        route(server, "/MobileBorrow/RepaymentService/GetCurrentMonthRepayment", (r, a, b) -> currentRepayment(a));
        route(server, "/mobiloancomm/repaymentservice/subrepaymentv2", this::repay);
        route(server, "/MobileBorrow/RepaymentService/GetRepaymentCoupon", this::coupons);
        route(server, "/appfund/WithDrawService/CalculteWithholdFeeMoney", this::withholdFee);
        route(server, "/appfund/WithholdChargeTradeService/CreateChargeTrade", this::createCharge);
        route(server, "/appfund/WithholdChargeTradeService/CompleteCharge", this::completeCharge);
        // H5 与资料
        server.route("/lending/h5/moreinfo", r -> MORE_INFO_PAGE);
        server.route("/lending/h5/morefunc", r -> MORE_INFO_PAGE); // 账户页的"更多功能": 补充信息
        server.route("/lending/act/*", r -> "<html><head><title>协议</title></head><body>" + r.path + "</body></html>");
        route(server, "/Lend/UserService/SaveSchoolInfo", this::saveSchool);
        route(server, "/borrowapp/userservice/saveuserqq", this::saveQq);
        route(server, "/MobileBorrow/UserService/GetUserDetailByUserId", (r, a, b) -> userDetail(a));
        route(server, "/MobileBorrow/UserService/SaveUserDetail", this::saveUserDetail);
    }

    // ---- for the tests: the customer's bank and phone ----

    /** Opens a card at a bank (BankID) with a reserved mobile, as the customer did at the bank; returns its number. */
    public static String openCard(String bankId, String reservedMobile) {
        LendingAccountApi api = current;
        synchronized (api) {
            String bin = bank(bankId)[2];
            String number;
            do {
                StringBuilder digits = new StringBuilder(bin);
                while (digits.length() < 15) {
                    digits.append(api.random.nextInt(10));
                }
                number = digits.append(luhnDigit(digits.toString())).toString();
            } while (api.ledger.containsKey(number));
            Card card = new Card();
            card.number = number;
            card.bankId = bankId;
            card.reservedMobile = reservedMobile;
            api.ledger.put(number, card);
            return number;
        }
    }

    /** The depository account as MainFragment's BindStatus gives it: 2 opened, else 0. */
    static int bindStatus(String mobile) {
        LendingAccountApi api = current;
        synchronized (api) {
            Account account = api.accounts.get(mobile);
            return account != null && account.depository == 2 ? 2 : 0;
        }
    }

    /** The school saved for a user ("area name"), or null. */
    public static String school(String mobile) {
        LendingAccountApi api = current;
        synchronized (api) {
            Account account = api.accounts.get(mobile);
            return account == null || account.schoolName == null ? null : account.schoolArea + " " + account.schoolName;
        }
    }

    /** The code last texted to a mobile by this area (card sign, withholding), or null. */
    public static String lastSms(String mobile) {
        LendingAccountApi api = current;
        synchronized (api) {
            return api.sms.get(mobile);
        }
    }

    private interface Endpoint {
        Object handle(Request r, Account account, JsonObject body) throws Exception;
    }

    /** A call of a logged-in user, through LendingApi's gateway. */
    private void route(StubServer server, String path, Endpoint endpoint) {
        LendingApi.current.route(server, path, true, (r, user, body) -> {
            synchronized (this) {
                Account account = accounts.computeIfAbsent(user.mobile, Account::new);
                account.user = user;
                return endpoint.handle(r, account, body);
            }
        });
    }

    // ---- 银行卡 ----

    private static String[] bank(String bankId) {
        for (String[] bank : BANKS) {
            if (bank[0].equals(bankId)) {
                return bank;
            }
        }
        return null;
    }

    private Object banks() {
        JsonArray list = new JsonArray();
        for (String[] bank : BANKS) {
            JsonObject item = new JsonObject();
            item.addProperty("BankID", bank[0]);
            item.addProperty("BankName", bank[1]);
            list.add(item);
        }
        JsonObject content = new JsonObject();
        content.add("MerchantBanks", list);
        return result(0, "获取成功", content);
    }

    /** The ledger's card of the bank whose number and reserved mobile give these texts, or null. */
    private Card findCard(String bankId, String cardText, String mobileText, Digest digest) throws Exception {
        for (Card card : ledger.values()) {
            if (card.bankId.equals(bankId) && digest.of(card.number).equals(cardText)
                    && digest.of(card.reservedMobile).equals(mobileText)) {
                return card;
            }
        }
        return null;
    }

    private interface Digest {
        String of(String plain) throws Exception;
    }

    /** The card the body names (BankID, CardNum and Mobile as the digest gives them) if this account may bind it, else the refusal. */
    private Object bindable(Account account, JsonObject body, Digest digest) throws Exception {
        String bankId = text(body, "BankID");
        Card card = findCard(bankId, decodeUrl(text(body, "CardNum")), decodeUrl(text(body, "Mobile")), digest);
        String refused = bank(bankId) == null ? "请选择开户银行" : card == null ? "银行卡号或预留手机号与所选银行不符"
                : card.owner != null && !card.owner.equals(account.mobile) ? "该银行卡已被其他账户绑定" : null;
        return refused == null ? card : result(1, refused, null);
    }

    private Object createSign(Request r, Account account, JsonObject body) throws Exception {
        Object card = bindable(account, body, FlashloanCodec::md5);
        if (!(card instanceof Card)) {
            return card;
        }
        Trade trade = newTrade(account);
        trade.card = (Card) card;
        sendCode(trade, trade.card.reservedMobile);
        JsonObject content = new JsonObject();
        content.addProperty("TradeID", trade.id);
        return result(0, "验证码已发送至银行预留手机", content);
    }

    private Object sign(Request r, Account account, JsonObject body) {
        Trade trade = trades.get(text(body, "TradeID"));
        if (trade == null || trade.card == null || trade.amount > 0 || !account.mobile.equals(trade.owner)
                || !trade.card.bankId.equals(text(body, "BankID"))) {
            return result(1, "签约交易不存在，请重新获取验证码", null);
        }
        String refused = checkCode(trade, text(body, "ValidateCode"));
        if (refused != null) {
            return result(1, refused, null);
        }
        bind(account, trade.card, text(body, "BeUsedTag"));
        return result(0, "银行卡绑定成功", null);
    }

    private Object createGeneralSign(Request r, Account account, JsonObject body) throws Exception {
        Object card = bindable(account, body, LendingAccountApi::encrypt);
        if (!(card instanceof Card)) {
            return card;
        }
        if (account.depository == 2) {
            return result(1, "存管账户已开通", null);
        }
        bind(account, (Card) card, text(body, "BeUsedTag"));
        account.depository = 1;
        account.refusal = null;
        account.openTicket = UUID.randomUUID().toString().replace("-", "");
        return result(0, "银行卡已绑定，请开通存管账户", null);
    }

    private void bind(Account account, Card card, String beUsedTag) {
        if ("0".equals(beUsedTag)) {
            account.cards.remove(card);
            account.cards.add(0, card);
        } else if (!account.cards.contains(card)) {
            account.cards.add(card);
        }
        card.owner = account.mobile;
        if (card.accountId == null) {
            card.accountId = String.valueOf(700000 + ledger.size() * 10 + account.cards.size());
        }
    }

    private Object authenticationInfo(Account account) {
        JsonObject content = new JsonObject();
        int status = account.cards.isEmpty() ? 1 : account.depository == 0 ? 2 : account.depository == 1 ? 3
                : account.depository == 2 ? 4 : 5;
        content.addProperty("CmbAccountStatus", status);
        content.addProperty("CmbOpenAccountURL", status == 3 ? base + "/cmb/open?ticket=" + account.openTicket : "");
        return result(0, status == 5 ? account.refusal : "获取成功", content);
    }

    /** The depository bank's account-opening page: GET shows the form, POST opens (or declines) the account. */
    private Object openAccountPage(Request r) {
        String ticket = r.param("ticket");
        Account account = null;
        synchronized (this) {
            for (Account a : accounts.values()) {
                if (a.openTicket != null && a.openTicket.equals(ticket)) {
                    account = a;
                }
            }
            if (account == null) {
                return Reply.status(404, "开户链接已失效");
            }
            if ("GET".equals(r.method)) {
                return "<html><head><title>存管账户开户</title></head><body><form method=\"post\" action=\"" + base
                        + "/cmb/open\"><input type=\"hidden\" name=\"ticket\" value=\"" + ticket + "\">"
                        + "<input type=\"password\" name=\"password\" placeholder=\"设置6位交易密码\">"
                        + "<button name=\"agree\" value=\"1\">同意协议并开户</button></form></body></html>";
            }
            String password = r.param("password");
            boolean agreed = "1".equals(r.param("agree"));
            String status;
            if (agreed && password != null && password.matches("\\d{6}")) {
                account.depository = 2;
                status = "1";
            } else {
                account.depository = 3;
                account.refusal = agreed ? "交易密码须为6位数字，请重新开户" : "您未同意存管协议，开户未完成";
                status = "0";
            }
            account.openTicket = null;
            Reply reply = new Reply(302, "text/plain", new byte[0]);
            reply.headers.put("Location", base + "/cmb/return?status=" + status);
            return reply;
        }
    }

    private Object bankAccounts(Account account) throws Exception {
        JsonArray list = new JsonArray();
        for (int i = 0; i < account.cards.size(); i++) {
            Card card = account.cards.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("UserBankAccountID", card.accountId);
            item.addProperty("BankID", card.bankId);
            item.addProperty("BankName", bank(card.bankId)[1]);
            item.addProperty("CardNum", encrypt(card.number));
            item.addProperty("BeUsedTag", i == 0 ? "0" : "1");
            list.add(item);
        }
        JsonObject content = new JsonObject();
        content.add("BankAccounts", list);
        return result(0, "获取成功", content);
    }

    // ---- 借款 ----

    private Object rates() {
        JsonObject out = result(0, "获取成功", null);
        out.add("QuickPayRates", rateList(true));
        out.add("QuickRates", rateList(false));
        out.add("PayRates", rateList(true));
        out.add("Rates", rateList(false));
        out.addProperty("InitQuickPay", 1);
        out.addProperty("InitPay", 1);
        out.addProperty("RateHtmlUrl", base + "/static/feecalc.js"); // LendingApi's fee script
        out.addProperty("AprLabel", "年化利率 ");
        return out;
    }

    private JsonArray rateList(boolean withGuarantee) {
        JsonArray list = new JsonArray();
        for (double[] term : TERMS) {
            JsonObject rate = new JsonObject();
            rate.addProperty("Month", (int) term[0]);
            rate.addProperty("YearRate", term[1]);
            rate.addProperty("HandRate", term[2]);
            rate.addProperty("IsPay", withGuarantee);
            rate.addProperty("PayRate", withGuarantee ? GUARANTEE_RATE : 0);
            rate.addProperty("PayType", withGuarantee ? 1 : 0);
            rate.addProperty("PayDefault", withGuarantee ? 1 : 0);
            rate.addProperty("PayFeeCut", 0);
            rate.addProperty("FenQiType", 1);
            rate.addProperty("TopStagingNum", (int) term[0]);
            rate.addProperty("PayTopStagingNum", (int) term[0]);
            rate.addProperty("FeeAmountType", "1");
            rate.addProperty("FeeCustomType", "0");
            rate.addProperty("AgencyId", "0");
            rate.addProperty("ProtocolUrl", base + "/act/agree/lenderProtocol.html");
            rate.addProperty("Apr", String.format("%.2f%%", term[1] + term[2] * 12 / term[0]
                    + (withGuarantee ? GUARANTEE_RATE * 12 : 0)));
            list.add(rate);
        }
        return list;
    }

    /** What the user can borrow now: the assessed amount not yet borrowed; advances are not offered. */
    private Object availableBalance(Account account) {
        JsonObject content = new JsonObject();
        content.addProperty("UsableAmount", account.user.assessment == 3 ? account.user.amount : 0);
        content.addProperty("YieldRate", 0);
        content.addProperty("Advance", 0);
        return result(0, "获取成功", content);
    }

    private Object offlineAmount() {
        JsonObject content = new JsonObject();
        content.addProperty("OnceAmount", 500);
        content.addProperty("TransitionAmount", 1000);
        return result(0, "获取成功", content);
    }

    private Object items(String[][] items, String codeKey, String nameKey) {
        JsonArray list = new JsonArray();
        for (String[] item : items) {
            JsonObject o = new JsonObject();
            o.addProperty(codeKey, Integer.parseInt(item[0]));
            o.addProperty(nameKey, item[1]);
            list.add(o);
        }
        JsonObject content = new JsonObject();
        content.add("itemList", list);
        return result(0, "获取成功", content);
    }

    private Object needRepaymentSource(Account account) {
        JsonObject content = new JsonObject();
        content.addProperty("IsNeed", account.repaymentSource == null);
        return result(0, "获取成功", content);
    }

    private Object saveRepaymentSource(Request r, Account account, JsonObject body) {
        String type = text(body, "RepaymentSourceType");
        for (String[] source : REPAYMENT_SOURCES) {
            if (source[0].equals(type)) {
                account.repaymentSource = type;
                return result(0, "保存成功", null);
            }
        }
        return result(1, "请选择还款来源", null);
    }

    // ---- 优惠券与还款 ----

    private Object coupons(Request r, Account account, JsonObject body) {
        if (account.coupons.isEmpty()) {
            LocalDate today = LocalDate.now();
            account.coupons.add(coupon("C" + (100000 + random.nextInt(900000)), 20, 0, today, today.plusDays(30)));
            account.coupons.add(coupon("C" + (100000 + random.nextInt(900000)), 10, 3, today.minusDays(40), today.minusDays(10)));
        }
        List<String> wanted = List.of(text(body, "StatusId").split(","));
        JsonArray list = new JsonArray();
        for (JsonObject coupon : account.coupons) {
            if (wanted.contains(coupon.get("StatusId").getAsString())) {
                list.add(coupon.deepCopy());
            }
        }
        JsonObject out = result(0, "获取成功", null);
        out.add("Content", list);
        return out;
    }

    private static JsonObject coupon(String code, int amount, int status, LocalDate from, LocalDate to) {
        JsonObject c = new JsonObject();
        c.addProperty("Code", code);
        c.addProperty("Amount", String.valueOf(amount));
        c.addProperty("StatusId", status);
        c.addProperty("CouponType", 1);
        c.addProperty("CouponTypeName", "还款券");
        c.addProperty("CouponDesc", "还款时抵扣" + amount + "元");
        c.addProperty("StartTime", from.toString());
        c.addProperty("EndTime", to.toString());
        return c;
    }

    /** The withholding fee of a charge (none under 1000 yuan, else 0.1%) as a priced trade to charge with. */
    private Object withholdFee(Request r, Account account, JsonObject body) {
        double amount = parse(text(body, "Amount"));
        if (amount <= 0) {
            return result(1, "充值金额不正确", null);
        }
        Trade trade = newTrade(account);
        trade.amount = amount;
        trade.fee = amount < 1000 ? 0 : Math.round(amount) / 1000.0;
        JsonObject out = result(0, "手续费" + trade.fee + "元", null);
        out.addProperty("Content", trade.id);
        return out;
    }

    /** Withholds a priced trade's amount (and fee) from one of the account's cards: the bank texts a code to its reserved mobile. */
    private Object createCharge(Request r, Account account, JsonObject body) {
        Trade trade = trades.get(text(body, "TradeID"));
        Card card = null;
        for (Card c : account.cards) {
            card = c.accountId.equals(text(body, "UserBankAccountID")) ? c : card;
        }
        if (trade == null || trade.amount <= 0 || !account.mobile.equals(trade.owner)
                || Math.abs(trade.amount - parse(text(body, "Amount"))) > 0.005) {
            return result(1, "充值交易不存在，请重新发起", null);
        }
        if (card == null) {
            return result(1, "请先绑定银行卡", null);
        }
        trade.card = card;
        sendCode(trade, card.reservedMobile);
        JsonObject out = result(0, "验证码已发送至银行预留手机", null);
        out.addProperty("Content", trade.id);
        return out;
    }

    /** The code confirms the withholding: the amount goes to the account's balance. */
    private Object completeCharge(Request r, Account account, JsonObject body) {
        Trade trade = trades.get(text(body, "TradeID"));
        if (trade == null || trade.card == null || trade.amount <= 0 || !account.mobile.equals(trade.owner)) {
            return result(1, "充值交易不存在", null);
        }
        String refused = checkCode(trade, text(body, "VerifyCode"));
        if (refused != null) {
            return result(1, refused, null);
        }
        account.balance += trade.amount;
        return result(0, "充值成功", null);
    }

    // ---- 账户页 ----

    /** The account tab's user: the real name once verified, and the login's mobile. */
    private Object accountUser(Account account) {
        JsonObject out = result(0, "获取成功", null);
        out.addProperty("RealName", account.user.profile.getOrDefault("RealName", ""));
        out.addProperty("MobilePhone", account.mobile);
        return out;
    }

    /**
     * The account tab's entries: coupons while one is to be had (the new user's, or one still usable), the more
     * features (the supplementary information) while the school is not given.
     */
    private Object accountEntries(Account account) {
        boolean coupon = account.coupons.isEmpty();
        for (JsonObject c : account.coupons) {
            coupon |= c.get("StatusId").getAsInt() == 0;
        }
        JsonObject content = new JsonObject();
        content.addProperty("IsShowCoupon", coupon);
        content.addProperty("IsShowOtherFeature", account.schoolName == null);
        return result(0, "获取成功", content);
    }

    // ---- 借款记录与还款 ----

    /** The records: under review (0), repaying (1), repaid (3). */
    private Object borrowRecords(Account account) {
        JsonArray list = new JsonArray();
        for (JsonObject listing : account.user.listings) {
            int status = listing.get("Status").getAsInt();
            boolean funded = listing.has("StartDate");
            boolean repaid = funded && listing.get("PaidPeriods").getAsInt() >= listing.get("Months").getAsInt();
            JsonObject record = new JsonObject();
            record.addProperty("Title", "借款编号 " + listing.get("ListingId").getAsString());
            record.addProperty("Amount", listing.get("Amount").getAsString());
            record.addProperty("Month", listing.get("Months").getAsString());
            record.addProperty("TextStatus", listing.get("StatusName").getAsString());
            record.addProperty("BorrowDate", funded && !repaid ? LendingOnboardingApi.nextDue(listing).toString() : "");
            record.addProperty("CardType", repaid ? 3 : status == 1 ? 0 : 1);
            list.add(record);
        }
        JsonObject out = result(0, "获取成功", null);
        out.add("Content", list);
        return out;
    }

    /** The listing whose next installment is due first (the oldest of those due the same day), as on the main screen; or null. */
    private static JsonObject repaying(Account account) {
        JsonObject first = null;
        for (JsonObject listing : account.user.listings) {
            LocalDate due = LendingOnboardingApi.nextDue(listing);
            if (due != null && (first == null || due.isBefore(LendingOnboardingApi.nextDue(first)))) {
                first = listing;
            }
        }
        return first;
    }

    private Object currentRepayment(Account account) {
        JsonObject listing = repaying(account);
        if (listing == null) {
            return result(1, "暂无待还款", null);
        }
        JsonObject content = new JsonObject();
        content.addProperty("ListingId", listing.get("ListingId").getAsInt());
        content.addProperty("Amount", String.format("%.2f", LendingOnboardingApi.installment(listing)));
        content.addProperty("RepaymentDate", LendingOnboardingApi.nextDue(listing).toString());
        return result(0, "获取成功", content);
    }

    /** Repays the due installment from the account's balance, less a usable coupon (which is then used). */
    private Object repay(Request r, Account account, JsonObject body) {
        JsonObject listing = repaying(account);
        if (listing == null) {
            return result(1, "暂无待还款", null);
        }
        int period = listing.get("PaidPeriods").getAsInt() + 1;
        double due = LendingOnboardingApi.installment(listing);
        if (Math.abs(parse(text(body, "Amount")) - due) > 0.005) {
            return result(1, "还款金额与本期应还不符", null);
        }
        JsonObject coupon = null;
        for (JsonObject c : account.coupons) {
            if (c.get("Code").getAsString().equals(text(body, "CouponCode"))) {
                coupon = c;
            }
        }
        if (body.has("CouponCode") && (coupon == null || coupon.get("StatusId").getAsInt() != 0)) {
            return result(1, "优惠券不可用", null);
        }
        double pay = Math.max(0, due - (coupon == null ? 0 : coupon.get("Amount").getAsDouble()));
        if (account.balance + 0.005 < pay) {
            return result(1, "账户余额不足，请先充值", null);
        }
        account.balance = Math.round((account.balance - pay) * 100) / 100.0;
        if (coupon != null) {
            coupon.addProperty("StatusId", 2);
        }
        listing.addProperty("PaidPeriods", period);
        if (period == listing.get("Months").getAsInt()) {
            listing.addProperty("Status", 3);
            listing.addProperty("StatusName", "已还清");
        }
        return result(0, "第" + period + "期还款成功", null);
    }

    // ---- H5 与资料 ----

    private Object saveSchool(Request r, Account account, JsonObject body) {
        String area = text(body, "SchoolArea");
        String school = text(body, "SchoolName");
        if (area.isEmpty() || school.isEmpty()) {
            return code(1, "请选择学校所在地区和学校");
        }
        account.schoolArea = area;
        account.schoolName = school;
        return code(0, "学校信息已保存");
    }

    private Object saveQq(Request r, Account account, JsonObject body) {
        String qq = text(body, "QQ");
        if (!qq.matches("[1-9]\\d{4,10}")) {
            return result(1, "QQ号格式错误", null);
        }
        account.qq = qq;
        return result(0, "保存成功", null);
    }

    private static final String[] DETAIL_TEXTS = {"realname", "idnumber", "immediatecontentname", "othercontentname"};
    private static final String[] DETAIL_NUMBERS = {"immediatecontentid", "othercontentid", "immediatecontentphone",
            "othercontentphone", "education", "marriage", "employmentstatus", "immediatecontenttype", "othercontenttype"};

    /** UserInfoActivity's names of what the onboarding (LendingOnboardingApi) keeps in the user's profile under its own. */
    private static final Map<String, String> PROFILE_NAMES = Map.of("education", "Education", "marriage", "Marriage",
            "immediatecontentname", "ContactName", "immediatecontentphone", "ContactMobile");

    private static String profileKey(String key) {
        return PROFILE_NAMES.getOrDefault(key, key);
    }

    /** The user's profile as UserInfoActivity and the card screens read it (0 for what was never given). */
    private Object userDetail(Account account) {
        JsonObject content = new JsonObject();
        for (String key : DETAIL_TEXTS) {
            content.addProperty(key, account.user.profile.getOrDefault(profileKey(key), ""));
        }
        if (account.user.profile.containsKey("IdNumber")) { // 实名认证过
            content.addProperty("realname", account.user.profile.get("RealName"));
            content.addProperty("idnumber", account.user.profile.get("IdNumber"));
        }
        for (String key : DETAIL_NUMBERS) {
            content.addProperty(key, account.user.profile.getOrDefault(profileKey(key), "0"));
        }
        content.addProperty("qq", account.qq == null ? "" : account.qq);
        content.addProperty("isidnumberpass", account.user.profile.containsKey("IdNumber") ? 1 : 0);
        return result(0, "获取成功", content);
    }

    private Object saveUserDetail(Request r, Account account, JsonObject body) {
        if (!text(body, "realname").matches("[\\u4e00-\\u9fa5·•]+") || !text(body, "idnumber").matches("\\d{17}[\\dxX]|\\d{15}")) {
            return result(1, "姓名或身份证号不正确", null);
        }
        if (text(body, "immediatecontentphone").equals(text(body, "othercontentphone"))
                || !text(body, "immediatecontentphone").matches("1\\d{10}") || !text(body, "othercontentphone").matches("1\\d{10}")) {
            return result(1, "联系人手机号不正确", null);
        }
        String passed = account.user.profile.get("IdNumber");
        if (passed != null && !passed.equals(text(body, "idnumber"))) {
            return result(1, "身份证号已认证，不能修改", null);
        }
        String qq = text(body, "qq");
        if (!qq.matches("[1-9]\\d{4,10}")) {
            return result(1, "QQ号格式错误", null);
        }
        account.qq = qq;
        for (String key : DETAIL_TEXTS) {
            account.user.profile.put(profileKey(key), text(body, key));
        }
        for (String key : DETAIL_NUMBERS) {
            account.user.profile.put(profileKey(key), String.valueOf((int) parse(text(body, key))));
        }
        for (String key : new String[]{"immediatecontentid", "othercontentid"}) {
            if ("0".equals(account.user.profile.get(key))) {
                account.user.profile.put(key, String.valueOf(500000 + random.nextInt(100000)));
            }
        }
        return result(0, "个人信息已保存", null);
    }

    // ---- 交易与短信 ----

    private Trade newTrade(Account account) {
        Trade trade = new Trade();
        trade.id = String.valueOf(800_000_000L + trades.size());
        trade.owner = account.mobile;
        trades.put(trade.id, trade);
        return trade;
    }

    /** The bank texts the trade's code to a mobile. */
    private void sendCode(Trade trade, String mobile) {
        trade.code = String.format("%06d", random.nextInt(1_000_000));
        trade.sentAt = System.currentTimeMillis();
        sms.put(mobile, trade.code);
    }

    /** Checks and uses up the trade's code; the refusal, or null. */
    private String checkCode(Trade trade, String given) {
        if (given.isEmpty()) {
            return "请输入验证码";
        }
        if (trade.code == null || System.currentTimeMillis() - trade.sentAt > SMS_VALID_MILLIS) {
            return "验证码已失效，请重新获取";
        }
        if (!trade.code.equals(given)) {
            return "验证码错误";
        }
        trade.code = null;
        return null;
    }

    // ---- 工具 ----

    private static int luhnDigit(String digits) {
        int sum = 0;
        for (int i = digits.length() - 1, k = 0; i >= 0; i--, k++) {
            int d = digits.charAt(i) - '0';
            if (k % 2 == 0) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return (10 - sum % 10) % 10;
    }

    private static String decodeUrl(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** com.daldetec.maf.util.Md5Utils.encrypt: AES/ECB of the SDK's seed, Base64. */
    static String encrypt(String plain) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest("com.daldetec.maf".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static JsonObject result(int code, String message, JsonObject content) {
        JsonObject out = new JsonObject();
        out.addProperty("Result", code);
        out.addProperty("ResultMessage", message);
        if (content != null) {
            out.add("Content", content);
        }
        return out;
    }

    private static JsonObject code(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("ResultCode", code);
        out.addProperty("ResultMessage", message);
        return out;
    }

    /**
     * The "more info" H5 page (MoreInfoEntry): the school's area and name come from the SDK's pickers (Step, then
     * DataStorage when the page resumes), and are saved through the SDK's signed Http channel.
     */
    static final String MORE_INFO_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><title>补充信息</title></head><body>
            <button onclick="chooseArea()">学校所在地区</button>
            <button onclick="chooseSchool()">学校名称</button>
            <button onclick="save()">保存</button>
            <script>
            var info = {SchoolArea: "", SchoolName: ""};
            function onPageChanged(status) { if (status == "resume") { DataStorage.get("school_area", "onArea"); } }
            function onArea(value) { info.SchoolArea = value; DataStorage.get("school_name", "onSchool"); }
            function onSchool(value) { info.SchoolName = value; }
            function chooseArea() { Step.next("choose_school_area"); }
            function chooseSchool() {
                if (info.SchoolArea) { Step.next("choose_school_name"); } else { WebAction.showToast("请先选择学校所在地区"); }
            }
            function save() {
                WebAction.showLoading();
                Http.post("/Lend/UserService/SaveSchoolInfo", JSON.stringify(info), "onSaved");
            }
            function onSaved(res) {
                WebAction.dismissLoading();
                WebAction.showToast(res.ResultMessage);
                if (res.ResultCode == 0) { WebAction.finish(); }
            }
            WebAction.registerPageStatus("onPageChanged");
            DataStorage.save("school_area", "");
            DataStorage.save("school_name", "");
            </script>
            </body></html>
            """;
}
