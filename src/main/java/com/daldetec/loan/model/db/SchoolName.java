package com.daldetec.loan.model.db;

/**
 * 学校名称 (本地库 school 表)
 */
public class SchoolName {

    private final String school;

    public SchoolName(String school) {
        this.school = school;
    }

    public String getSchool() {
        return school;
    }
}
