package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

public class DailyExpensesApplicationBill extends BaseApplicationBill {
    /** Bill category (BillCateController.BillCateType), which tells the server's saveBusiness the kind. */
    private final int type = 5;
    private long planDate;
    private String joinPersonnel;

    public void setPlanDate(long planDate) {
        this.planDate = planDate;
    }

    public void setJoinPersonnel(String joinPersonnel) {
        this.joinPersonnel = joinPersonnel;
    }
}
