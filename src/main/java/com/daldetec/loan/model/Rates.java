/*
 * Holds one loan rate option parsed by fastjson, and it can travel in a Parcel. Rates are doubles,
 * counts and type codes are ints, and a few fields are text. toString returns only the month
 * count, so converting the object to a string yields just that number.
 */
package com.daldetec.loan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 借款费率列表对象
 */
public class Rates implements Parcelable {
    @JSONField(name = "PayType")
    public int payType;

    @JSONField(name = "PayRate")
    public double payRate;

    @JSONField(name = "PayDefault")
    public int payDefault;

    @JSONField(name = "FenQiType")
    public int fenQiType;

    @JSONField(name = "YearRate")
    public double yearRate;

    @JSONField(name = "HandRate")
    public double handRate;

    @JSONField(name = "Month")
    public int month;


    @JSONField(name = "IsPay")
    public boolean isPay;

    @JSONField(name = "PayFeeCut")
    public double payFeeCut;

    @JSONField(name = "TopStagingNum")
    public int topStagingNum;

    @JSONField(name = "PayTopStagingNum")
    public int payTopStagingNum;

    @JSONField(name = "FeeAmountType")
    public String feeAmountType;

    @JSONField(name = "FeeCustomType")
    public String feeCustomType;

    @JSONField(name = "AgencyId")
    public String agencyId;

    @JSONField(name = "ProtocolUrl")
    public String protocolUrl;

    /**
     * Kept as text while the other rates are doubles, so it passes through without parsing.
     */
    @JSONField(name = "Apr")
    public String apr;

    @Override
    public String toString() {
        // Month 12 gives "12", because string concatenation converts the int to text.
        return "" + month;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must match the type and position of the read in Rates(Parcel): ints and
        // doubles first, a byte for isPay, then the strings.
        dest.writeInt(this.payType);
        dest.writeDouble(this.payRate);
        dest.writeInt(this.payDefault);
        dest.writeInt(this.fenQiType);
        dest.writeDouble(this.yearRate);
        dest.writeDouble(this.handRate);
        dest.writeInt(this.month);
        // isPay goes out as 1 or 0 and reads back as true for any non-zero byte.
        dest.writeByte(this.isPay ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.payFeeCut);
        dest.writeInt(this.topStagingNum);
        dest.writeInt(this.payTopStagingNum);
        dest.writeString(this.feeAmountType);
        dest.writeString(this.feeCustomType);
        dest.writeString(this.agencyId);
        dest.writeString(this.protocolUrl);
        dest.writeString(this.apr);
    }

    public Rates() {
    }

    /**
     * Reading a wrong type or in a wrong order here misreads every later field instead of failing.
     */
    protected Rates(Parcel in) {
        this.payType = in.readInt();
        this.payRate = in.readDouble();
        this.payDefault = in.readInt();
        this.fenQiType = in.readInt();
        this.yearRate = in.readDouble();
        this.handRate = in.readDouble();
        this.month = in.readInt();
        this.isPay = in.readByte() != 0;
        this.payFeeCut = in.readDouble();
        this.topStagingNum = in.readInt();
        this.payTopStagingNum = in.readInt();
        this.feeAmountType = in.readString();
        this.feeCustomType = in.readString();
        this.agencyId = in.readString();
        this.protocolUrl = in.readString();
        this.apr = in.readString();
    }

    public static final Creator<Rates> CREATOR = new Creator<Rates>() {
        @Override
        public Rates createFromParcel(Parcel source) {
            return new Rates(source);
        }

        @Override
        public Rates[] newArray(int size) {
            return new Rates[size];
        }
    };
}
