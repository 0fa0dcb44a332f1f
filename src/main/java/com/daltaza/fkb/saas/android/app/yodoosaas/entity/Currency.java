/*
 * Maps a currency, an int id with a code and a logo as text, to an ORMLite table that takes its
 * default name from the class.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A currency of the expense records.
 */
@DatabaseTable
public class Currency implements Serializable {
    /**
     * The primary key: objects sharing an id map to one row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String code;
    @DatabaseField
    private String logo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
