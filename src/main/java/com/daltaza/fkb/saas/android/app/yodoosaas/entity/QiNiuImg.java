/*
 * Image reference holding a url and an etag, passed between Android components as a Parcelable.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class QiNiuImg implements Parcelable{
    private String url;
    private String etag;

    public QiNiuImg() {
    }
    /**
     * Reads url and then etag, the same order in which writeToParcel writes them; reordering
     * either side would swap the two values.
     */
    public QiNiuImg(Parcel in) {
        url = in.readString();
        etag = in.readString();
    }

    public static final Creator<QiNiuImg> CREATOR = new Creator<QiNiuImg>() {
        @Override
        public QiNiuImg createFromParcel(Parcel in) {
            return new QiNiuImg(in);
        }

        @Override
        public QiNiuImg[] newArray(int size) {
            return new QiNiuImg[size];
        }
    };

    /**
     * Sets only url; etag stays null until setEtag is called.
     */
    public QiNiuImg(String url, int type) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(etag);
    }
}
