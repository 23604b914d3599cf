/*
 * Holds a record of integer amounts, codes and flags, string timestamps, a float total, a bank
 * object, a bind-card object and two lists. Each value sits in a private field behind a plain
 * getter and setter, with no logic or validation. Three of the four static nested classes type
 * fields here: BankBean for bank, RecommendXD for recommend_xd and StagesListBean for stages_list.
 * BindcardDataBean, with its own ListBean, is declared alongside them, while the bindcard_data
 * field uses AuthBank instead. Unset fields keep Java defaults: lists, strings and objects are
 * null and numbers are 0.
 */
package com.ixtetix.flashloan.main.bean;

import java.util.List;

/**
 * Unlike Institution, neither this class nor its nested classes implement Serializable, so passing
 * an instance to ObjectOutputStream.writeObject throws NotSerializableException.
 */
public class OrderDetail {

    private int id;
    /**
     * money is an int, so only whole amounts fit (1500.75 cannot be stored), while
     * reim_money_total and each stage amount are floats. Nothing here keeps money, the total and
     * the stage amounts consistent with one another.
     */
    private int money;
    private int month;
    private int loanday;
    /**
     * Timestamps are kept as the strings they were set with. Nothing here parses them or checks
     * that created_at, approval_at, payment_at and updated_at follow one another in time.
     */
    private String created_at;
    private String approval_at;
    private String payment_at;
    private String updated_at;
    private int r_status;
    private int is_monitor;
    private int whether_detail;
    private int is_h5;
    private int which_form;
    private int order_plan;
    private int whether_pay;
    private int pay_type;
    /**
     * Typed as the nested OrderDetail.BankBean declared below, which is a different class from the
     * Bank held by Institution.
     */
    private BankBean bank;
    private int bind_status;
    private int unit;
    private int loan_term;
    private String xd_name;
    private String order_time;
    private int need_bindcard;
    private int authen_book;
    private float reim_money_total;
    /**
     * Typed AuthBank, not the nested BindcardDataBean declared below. The two are separate
     * classes, so one cannot be assigned to this field without converting it.
     */
    private AuthBank bindcard_data;
    private int has_stages;
    private int sub_info_again;
    private int info_pushed_status;
    private int is_ahead;
    /**
     * The accessors are named getRecommendXDList and setRecommendXDList rather than after the
     * field. Tools matching by JavaBeans accessors therefore see a property recommendXDList, while
     * tools matching by field name see recommend_xd. Renaming either side affects only the
     * matching that uses it.
     */
    private  List<RecommendXD> recommend_xd;
    private  int confirm_amount;
    private int  show_contract;
    private String contract_url;
    private int bind_card_type;

    /**
     * Stored and returned by reference and null until set, so callers iterating it need a null
     * check, and edits made to the list afterwards show up here.
     */
    private List<StagesListBean> stages_list;

    public int getIs_ahead() {
        return is_ahead;
    }

    public void setIs_ahead(int is_ahead) {
        this.is_ahead = is_ahead;
    }

    public int getBind_status() {
        return bind_status;
    }

    public void setBind_status(int bind_status) {
        this.bind_status = bind_status;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getLoan_term() {
        return loan_term;
    }

    public void setLoan_term(int loan_term) {
        this.loan_term = loan_term;
    }

    public String getXd_name() {
        return xd_name;
    }

    public void setXd_name(String xd_name) {
        this.xd_name = xd_name;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public int getNeed_bindcard() {
        return need_bindcard;
    }

    public void setNeed_bindcard(int need_bindcard) {
        this.need_bindcard = need_bindcard;
    }

    public int getAuthen_book() {
        return authen_book;
    }

    public void setAuthen_book(int authen_book) {
        this.authen_book = authen_book;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getLoanday() {
        return loanday;
    }

    public void setLoanday(int loanday) {
        this.loanday = loanday;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getApproval_at() {
        return approval_at;
    }

    public void setApproval_at(String approval_at) {
        this.approval_at = approval_at;
    }

    public String getPayment_at() {
        return payment_at;
    }

    public void setPayment_at(String payment_at) {
        this.payment_at = payment_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getR_status() {
        return r_status;
    }

    public void setR_status(int r_status) {
        this.r_status = r_status;
    }

    public int getIs_monitor() {
        return is_monitor;
    }

    public void setIs_monitor(int is_monitor) {
        this.is_monitor = is_monitor;
    }

    public int getWhether_detail() {
        return whether_detail;
    }

    public void setWhether_detail(int whether_detail) {
        this.whether_detail = whether_detail;
    }

    public int getIs_h5() {
        return is_h5;
    }

    public void setIs_h5(int is_h5) {
        this.is_h5 = is_h5;
    }

    public int getWhich_form() {
        return which_form;
    }

    public void setWhich_form(int which_form) {
        this.which_form = which_form;
    }

    public int getOrder_plan() {
        return order_plan;
    }

    public void setOrder_plan(int order_plan) {
        this.order_plan = order_plan;
    }

    public int getWhether_pay() {
        return whether_pay;
    }

    public void setWhether_pay(int whether_pay) {
        this.whether_pay = whether_pay;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public BankBean getBank() {
        return bank;
    }

    public void setBank(BankBean bank) {
        this.bank = bank;
    }

    /**
     * Returns the stored list itself, or null when nothing was set.
     */
    public List<RecommendXD> getRecommendXDList() {
        return recommend_xd;
    }

    public void setRecommendXDList(List<RecommendXD> recommendXDList) {
        this.recommend_xd = recommendXDList;
    }

    public AuthBank getBindcard_data() {
        return bindcard_data;
    }

    public void setBindcard_data(AuthBank bindcard_data) {
        this.bindcard_data = bindcard_data;
    }

    public int getHas_stages() {
        return has_stages;
    }

    public void setHas_stages(int has_stages) {
        this.has_stages = has_stages;
    }

    public float getReim_money_total() {
        return reim_money_total;
    }

    public void setReim_money_total(float reim_money_total) {
        this.reim_money_total = reim_money_total;
    }

    public int getConfirm_amount() {
        return confirm_amount;
    }

    public void setConfirm_amount(int confirm_amount) {
        this.confirm_amount = confirm_amount;
    }

    public int getSub_info_again() {
        return sub_info_again;
    }

    public void setSub_info_again(int sub_info_again) {
        this.sub_info_again = sub_info_again;
    }

    public int getInfo_pushed_status() {
        return info_pushed_status;
    }

    public void setInfo_pushed_status(int info_pushed_status) {
        this.info_pushed_status = info_pushed_status;
    }

    public int getShow_contract() {
        return show_contract;
    }

    public void setShow_contract(int show_contract) {
        this.show_contract = show_contract;
    }

    public String getContract_url() {
        return contract_url;
    }

    public void setContract_url(String contract_url) {
        this.contract_url = contract_url;
    }

    public int getBind_card_type() {
        return bind_card_type;
    }

    public void setBind_card_type(int bind_card_type) {
        this.bind_card_type = bind_card_type;
    }

    public List<StagesListBean> getStages_list() {
        return stages_list;
    }

    public void setStages_list(List<StagesListBean> stages_list) {
        this.stages_list = stages_list;
    }
    /**
     * As a static nested class it needs no enclosing OrderDetail and can be created on its own
     * with new OrderDetail.BindcardDataBean(). It pairs a bind_type code with a list of ListBean
     * entries, held by reference.
     */
    public static class BindcardDataBean {

        private int bind_type;
        private List<ListBean> list;

        public int getBind_type() {
            return bind_type;
        }

        public void setBind_type(int bind_type) {
            this.bind_type = bind_type;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Reached as OrderDetail.BindcardDataBean.ListBean. Its c_time is an int, unlike the
         * string timestamps of OrderDetail, so the two time forms are not interchangeable without
         * conversion.
         */
        public static class ListBean {

            private int id;
            private String bank_name;
            private String bank_code;
            private String icon;
            private int c_time;
            private int status;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getBank_name() {
                return bank_name;
            }

            public void setBank_name(String bank_name) {
                this.bank_name = bank_name;
            }

            public String getBank_code() {
                return bank_code;
            }

            public void setBank_code(String bank_code) {
                this.bank_code = bank_code;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public int getC_time() {
                return c_time;
            }

            public void setC_time(int c_time) {
                this.c_time = c_time;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }

    /**
     * id and bank_type are separate ints: setting one leaves the other untouched, and both read 0
     * until set.
     */
    public static class BankBean {

        private int bank_type;
        private int id;
        private String img;
        private String contact_tel;
        private String name;
        private String short_name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
        public String getContact_tel() {
            return contact_tel;
        }

        public void setContact_tel(String contact_tel) {
            this.contact_tel = contact_tel;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getBank_type() {
            return bank_type;
        }

        public void setBank_type(int bank_type) {
            this.bank_type = bank_type;
        }

        public String getShort_name() {
            return short_name;
        }

        public void setShort_name(String short_name) {
            this.short_name = short_name;
        }
    }

    /**
     * The element type of recommend_xd; because the class is static, it can be created without any
     * OrderDetail instance.
     */
    public static class RecommendXD {
        private int id;
        private String name;
        private String xindai_logo;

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

        public String getXindai_logo() {
            return xindai_logo;
        }

        public void setXindai_logo(String xindai_logo) {
            this.xindai_logo = xindai_logo;
        }
    }

    /**
     * The element type of stages_list. current_index and term_index are independent ints, with no
     * check tying them to each other or to the element's position in the list. amount is a float,
     * so repeated sums drift: adding 0.1f ten times in float gives 1.0000001 rather than 1.0.
     */
    public static class StagesListBean {

        private int current_index;
        private int term_index;
        private int bill_status;
        private float amount;
        private String due_time;

        public int getCurrent_index() {
            return current_index;
        }

        public void setCurrent_index(int current_index) {
            this.current_index = current_index;
        }

        public int getTerm_index() {
            return term_index;
        }

        public void setTerm_index(int term_index) {
            this.term_index = term_index;
        }

        public int getBill_status() {
            return bill_status;
        }

        public void setBill_status(int bill_status) {
            this.bill_status = bill_status;
        }

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public String getDue_time() {
            return due_time;
        }

        public void setDue_time(String due_time) {
            this.due_time = due_time;
        }
    }
}
