/*
 * Maps one loan record from server JSON onto the LoanRecordActivity.Record getters. Several
 * getters rename fields: getDesc returns title, getRepaymentDate returns borrowDate, getPeriod
 * returns month and getType returns cardType. Each returns exactly what the server sent.
 */
package com.daldetec.loan.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.daldetec.loan.v3.ui.LoanRecordActivity;

public class RecordEntity implements LoanRecordActivity.Record {

    /**
     期数: 12
     借款金额: 1000
     还款日期: 2个月后的16号
     状态: 还款中
     */

    @JSONField(name = "Month")
    public String month;

    @JSONField(name = "Amount")
    public String amount;

    @JSONField(name = "BorrowDate")
    public String borrowDate;

    @JSONField(name = "TextStatus")
    public String textStatus;

    @JSONField(name = "Title")
    public String title;

    /**
     * Read as an int and returned unchanged by getType.
     */
    @JSONField(name = "CardType")
    public int cardType;



    @Override
    public String getAmount() {
        return amount;
    }

    @Override
    public String getDesc() {
        return title;
    }

    @Override
    public String getStatus() {
        return textStatus;
    }

    @Override
    public String getRepaymentDate() {
        return borrowDate;
    }

    @Override
    public String getPeriod() {
        return month;
    }

    @Override
    public int getType() {
        return cardType;
    }
}
