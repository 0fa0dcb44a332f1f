package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A city of the pinyin-sorted city list, grouped under its spell head (see CityList).
 */
@DatabaseTable(tableName = "city_sort_model")
public class CitySortModel implements Serializable {
    @DatabaseField
    private String code;
    @DatabaseField
    private String name;
    // name shown when NetworkUtils prefers temp names
    @DatabaseField
    private String tempName;
    @DatabaseField
    private String spellHead;
    // category of the city, picks the expense standard
    @DatabaseField
    private String categoryId;
    // set for the user's recent cities (TravelUtils.saveCommonCity)
    private boolean commonCity;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getTempName() {
        return tempName;
    }

    public String getSpellHead() {
        return spellHead;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public boolean isCommonCity() {
        return commonCity;
    }

    public void setCommonCity(boolean commonCity) {
        this.commonCity = commonCity;
    }

    /** Cities with the same code are the same city (DataCache.loadCityLists stores each once). */
    @Override
    public boolean equals(Object o) {
        return o instanceof CitySortModel && code != null && code.equals(((CitySortModel) o).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
