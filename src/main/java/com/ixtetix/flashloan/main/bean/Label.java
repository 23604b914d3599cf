package com.ixtetix.flashloan.main.bean;

import java.io.Serializable;

/**
 * 机构的标签(Institution.label): 标签文字。
 */
public class Label implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
