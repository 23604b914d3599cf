package com.ixtetix.flashloan.mine.bean;

import java.io.Serializable;

/**
 * 认证信息的一项: 名称、图标、状态与其数据。
 */
public class AuthInfor {
    private String ident;
    private String name;
    private String log_img;
    private int status;
    private DataBean data;

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLog_img() {
        return log_img;
    }

    public void setLog_img(String log_img) {
        this.log_img = log_img;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * 认证项的数据(银行卡)。
     */
    public static class DataBean implements Serializable {
        private String bank_card;
        private String mobile;
        private String openbank;

        public String getBank_card() {
            return bank_card;
        }

        public void setBank_card(String bank_card) {
            this.bank_card = bank_card;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getOpenbank() {
            return openbank;
        }

        public void setOpenbank(String openbank) {
            this.openbank = openbank;
        }
    }
}
