/*
 * Stand-in for SenseTime's com.sensetime.idcard.IDCard (served by no registry): one recognised side
 * of an ID card, handed back by IDCardActivity as the Parcelable extra "com.sensetime.card.scanResult".
 */
package com.sensetime.idcard;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCard implements Parcelable {
    public enum Side {
        FRONT, BACK
    }

    private final Side side;
    private final String[] fields; // name, id, sex, nation, date, address, authority, validity

    public IDCard(Side side, String name, String id, String sex, String nation, String date, String address,
                  String authority, String validity) {
        this.side = side;
        this.fields = new String[]{name, id, sex, nation, date, address, authority, validity};
    }

    public Side getSide() { return side; }
    public String getStrName() { return fields[0]; }
    public String getStrID() { return fields[1]; }
    public String getStrSex() { return fields[2]; }
    public String getStrNation() { return fields[3]; }
    public String getStrDate() { return fields[4]; }
    public String getStrAddress() { return fields[5]; }
    public String getStrAuthority() { return fields[6]; }
    public String getStrValidity() { return fields[7]; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(side.name());
        dest.writeStringArray(fields);
    }

    public static final Creator<IDCard> CREATOR = new Creator<IDCard>() {
        @Override
        public IDCard createFromParcel(Parcel in) {
            Side side = Side.valueOf(in.readString());
            String[] f = in.createStringArray();
            return new IDCard(side, f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
        }

        @Override
        public IDCard[] newArray(int size) {
            return new IDCard[size];
        }
    };
}
