package com.ixtetix.flashloan.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 资讯文章: type 决定打开文章页或跳转链接。
 */
public class News implements Parcelable {
    private int id;
    private String type;
    private String title;
    private String introduce;
    private String jump_url;
    private String share_img;

    public News() {
    }

    protected News(Parcel in) {
        id = in.readInt();
        type = in.readString();
        title = in.readString();
        introduce = in.readString();
        jump_url = in.readString();
        share_img = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(introduce);
        dest.writeString(jump_url);
        dest.writeString(share_img);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getShare_img() {
        return share_img;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", type='" + type + "', title='" + title + "', jump_url='" + jump_url + "'}";
    }
}
