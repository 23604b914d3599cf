/*
 * Holds a flat record of strings, integer flags and codes, three float amounts, a string array and
 * two nested objects (a Label and a Bank). Each value sits in a private field behind a plain
 * getter and setter. No method computes, validates or links one field to another, so a value that
 * is set comes back unchanged. Fields that are never set keep Java defaults, except four strings
 * that start empty. Because the class is Serializable, a whole instance, including the nested
 * objects and the array it references, can be written and read with Java object serialization.
 */
package com.ixtetix.flashloan.main.bean;

import java.io.Serializable;

/**
 * Serializable is declared but no serialVersionUID is given, so the JVM computes the stream
 * version from the class's shape. Adding, removing or retyping a field then makes bytes written
 * under the earlier shape fail to read back with InvalidClassException.
 */
public class Institution implements Serializable {

    /**
     * Starts as an empty string rather than null, so getDetail_url returns a non-null value until
     * something passes null to setDetail_url; most other String fields here start as null.
     */
    private String detail_url = "";

    private String title;
    private String apply;
    private int id;
    private String name;
    /**
     * date_min and date_max, like limit_min and limit_max, are independent fields. No setter
     * checks that the minimum stays at or below the maximum, so either order is accepted and
     * returned as given.
     */
    private int date_min;
    private int date_max;
    /**
     * A float keeps about seven significant decimal digits, so large or fractional amounts are
     * rounded on the way in. For example, setLimit_max(12345678.9f) stores 1.2345679E7, and 0.1f
     * is held as 0.100000001. Exact equality tests against decimal literals can therefore fail.
     */
    private float limit_min;
    private float limit_max;
    /**
     * year_rate is a float while rate and rate_show are Strings. Setting one never updates the
     * others, so a caller changing the rate must set each form it later reads.
     */
    private float year_rate;
    private String rate;
    private String rate_show;
    private int sort;
    private int succ_count;
    private String stuff;
    private String content;
    private String image;
    private String repayment;
    private String examine;
    private String authentication;
    private int status;
    private int type;
    private int u_time;
    private String strategy;
    private String agree;
    /**
     * Unlike int flags such as is_show or is_h5, this flag and is_share are Strings. They must be
     * compared with equals rather than ==, and an unset one is null (is_confirm_apply) or empty
     * (is_share) rather than 0.
     */
    private String is_confirm_apply;
    private String month_cost;
    private String monthly_cost;
    private String counter_fee;
    private int is_show;
    private String url;
    private String give_time;
    private int is_login;
    private int is_h5;
    private String loan_money;
    private int which_form;
    private int is_monitor;

    /**
     * An int field that was never set reads as 0, so callers cannot tell an explicit 0 from an
     * unset value for order_id or any other int here.
     */
    private int order_id;
    private int button_status;
    private int is_top;
    /**
     * The getter returns this same Label object, so edits made through it change this instance;
     * the same holds for bank. When an Institution is serialized, a non-null label or bank must
     * itself be serializable, or writeObject throws NotSerializableException.
     */
    private Label label;
    private String extra_label;
    private String activity_photo_url;
    private String activity_jump_url;
    private String rate_quota;
    private String term_quota;

    private Bank bank;

    private int authen_book;
    private int linkman_book;
    private int device_book;
    /**
     * Written by both setPending and setIsPending, which have the same effect, and read by
     * isPending(); it starts false.
     */
    private boolean isPending;
    private int repeat_loan;
    private String auth_mode;
    /**
     * The setter stores, and the getter returns, the caller's array itself rather than a copy.
     * Writing an element through either reference changes what this object holds, and a null array
     * stays null.
     */
    private String[] authorization;

    /**
     * is_share, describe and share_img also start as empty strings rather than null.
     */
    private String is_share = "";
    private String describe = "";
    private String share_img = "";
    private int is_pop_tip;
    private String pop_content;
    private int is_check_idcard;
    private int make_order;

    private int is_show_protocol;
    private String protocol_name;
    private String protocol_url;

    public String getRate_show() {
        return rate_show;
    }

    public void setRate_show(String rate_show) {
        this.rate_show = rate_show;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getRepeat_loan() {
        return repeat_loan;
    }

    public void setRepeat_loan(int repeat_loan) {
        this.repeat_loan = repeat_loan;
    }

    public int getIs_check_idcard() {
        return is_check_idcard;
    }

    public void setIs_check_idcard(int is_check_idcard) {
        this.is_check_idcard = is_check_idcard;
    }

    public int getIs_pop_tip() {
        return is_pop_tip;
    }

    public void setIs_pop_tip(int is_pop_tip) {
        this.is_pop_tip = is_pop_tip;
    }

    public String getPop_content() {
        return pop_content;
    }

    public void setPop_content(String pop_content) {
        this.pop_content = pop_content;
    }

    /**
     * Same effect as setIsPending; under JavaBeans naming this is the writer that pairs with
     * isPending().
     */
    public void setPending(boolean pending) {
        isPending = pending;
    }

    public int getIs_show_protocol() {
        return is_show_protocol;
    }

    public void setIs_show_protocol(int is_show_protocol) {
        this.is_show_protocol = is_show_protocol;
    }

    public String getProtocol_name() {
        return protocol_name;
    }

    public void setProtocol_name(String protocol_name) {
        this.protocol_name = protocol_name;
    }

    public String getProtocol_url() {
        return protocol_url;
    }

    public void setProtocol_url(String protocol_url) {
        this.protocol_url = protocol_url;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getIs_share() {
        return is_share;
    }

    public void setIs_share(String is_share) {
        this.is_share = is_share;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIs_confirm_apply() {
        return is_confirm_apply;
    }

    public void setIs_confirm_apply(String is_confirm_apply) {
        this.is_confirm_apply = is_confirm_apply;
    }

    public String getAgree() {
        return agree;
    }

    public void setAgree(String agree) {
        this.agree = agree;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String[] getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String[] authorization) {
        this.authorization = authorization;
    }

    public String getAuth_mode() {
        return auth_mode;
    }

    public void setAuth_mode(String auth_mode) {
        this.auth_mode = auth_mode;
    }

    public int getLinkman_book() {
        return linkman_book;
    }

    public void setLinkman_book(int linkman_book) {
        this.linkman_book = linkman_book;
    }

    public int getAuthen_book() {
        return authen_book;
    }

    public void setAuthen_book(int authen_book) {
        this.authen_book = authen_book;
    }

    public int getDevice_book() {
        return device_book;
    }

    public void setDevice_book(int device_book) {
        this.device_book = device_book;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getButton_status() {
        return button_status;
    }

    public void setButton_status(int button_status) {
        this.button_status = button_status;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public String getLoan_money() {
        return loan_money;
    }

    public void setLoan_money(String loan_money) {
        this.loan_money = loan_money;
    }

    public String getActivity_jump_url() {
        return activity_jump_url;
    }

    public void setActivity_jump_url(String activity_jump_url) {
        this.activity_jump_url = activity_jump_url;
    }

    public String getRate_quota() {
        return rate_quota;
    }

    public void setRate_quota(String rate_quota) {
        this.rate_quota = rate_quota;
    }

    public String getActivity_photo_url() {
        return activity_photo_url;
    }

    public void setActivity_photo_url(String activity_photo_url) {
        this.activity_photo_url = activity_photo_url;
    }

    public String getExtra_label() {
        return extra_label;
    }

    public void setExtra_label(String extra_label) {
        this.extra_label = extra_label;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDate_min() {
        return date_min;
    }

    public void setDate_min(int date_min) {
        this.date_min = date_min;
    }

    public int getDate_max() {
        return date_max;
    }

    public void setDate_max(int date_max) {
        this.date_max = date_max;
    }

    public float getLimit_min() {
        return limit_min;
    }

    public String getCounter_fee() {
        return counter_fee;
    }

    public void setCounter_fee(String counter_fee) {
        this.counter_fee = counter_fee;
    }

    public String getMonth_cost() {
        return month_cost;
    }

    public void setMonth_cost(String month_cost) {
        this.month_cost = month_cost;
    }

    public String getMonthly_cost() {
        return monthly_cost;
    }

    public void setMonthly_cost(String monthly_cost) {
        this.monthly_cost = monthly_cost;
    }

    public void setLimit_min(float limit_min) {
        this.limit_min = limit_min;
    }

    public float getLimit_max() {
        return limit_max;
    }

    public void setLimit_max(float limit_max) {
        this.limit_max = limit_max;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSucc_count() {
        return succ_count;
    }

    public void setSucc_count(int succ_count) {
        this.succ_count = succ_count;
    }

    public String getApply() {
        return apply;
    }

    public void setApply(String apply) {
        this.apply = apply;
    }

    public String getStuff() {
        return stuff;
    }

    public int getIs_h5() {
        return is_h5;
    }

    public void setIs_h5(int is_h5) {
        this.is_h5 = is_h5;
    }

    public int getIs_login() {
        return is_login;
    }

    public void setIs_login(int is_login) {
        this.is_login = is_login;
    }

    public String getGive_time() {
        return give_time;
    }

    public void setGive_time(String give_time) {
        this.give_time = give_time;
    }

    public void setStuff(String stuff) {
        this.stuff = stuff;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getYear_rate() {
        return year_rate;
    }

    public void setYear_rate(float year_rate) {
        this.year_rate = year_rate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getU_time() {
        return u_time;
    }

    public void setU_time(int u_time) {
        this.u_time = u_time;
    }

    public String getTerm_quota() {
        return term_quota;
    }

    public void setTerm_quota(String term_quota) {
        this.term_quota = term_quota;
    }

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }

    /**
     * Because of the boolean "is" prefix, bean introspection reports a property named pending,
     * read here and written by setPending. setIsPending is then seen as a separate, write-only
     * property named isPending.
     */
    public boolean isPending() {
        return isPending;
    }

    public void setIsPending(boolean pending) {
        isPending = pending;
    }

    public String getAuthentication() {
        return authentication;
    }

    public String getExamine() {
        return examine;
    }

    public String getRepayment() {
        return repayment;
    }

    public int getMake_order() {
        return make_order;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public int getWhich_form() {
        return which_form;
    }

    public void setWhich_form(int which_form) {
        this.which_form = which_form;
    }

    public int getIs_monitor() {
        return is_monitor;
    }

    public void setIs_monitor(int is_monitor) {
        this.is_monitor = is_monitor;
    }
}
