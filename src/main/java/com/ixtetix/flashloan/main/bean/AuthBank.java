package com.ixtetix.flashloan.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 银行卡: 订单的绑卡数据(url、msg、bind_type 与可选的卡 list), 也是 list 里的一张卡与银行列表里的一个银行。
 */
public class AuthBank implements Serializable {
    private String url;
    private String msg;
    private int bind_type;
    private ArrayList<AuthBank> list;
    private String name;
    private String log_img;
    private String bankCode;
    private String bank_code;
    private String bank_card;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getBind_type() {
        return bind_type;
    }

    public void setBind_type(int bind_type) {
        this.bind_type = bind_type;
    }

    public ArrayList<AuthBank> getList() {
        return list;
    }

    public void setList(ArrayList<AuthBank> list) {
        this.list = list;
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

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public String getBank_card() {
        return bank_card;
    }

    public void setBank_card(String bank_card) {
        this.bank_card = bank_card;
    }
}
