/*
 * A mutable holder of one record's fields: a name, a time string, float lower and upper limits,
 * int lower and upper dates, a float yearly rate, several int codes and a nested Bank. Each field
 * has a plain getter and setter, with no checks, defaults or derived values. Unlike CityBean it
 * does not implement Serializable, so it cannot go into an Intent as a Serializable extra as it
 * stands.
 */
package com.ixtetix.flashloan.mine.bean;

import com.ixtetix.flashloan.main.bean.Bank;

public class Xindai {

    private int id;
    private String name;
    private String give_time;
    /**
     * The lower bound of a pair with limit_max. No setter checks that limit_min stays at or below
     * limit_max, so callers must keep that order.
     */
    private float limit_min;
    /**
     * Together with date_min this forms an int range. Like the float limits, no setter enforces
     * that the minimum stays at or below the maximum.
     */
    private int date_max;
    private float limit_max;
    private int date_min;
    /**
     * Stored as a float, so a rate such as 0.1 is held only approximately. Exact figures need
     * rounding before they are shown or compared.
     */
    private float year_rate;
    private int status;
    private int u_time;
    /**
     * A reference to a Bank object that is stored and returned as given. A caller that changes the
     * returned Bank changes this record's Bank too.
     */
    private Bank bank;
    private int need_bindcard;
    /**
     * The int codes here and below (need_bindcard, is_h5, confirm_amount, whether_button, status)
     * are returned unchanged. Fields left unset read as 0.
     */
    private int is_h5;

    public int getIs_h5() {
        return is_h5;
    }

    public void setIs_h5(int is_h5) {
        this.is_h5 = is_h5;
    }

    public int getNeed_bindcard() {
        return need_bindcard;
    }

    public void setNeed_bindcard(int need_bindcard) {
        this.need_bindcard = need_bindcard;
    }

    private int confirm_amount;
    private int whether_button;
    public int getConfirm_amount() {
        return confirm_amount;
    }

    public void setConfirm_amount(int confirm_amount) {
        this.confirm_amount = confirm_amount;
    }

    public int getWhether_button() {
        return whether_button;
    }

    public void setWhether_button(int whether_button) {
        this.whether_button = whether_button;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGive_time(String give_time) {
        this.give_time = give_time;
    }

    public void setLimit_min(float limit_min) {
        this.limit_min = limit_min;
    }

    public void setDate_max(int date_max) {
        this.date_max = date_max;
    }

    public void setLimit_max(float limit_max) {
        this.limit_max = limit_max;
    }

    public void setDate_min(int date_min) {
        this.date_min = date_min;
    }

    public void setYear_rate(float year_rate) {
        this.year_rate = year_rate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setU_time(int u_time) {
        this.u_time = u_time;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGive_time() {
        return give_time;
    }

    public float getLimit_min() {
        return limit_min;
    }

    public int getDate_max() {
        return date_max;
    }

    public float getLimit_max() {
        return limit_max;
    }

    public int getDate_min() {
        return date_min;
    }

    public float getYear_rate() {
        return year_rate;
    }

    public int getStatus() {
        return status;
    }

    public int getU_time() {
        return u_time;
    }

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }
}
