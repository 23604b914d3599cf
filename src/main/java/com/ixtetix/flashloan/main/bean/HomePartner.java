package com.ixtetix.flashloan.main.bean;

import java.util.List;

/**
 * 首页的一组机构: 组名、类型与机构列表。
 */
public class HomePartner {
    private String name;
    private String type;
    private List<Partner> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Partner> getList() {
        return list;
    }

    public void setList(List<Partner> list) {
        this.list = list;
    }

    /**
     * 首页一组里的一个机构。
     */
    public static class Partner {
        private int id;
        private String name;
        private String loan_money;
        private String rate;
        private String rate_show;
        private String give_time;
        private String apply_num;
        private Bank bank;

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

        public String getLoan_money() {
            return loan_money;
        }

        public void setLoan_money(String loan_money) {
            this.loan_money = loan_money;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public String getRate_show() {
            return rate_show;
        }

        public void setRate_show(String rate_show) {
            this.rate_show = rate_show;
        }

        public String getGive_time() {
            return give_time;
        }

        public void setGive_time(String give_time) {
            this.give_time = give_time;
        }

        public String getApply_num() {
            return apply_num;
        }

        public void setApply_num(String apply_num) {
            this.apply_num = apply_num;
        }

        public Bank getBank() {
            return bank;
        }

        public void setBank(Bank bank) {
            this.bank = bank;
        }
    }
}
