package com.daldetec.loan.model;

/**
 * 下拉选项: 值与显示文字
 */
public class Dictionary {

    private final int value;
    private final String text;

    public Dictionary(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
