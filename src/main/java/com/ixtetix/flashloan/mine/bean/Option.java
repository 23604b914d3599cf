package com.ixtetix.flashloan.mine.bean;

import java.io.Serializable;

/**
 * 资料编辑的一个选项: key 为提交值, name 为显示名。
 */
public class Option implements Serializable {
    private int key;
    private String name;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
