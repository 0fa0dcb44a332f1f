/*
 * Holds one leave type's name, its remaining and rest balances in both days and hours, and a flag
 * named exceedSubmit. All are private fields with plain accessors and no logic.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * 用户剩余假
 */
public class LeaveType {

    //剩余时长天
    private double residueDays;
    //休息天数
    private double restDays;
    //剩余时长小时
    private double residueHours;
    //休息小时数
    private double restHours;

    //假期名称
    private String typeName;
    /**
     * Read through isExceedSubmit; false until set.
     */
    private boolean exceedSubmit;

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public double getRestHours() {
        return restHours;
    }

    public void setRestHours(double restHours) {
        this.restHours = restHours;
    }

    public double getResidueHours() {
        return residueHours;
    }

    public void setResidueHours(double residueHours) {
        this.residueHours = residueHours;
    }

    public double getRestDays() {
        return restDays;
    }

    public void setRestDays(double restDays) {
        this.restDays = restDays;
    }

    /**
     * Days and hours are independent doubles, and nothing here keeps them in step, so the caller
     * must set both.
     */
    public double getResidueDays() {
        return residueDays;
    }

    public void setResidueDays(double residueDays) {
        this.residueDays = residueDays;
    }

    public boolean isExceedSubmit() {
        return exceedSubmit;
    }

    public void setExceedSubmit(boolean exceedSubmit) {
        this.exceedSubmit = exceedSubmit;
    }
}
