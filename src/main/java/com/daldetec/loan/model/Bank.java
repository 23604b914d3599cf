package com.daldetec.loan.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 可绑卡的银行 (MerchantBanks 中的一项)
 */
public class Bank {

    @JSONField(name = "BankID")
    private String bankID;

    @JSONField(name = "BankName")
    private String bankName;

    public String getBankID() {
        return bankID;
    }

    public void setBankID(String bankID) {
        this.bankID = bankID;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
