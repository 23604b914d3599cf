package com.daldetec.loan.model.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 省份 (本地库 province 表)
 */
public class Province implements Parcelable {

    private final int provinceId;
    private final String provinceName;

    public Province(int provinceId, String provinceName) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(provinceId);
        dest.writeString(provinceName);
    }

    public static final Creator<Province> CREATOR = new Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel in) {
            return new Province(in.readInt(), in.readString());
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };
}
