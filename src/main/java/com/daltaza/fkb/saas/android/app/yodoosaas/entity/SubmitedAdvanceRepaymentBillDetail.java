/*
 * Holds a submitted advance-repayment bill, which is the base submitted bill plus a list of
 * AdvanceInfo entries exposed through a getter.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class SubmitedAdvanceRepaymentBillDetail extends BaseSubmitedBill {
    private List<AdvanceInfo> cashAdvances;

    public List<AdvanceInfo> getCashAdvances() {
        return cashAdvances;
    }
}
