/*
 * One address that OrmLite stores in a table for this class, keyed by the given id rather than a
 * generated one. It is Serializable, so it can pass through Java serialization. getShowAddress
 * joins city and detail into one display line.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A common address of the user.
 */
@DatabaseTable
public class ServerAddress implements Serializable {
    /**
     * With id = true, OrmLite uses this value as the primary key as given, so saving two addresses
     * with the same id targets one row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String company;
    @DatabaseField
    private String city;
    @DatabaseField
    private String cityCode;
    @DatabaseField
    private String detailAddress;

    public int getId() {
        return id;
    }

    public String getCompany() {
        return company;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    /** The city followed by the detailed address, a space between them. */
    public String getShowAddress() {
        // Null parts become empty: city "North" with detail "Road 1" gives "North Road 1", city
        // "North" with null detail gives "North ", and both null give "".
        return (city == null ? "" : city + " ") + (detailAddress == null ? "" : detailAddress);
    }
}
