package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A cash advance of a bill; tempAmount is the part still to be written off.
 */
public class CashAdvance extends AdvanceInfo {
    private double tempAmount;

    public double getTempAmount() {
        return tempAmount;
    }
}
