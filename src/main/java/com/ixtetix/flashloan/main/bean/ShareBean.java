package com.ixtetix.flashloan.main.bean;

import java.io.Serializable;

/**
 * 分享内容: 标题、文字、链接、图片。
 */
public class ShareBean implements Serializable {
    private String title;
    private String text;
    private String url;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "ShareBean{title='" + title + "', text='" + text + "', url='" + url + "', imageUrl='" + imageUrl + "'}";
    }
}
