/*
 * Holds one coupon that fastjson fills from server keys such as Code and Amount, and that can be
 * passed in a Parcel. The getters shape its fields for display, and status is compared against the
 * NORMAL, USED and EXPIRED codes.
 */
package com.daldetec.loan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class CouponEntity implements Parcelable, Coupon {

    @JSONField(name = "Code")
    public String id;

    @JSONField(name = "StartTime")
    public String startDate;

    @JSONField(name = "EndTime")
    public String endDate;

    @JSONField(name = "Amount")
    public String amount;

    /**
     * Holds one of the codes 0, 2 or 3 defined below; isUsed is true only for 2 and isExpired only
     * for 3.
     */
    @JSONField(name = "StatusId")
    public int status;

    @JSONField(name = "CouponType")
    public int type;

    @JSONField(name = "CouponTypeName")
    public String typeName;

    @JSONField(name = "CouponDesc")
    public String desc;

    public CouponEntity() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    protected CouponEntity(Parcel p) {
        this.id = p.readString();
        this.startDate = p.readString();
        this.endDate = p.readString();
        this.amount = p.readString();
        this.status = p.readInt();
        this.type = p.readInt();
        this.typeName = p.readString();
        this.desc = p.readString();
    }


    public String getId() {
        return id;
    }

    public String getTitle() {
        return desc;
    }

    public String getValidateDate() {
        // With start a and end b this gives 有效期: a — b, and a null date prints as null.
        return String.format("有效期: %s — %s", startDate, endDate);
    }

    public String getSN() {
        return String.format("SN: %s", id);
    }

    public String getValue() {
        return amount;
    }

    public String getTypeTitle() {
        return typeName;
    }

    @Override
    public boolean isUsed() {
        return USED == status;
    }

    public boolean isExpired() {
        return EXPIRED == status;
    }

    /**
     * Returns 0.0 when amount is null or not a number, because any parse exception is caught;
     * "12.5" gives 12.5.
     */
    public double getAmount() {
        try {
            return Double.parseDouble(amount);
        } catch (Exception ex) {

        }
        return 0.0;
    }

    public static final int NORMAL = 0;
    public static final int USED = 2;
    public static final int EXPIRED = 3;

    public static final Creator<CouponEntity> CREATOR = new Creator<CouponEntity>() {
        @Override
        public CouponEntity createFromParcel(Parcel p) {
            return new CouponEntity(p);
        }

        @Override
        public CouponEntity[] newArray(int i) {
            return new CouponEntity[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int i) {
        p.writeString(this.id);
        p.writeString(this.startDate);
        p.writeString(this.endDate);
        p.writeString(this.amount);
        p.writeInt(this.status);
        p.writeInt(this.type);
        p.writeString(this.typeName);
        p.writeString(this.desc);
    }
}
