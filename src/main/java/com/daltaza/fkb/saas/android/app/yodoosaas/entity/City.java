package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A city of the city list ("/cities/cityList"), cached per parent code by DbManager.saveCities.
 */
@DatabaseTable(tableName = "city")
public class City {
    @DatabaseField
    private String code;
    @DatabaseField
    private String cityName;
    // category level of the city, picks the expense standard
    @DatabaseField
    private String categoryLevel;
    @DatabaseField
    private String parentCode;

    public String getCode() {
        return code;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCategoryLevel() {
        return categoryLevel;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }
}
