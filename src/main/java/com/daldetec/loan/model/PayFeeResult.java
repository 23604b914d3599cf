/*
 * Carries a fee breakdown parsed by fastjson. It holds summary amounts, each paired with a display
 * label, and a list of Data entries taken from the mPayList key, and the whole tree can travel in
 * a Parcel. Amounts stay strings, so nothing is parsed or formatted as a number here. Writing and
 * reading follow the same field order at both levels, and Data entries are rebuilt through the
 * nested CREATOR.
 */
package com.daldetec.loan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * Parcelable so it can go into an Intent or Bundle; describeContents returns 0 because no file
 * descriptors are carried.
 */
public class PayFeeResult implements Parcelable {

    @JSONField(name = "FeeType")
    public String feeType;


    @JSONField(name = "num")
    public String num;


    @JSONField(name = "monthlyPayment")
    public String monthlyPayment;

    @JSONField(name = "monthlyPaymentLabel")
    public String monthlyPaymentLabel;


    @JSONField(name = "balance")
    public String balance;

    @JSONField(name = "balanceLabel")
    public String balanceLabel;

    @JSONField(name = "payCutFee")
    public String payCutFee;


    @JSONField(name = "payCutFeeLabel")
    public String payCutFeeLabel;


    @JSONField(name = "handFee")
    public String handFee;


    @JSONField(name = "handFeeLabel")
    public String handFeeLabel;

    /**
     * Filled from the mPayList key, not from a key named data. It stays null when that key is
     * missing, and a Parcel round trip keeps it null.
     */
    @JSONField(name = "mPayList")
    public ArrayList<Data> data;



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.feeType);
        dest.writeString(this.num);
        dest.writeString(this.monthlyPayment);
        dest.writeString(this.monthlyPaymentLabel);
        dest.writeString(this.balance);
        dest.writeString(this.balanceLabel);
        dest.writeString(this.payCutFee);
        dest.writeString(this.payCutFeeLabel);
        dest.writeString(this.handFee);
        dest.writeString(this.handFeeLabel);
        // Writes the list size and then each entry through Data.writeToParcel; a null list is
        // written as a marker that reads back as null.
        dest.writeTypedList(data);
    }

    public PayFeeResult() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving, adding or dropping a field on only
     * one side shifts every later read.
     */
    protected PayFeeResult(Parcel in) {
        this.feeType = in.readString();
        this.num = in.readString();
        this.monthlyPayment = in.readString();
        this.monthlyPaymentLabel = in.readString();
        this.balance = in.readString();
        this.balanceLabel = in.readString();
        this.payCutFee = in.readString();
        this.payCutFeeLabel = in.readString();
        this.handFee = in.readString();
        this.handFeeLabel = in.readString();
        // Rebuilds each entry with Data.CREATOR, so Data must also keep its own write and read
        // orders in step.
        this.data = in.createTypedArrayList(Data.CREATOR);
    }

    public static final Creator<PayFeeResult> CREATOR = new Creator<PayFeeResult>() {
        @Override
        public PayFeeResult createFromParcel(Parcel source) {
            return new PayFeeResult(source);
        }

        @Override
        public PayFeeResult[] newArray(int size) {
            return new PayFeeResult[size];
        }
    };

    /**
     * One list entry: amounts for interest, capital, service charge, guarantee fee and a total,
     * each with its label, plus two show flags sent in the same payload.
     */
    public static class Data implements Parcelable {
        @JSONField(name = "payMonth")
        public String payMonth;//账期

        @JSONField(name = "interest")
        public String interest;

        @JSONField(name = "interestLabel")
        public String interestLabel;

        @JSONField(name = "capital")
        public String capital;

        @JSONField(name = "capitalLabel")
        public String capitalLabel;


        @JSONField(name = "serviceCharge")
        public String serviceCharge;

        @JSONField(name = "serviceChargeLabel")
        public String serviceChargeLabel;

        @JSONField(name = "guaranteeFee")
        public String guaranteeFee;

        @JSONField(name = "guaranteeFeeLabel")
        public String guaranteeFeeLabel;

        @JSONField(name = "totalLabel")
        public String totalLabel;

        @JSONField(name = "total")
        public String total;

        @JSONField(name = "isShowServiceCharge")
        public boolean isShowServiceCharge;

        @JSONField(name = "isShowGuaranteeFee")
        public boolean isShowGuaranteeFee;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.payMonth);
            dest.writeString(this.interest);
            dest.writeString(this.interestLabel);
            dest.writeString(this.capital);
            dest.writeString(this.capitalLabel);
            dest.writeString(this.serviceCharge);
            dest.writeString(this.serviceChargeLabel);
            dest.writeString(this.guaranteeFee);
            dest.writeString(this.guaranteeFeeLabel);
            dest.writeString(this.totalLabel);
            dest.writeString(this.total);
            // Each flag goes out as one byte, 1 for true and 0 for false.
            dest.writeByte(this.isShowServiceCharge ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isShowGuaranteeFee ? (byte) 1 : (byte) 0);
        }

        public Data() {
        }

        protected Data(Parcel in) {
            this.payMonth = in.readString();
            this.interest = in.readString();
            this.interestLabel = in.readString();
            this.capital = in.readString();
            this.capitalLabel = in.readString();
            this.serviceCharge = in.readString();
            this.serviceChargeLabel = in.readString();
            this.guaranteeFee = in.readString();
            this.guaranteeFeeLabel = in.readString();
            this.totalLabel = in.readString();
            this.total = in.readString();
            // Any non-zero byte reads as true, which matches the 1 written for true.
            this.isShowServiceCharge = in.readByte() != 0;
            this.isShowGuaranteeFee = in.readByte() != 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
