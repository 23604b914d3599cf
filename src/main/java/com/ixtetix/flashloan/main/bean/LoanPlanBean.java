package com.ixtetix.flashloan.main.bean;

/**
 * 借款计划推荐的机构。
 */
public class LoanPlanBean {
    private int id;
    private String name;
    private String img;
    private String term_quota;
    private String year_rate;
    private int is_apply;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTerm_quota() {
        return term_quota;
    }

    public void setTerm_quota(String term_quota) {
        this.term_quota = term_quota;
    }

    public String getYear_rate() {
        return year_rate;
    }

    public void setYear_rate(String year_rate) {
        this.year_rate = year_rate;
    }

    public int getIs_apply() {
        return is_apply;
    }

    public void setIs_apply(int is_apply) {
        this.is_apply = is_apply;
    }
}
