/*
 * Carries an expense list row between Android components as a Parcelable. The Parcel constructor
 * reads fields back in exactly the order writeToParcel writes them, and CREATOR is what the
 * framework calls to rebuild one row or an array of them.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An expense record as the expense lists show it. tempTravelid links it to a travel application.
 */
public class ExpensesList implements Parcelable {
    private int id;
    /**
     * A second int id kept beside id; both travel through the parcel, id first.
     */
    private int _id;
    private int tempType;
    private String tempName;
    private double amount;
    private String currencyCode;
    private long createdOn;
    private long startDate;
    private int saveStatus;
    private String standard;
    private int ditchType;
    private String tempTravelid;

    public int getId() {
        return id;
    }

    public int get_id() {
        return _id;
    }

    public int getTempType() {
        return tempType;
    }

    public String getTempName() {
        return tempName;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public long getStartDate() {
        return startDate;
    }

    public int getSaveStatus() {
        return saveStatus;
    }

    public String getStandard() {
        return standard;
    }

    public int getDitchType() {
        return ditchType;
    }

    /**
     * ditchType and tempTravelid are the only fields with setters, so only these two can change
     * after creation.
     */
    public void setDitchType(int ditchType) {
        this.ditchType = ditchType;
    }

    public String getTempTravelid() {
        return tempTravelid;
    }

    public void setTempTravelid(String tempTravelid) {
        this.tempTravelid = tempTravelid;
    }

    /**
     * Builds a row without a Parcel; all fields keep their defaults of 0 or null.
     */
    public ExpensesList() {
    }

    /**
     * Reads the same twelve values, of mixed types, in the same sequence writeToParcel writes
     * them. A new field must go at the same position in both, or every later read takes the wrong
     * bytes.
     */
    protected ExpensesList(Parcel in) {
        id = in.readInt();
        _id = in.readInt();
        tempType = in.readInt();
        // Parcel.readString returns null when null was written, so null text fields survive the
        // round trip.
        tempName = in.readString();
        amount = in.readDouble();
        currencyCode = in.readString();
        createdOn = in.readLong();
        startDate = in.readLong();
        saveStatus = in.readInt();
        standard = in.readString();
        ditchType = in.readInt();
        tempTravelid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(_id);
        dest.writeInt(tempType);
        dest.writeString(tempName);
        dest.writeDouble(amount);
        dest.writeString(currencyCode);
        dest.writeLong(createdOn);
        dest.writeLong(startDate);
        dest.writeInt(saveStatus);
        dest.writeString(standard);
        dest.writeInt(ditchType);
        dest.writeString(tempTravelid);
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Must stay public, static and named CREATOR; Android finds it by that name when unparcelling.
     */
    public static final Creator<ExpensesList> CREATOR = new Creator<ExpensesList>() {
        @Override
        public ExpensesList createFromParcel(Parcel in) {
            return new ExpensesList(in);
        }

        @Override
        public ExpensesList[] newArray(int size) {
            return new ExpensesList[size];
        }
    };
}
