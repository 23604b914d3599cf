/*
 * A Bank whose constructor sets only its name, to a prompt asking the user to choose the account's
 * bank.
 */
package com.daldetec.loan.model;

public class TipsBank extends Bank {
    public TipsBank() {
        setBankName("请选择开户银行");
    }
}
