package com.daldetec.loan.model.db;

/**
 * 学校所在地区 (本地库 school 表的地区)
 */
public class SchoolArea {

    private final String area;

    public SchoolArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }
}
