package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

public class DailyExpensesApplicationBill extends BaseApplicationBill {
    private long planDate;
    private String joinPersonnel;

    public void setPlanDate(long planDate) {
        this.planDate = planDate;
    }

    public void setJoinPersonnel(String joinPersonnel) {
        this.joinPersonnel = joinPersonnel;
    }
}
