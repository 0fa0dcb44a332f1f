/*
 * Carries the results of a work search as six separate lists, one per kind of match: schedules,
 * reports, bills, expenses, travel books and system notices. Each kind has its own getter and the
 * class has no setters.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

/**
 * Result of the work search ("users/search", "users/serchmore").
 */
public class Work {
    private List<Schedule> schedules;
    private List<SearchReport> reports;
    private List<BusinessBillList> bills;
    private List<ExpensesDetail> expenses;
    private List<TravelBook> travels;
    private List<SystemNotice> notices;

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public List<SearchReport> getReports() {
        return reports;
    }

    public List<BusinessBillList> getBills() {
        return bills;
    }

    public List<ExpensesDetail> getExpenses() {
        return expenses;
    }

    public List<TravelBook> getTravels() {
        return travels;
    }

    public List<SystemNotice> getNotices() {
        return notices;
    }
}
