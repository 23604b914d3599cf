package com.ixtetix.flashloan.main.bean;

/**
 * 详情页的一行: 标题与内容。
 */
public class PartnerCondition {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
