/*
 * Holds one work place and schedule entry as a Parcelable: a title, working days, start and end
 * times, an address, and coordinates kept as strings, plus a distance, a default flag and a
 * creation time. writeToParcel writes twelve values in a fixed order. CREATOR reads them back in
 * that same order and passes them straight into the twelve-argument constructor, so the writes and
 * the reads must stay aligned. The nine-argument constructor leaves the last three values unset.
 * Every field can be changed through a setter, and isDefault, createtime and myDefault are also
 * public fields.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkLocationAndTime implements Parcelable {
    private String id;
    private String title;
    private String workingDays;
    private String gotoWork;
    private String afterWork;
    private String address;
    private String longitude;
    private String latitude;
    private String settingId;
    /**
     * Unlike the string coordinates, distance is a float and is parcelled with writeFloat.
     */
    private float distance;
    /**
     * This field is public and is also exposed through getIsDefault and setIsDefault; both routes
     * read and write the same int.
     */
    public int isDefault;
    public String createtime;

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }


    /**
     * Returns the public myDefault field, which is separate from isDefault; the two ints are set
     * independently.
     */
    public int getMyDefault() {
        return myDefault;
    }

    public void setMyDefault(int myDefault) {
        this.myDefault = myDefault;
    }

    public int myDefault;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWorkingDays() {
        return workingDays;
    }

    public void setWorkingDays(String workingDays) {
        this.workingDays = workingDays;
    }

    public String getGotoWork() {
        return gotoWork;
    }

    public void setGotoWork(String gotoWork) {
        this.gotoWork = gotoWork;
    }

    public String getAfterWork() {
        return afterWork;
    }

    public void setAfterWork(String afterWork) {
        this.afterWork = afterWork;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSettingId() {
        return settingId;
    }

    public void setSettingId(String settingId) {
        this.settingId = settingId;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * Leaves distance at 0, isDefault at 0 and createtime at null.
     */
    public WorkLocationAndTime(String id, String title, String workingDays, String gotoWork, String afterWork, String address, String longitude, String latitude, String settingId) {
        this.id = id;
        this.title = title;
        this.workingDays = workingDays;
        this.gotoWork = gotoWork;
        this.afterWork = afterWork;
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
        this.settingId = settingId;
    }

    public WorkLocationAndTime(String id, String title, String workingDays, String gotoWork, String afterWork, String address, String longitude, String latitude, String settingId, float distance, int isDefault, String createtime) {
        this.id = id;
        this.title = title;
        this.workingDays = workingDays;
        this.gotoWork = gotoWork;
        this.afterWork = afterWork;
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
        this.settingId = settingId;
        this.distance = distance;
        this.isDefault = isDefault;
        this.createtime = createtime;

    }

    /**
     * Writes id, title, workingDays, gotoWork, afterWork, address, longitude, latitude and
     * settingId, then distance as a float, isDefault as an int and createtime. createFromParcel
     * reads in exactly this sequence, so adding, removing or reordering a write needs the same
     * change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(workingDays);
        dest.writeString(gotoWork);
        dest.writeString(afterWork);
        dest.writeString(address);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(settingId);
        dest.writeFloat(distance);
        dest.writeInt(isDefault);
        dest.writeString(createtime);
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the only content flag Parcelable
     * defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<WorkLocationAndTime> CREATOR = new Creator<WorkLocationAndTime>() {
        @Override
        public WorkLocationAndTime createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so each read takes the next value in the
            // order writeToParcel wrote it: nine strings fill id through settingId, then come the
            // float, the int and the last string.
            return new WorkLocationAndTime(source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readFloat(),
                    source.readInt(),
                    source.readString());
        }

        @Override
        public WorkLocationAndTime[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new WorkLocationAndTime[size];
        }
    };
}
