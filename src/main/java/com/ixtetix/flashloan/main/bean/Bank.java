package com.ixtetix.flashloan.main.bean;

import java.io.Serializable;

/**
 * 贷款机构的信息: 名称、图标、客服电话。
 */
public class Bank implements Serializable {
    private int id;
    private String name;
    private String img;
    private String contact_tel;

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

    public String getContact_tel() {
        return contact_tel;
    }

    public void setContact_tel(String contact_tel) {
        this.contact_tel = contact_tel;
    }
}
