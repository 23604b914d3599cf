package com.ixtetix.flashloan.main.bean;

/**
 * 首页的轮播/广告位: type 决定跳转到链接、机构(xindai 为机构 id)等。
 */
public class HomeBanerBean {
    private int type;
    private int status;
    private String title;
    private String img_url;
    private String detail_url;
    private String jump_url;
    private String introduce;
    private String is_share;
    private String share_img;
    private String xindai;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getIs_share() {
        return is_share;
    }

    public void setIs_share(String is_share) {
        this.is_share = is_share;
    }

    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    public String getXindai() {
        return xindai;
    }

    public void setXindai(String xindai) {
        this.xindai = xindai;
    }
}
