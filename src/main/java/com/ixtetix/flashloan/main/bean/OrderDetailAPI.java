/*
 * Plain data holder: the outer class keeps scalar int fields, a bank record, card-binding data, a
 * list of recommended entries and a list of instalment entries, and each nested static class has
 * the same private-field and getter/setter shape. No method computes or checks anything; each
 * getter returns the field as last stored and each setter stores its argument as given. Nothing
 * ties related fields together, so a flag, count or total may disagree with the lists unless
 * whoever fills the object keeps them in step.
 */
package com.ixtetix.flashloan.main.bean;

import java.util.List;

/***
 * 借款详情
 */
public class OrderDetailAPI {

    /**
     * Every int field starts at 0 and every object or list field at null until its setter runs, so
     * an unset value cannot be told from a real 0, and bank, bindcard_data and both lists need a
     * null check before use.
     */
    private int id;
    private int money;
    private int month;
    private int loanday;
    /**
     * The four *_at values are plain ints with no unit or range enforced; this class does no
     * conversion to a date.
     */
    private int created_at;
    private int approval_at;
    private int payment_at;
    private int updated_at;
    /**
     * Flags and codes such as r_status, is_h5 and whether_pay are raw ints; no constants or checks
     * here limit them to particular values, so the meaning of 0, 1 or any other number belongs to
     * the code that reads them.
     */
    private int r_status;
    private int is_monitor;
    private int whether_detail;
    private int is_h5;
    private int which_form;
    private int order_plan;
    private int whether_pay;
    private int pay_type;
    private int whether_button;
    private int authen_book;
    /**
     * A single nested record, not a list; it stays null until setBank is called.
     */
    private BankBean bank;
    private int need_bindcard;
    private BindcardDataBean bindcard_data;
    private int has_stages;
    /**
     * Like money, these amounts are whole ints, so they carry no fractional part and cannot exceed
     * Integer.MAX_VALUE.
     */
    private int reim_money_total;
    private int confirm_amount;
    private int sub_info_again;
    /**
     * Both lists may be null or empty, and the two are separate states here; nothing turns one
     * into the other.
     */
    private List<RecommendXdBean> recommend_xd;
    private List<StagesListBean> stages_list;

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

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public int getApproval_at() {
        return approval_at;
    }

    public void setApproval_at(int approval_at) {
        this.approval_at = approval_at;
    }

    public int getPayment_at() {
        return payment_at;
    }

    public void setPayment_at(int payment_at) {
        this.payment_at = payment_at;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(int updated_at) {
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

    public int getWhether_button() {
        return whether_button;
    }

    public void setWhether_button(int whether_button) {
        this.whether_button = whether_button;
    }

    public int getAuthen_book() {
        return authen_book;
    }

    public void setAuthen_book(int authen_book) {
        this.authen_book = authen_book;
    }

    public BankBean getBank() {
        return bank;
    }

    public void setBank(BankBean bank) {
        this.bank = bank;
    }

    public int getNeed_bindcard() {
        return need_bindcard;
    }

    public void setNeed_bindcard(int need_bindcard) {
        this.need_bindcard = need_bindcard;
    }

    public BindcardDataBean getBindcard_data() {
        return bindcard_data;
    }

    public void setBindcard_data(BindcardDataBean bindcard_data) {
        this.bindcard_data = bindcard_data;
    }

    public int getHas_stages() {
        return has_stages;
    }

    public void setHas_stages(int has_stages) {
        this.has_stages = has_stages;
    }

    public int getReim_money_total() {
        return reim_money_total;
    }

    public void setReim_money_total(int reim_money_total) {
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

    public List<RecommendXdBean> getRecommend_xd() {
        return recommend_xd;
    }

    /**
     * The setter keeps the caller's list reference itself and the getter returns that same
     * reference, so adding to or clearing a list taken from a getter changes this object too.
     */
    public void setRecommend_xd(List<RecommendXdBean> recommend_xd) {
        this.recommend_xd = recommend_xd;
    }

    public List<StagesListBean> getStages_list() {
        return stages_list;
    }

    /**
     * Replacing stages_list leaves has_stages as it was; the two are set independently.
     */
    public void setStages_list(List<StagesListBean> stages_list) {
        this.stages_list = stages_list;
    }

    /**
     * Static nested class, so a BankBean holds no link to an outer instance and can be built or
     * reused on its own.
     */
    public static class BankBean {

        private int id;
        private String img;
        /**
         * Kept as a String, so leading zeros, spaces or other characters pass through unchanged.
         */
        private String contact_tel;
        private String name;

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
    }

    /**
     * Pairs one int bind_type with a list of ListBean entries; that list follows the same
     * null-until-set and shared-reference rules as the outer lists.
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
         * One entry in bindcard_data's list: c_time is an int while icon and bank_code are
         * strings, and status is a raw int with no allowed values fixed here.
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
     * Recommended entry with an id, a name and a logo string; the logo string's format is not
     * checked.
     */
    public static class RecommendXdBean {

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
     * One instalment row: term_index, bill_status and amount are ints, but due_time is a String,
     * unlike the int *_at fields of the outer class, so the two kinds of time cannot be compared
     * without parsing.
     */
    public static class StagesListBean {

        /**
         * Nothing ties term_index to a starting value or to the row's position in stages_list;
         * sort or look up by it explicitly when order matters.
         */
        private int term_index;
        private int bill_status;
        private int amount;
        private String due_time;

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

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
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
