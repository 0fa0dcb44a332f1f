/*
 * Reuses the travel expense claim creation screen for ride orders. After the parent's initData, it
 * marks each expense list received under "didiOrder" with the DD vendor code and passes the list
 * to showApplyUsers; when the list is null, the marking is skipped but null is still passed on.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;

import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;

import java.util.ArrayList;

/**
 * 滴滴摊销
 */

public class DiDiTravelReimburseActivity extends TravelExpensesClaimBillCreateActivity {
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        ArrayList<ExpensesList> expensesLists = getBundle().getParcelableArrayList("didiOrder");
        if (expensesLists != null)
            for (ExpensesList expense : expensesLists) {
                expense.setDitchType(InvoiceMapper.TravelVendor.DD.getCode());
            }
        showApplyUsers(expensesLists);
    }
}
