/*
 * A reminder that OrmLite stores in "sign_remark", with an id generated on insert. The chosen
 * weekdays are kept twice, as display text in strWeeks and as a list in weeks, which OrmLite
 * writes as one serialized value. Only isOpen can change after construction.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * A sign reminder (alarm) kept in the local sign database.
 */
@DatabaseTable(tableName = "sign_remark")
public class SignRemark {
    @DatabaseField(generatedId = true)
    private int id;
    // "HH:mm"
    @DatabaseField
    private String time;
    // the note shown with the reminder
    @DatabaseField
    private String beizhu;
    // comma-separated weekday labels (SignUtils.formatWeekDays)
    @DatabaseField
    private String strWeeks;
    @DatabaseField
    private boolean isOpen;
    // the chosen weekdays
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> weeks;

    /**
     * OrmLite needs a no-argument constructor to build the rows it reads; keeping it
     * package-private steers other code to the full constructor.
     */
    SignRemark() {
        // for OrmLite
    }

    /**
     * Leaves id at 0 so OrmLite assigns one on create; strWeeks and weeks are stored as given,
     * with no check that they match.
     */
    public SignRemark(String time, String beizhu, String strWeeks, boolean isOpen,
            ArrayList<Integer> weeks) {
        this.time = time;
        this.beizhu = beizhu;
        this.strWeeks = strWeeks;
        this.isOpen = isOpen;
        this.weeks = weeks;
    }

    public int getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public String getStrWeeks() {
        return strWeeks;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        this.isOpen = open;
    }
}
