package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The amount allowed for one currency and city level.
 */
@DatabaseTable
public class BillStandard implements Serializable {
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField(foreign = true, columnName = "standardId")
    private ExpensesStandard standard;
    @DatabaseField
    private String currency;
    @DatabaseField
    private int cityLevel;
    @DatabaseField
    private double amount;

    public void setStandard(ExpensesStandard standard) {
        this.standard = standard;
    }

    public String getCurrency() {
        return currency;
    }

    public int getCityLevel() {
        return cityLevel;
    }

    public double getAmount() {
        return amount;
    }
}
