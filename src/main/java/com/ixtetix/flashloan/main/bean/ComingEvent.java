package com.ixtetix.flashloan.main.bean;

import android.os.Parcel;

/**
 * 启动广告里的活动: 与资讯文章同样的字段, 交给活动详情页。
 */
public class ComingEvent extends News {

    public ComingEvent() {
    }

    protected ComingEvent(Parcel in) {
        super(in);
    }

    public static final Creator<ComingEvent> CREATOR = new Creator<ComingEvent>() {
        @Override
        public ComingEvent createFromParcel(Parcel in) {
            return new ComingEvent(in);
        }

        @Override
        public ComingEvent[] newArray(int size) {
            return new ComingEvent[size];
        }
    };
}
