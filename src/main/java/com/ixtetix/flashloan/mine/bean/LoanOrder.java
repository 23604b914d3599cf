package com.ixtetix.flashloan.mine.bean;

/**
 * 我的借款里的一笔订单。
 */
public class LoanOrder {
    private int id;
    private String money;
    private int month;
    private int loanday;
    private int r_status;
    private int info_status;
    private long updated_at;
    private Xindai xindai;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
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

    public int getR_status() {
        return r_status;
    }

    public void setR_status(int r_status) {
        this.r_status = r_status;
    }

    public int getInfo_status() {
        return info_status;
    }

    public void setInfo_status(int info_status) {
        this.info_status = info_status;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public Xindai getXindai() {
        return xindai;
    }

    public void setXindai(Xindai xindai) {
        this.xindai = xindai;
    }
}
