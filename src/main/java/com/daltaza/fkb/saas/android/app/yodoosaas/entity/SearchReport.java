package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A report found by the search, with the report-list filter it belongs to.
 */
public class SearchReport {
    private Report report;
    private int filterType;

    public Report getReport() {
        return report;
    }

    public int getFilterType() {
        return filterType;
    }
}
