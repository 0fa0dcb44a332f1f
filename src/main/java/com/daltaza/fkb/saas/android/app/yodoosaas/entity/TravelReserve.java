/*
 * Holds a travel booking that can be passed between Android components as a Parcelable.
 * writeToParcel writes the seven fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The no-argument constructor leaves every
 * field at its default for other fillers.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A travel booking that a travel application can take over.
 */
public class TravelReserve implements Parcelable {
    private String id;
    private int tbType;
    private int status;
    private String startCity;
    private String toCity;
    private long startTime;
    private boolean ifBeyondStandard;

    public String getId() {
        return id;
    }

    public int getTbType() {
        return tbType;
    }

    public int getStatus() {
        return status;
    }

    public String getStartCity() {
        return startCity;
    }

    public String getToCity() {
        return toCity;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isIfBeyondStandard() {
        return ifBeyondStandard;
    }

    public TravelReserve() {
    }

    /**
     * The reads must follow exactly the order and types written in writeToParcel. If one is
     * swapped, every later field is read from the wrong bytes.
     */
    protected TravelReserve(Parcel in) {
        id = in.readString();
        tbType = in.readInt();
        status = in.readInt();
        startCity = in.readString();
        toCity = in.readString();
        startTime = in.readLong();
        // The boolean travels as one byte, and any non-zero byte reads as true. For example,
        // writing true stores 1, and 1 != 0 gives true back.
        ifBeyondStandard = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means adding a write here and a matching read at the same position in the
        // Parcel constructor.
        dest.writeString(id);
        dest.writeInt(tbType);
        dest.writeInt(status);
        dest.writeString(startCity);
        dest.writeString(toCity);
        dest.writeLong(startTime);
        // Parcel has no plain boolean write used here, so the flag is stored as 1 or 0.
        dest.writeByte((byte) (ifBeyondStandard ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by its exact name CREATOR to rebuild instances. newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<TravelReserve> CREATOR = new Creator<TravelReserve>() {
        @Override
        public TravelReserve createFromParcel(Parcel in) {
            return new TravelReserve(in);
        }

        @Override
        public TravelReserve[] newArray(int size) {
            return new TravelReserve[size];
        }
    };
}
