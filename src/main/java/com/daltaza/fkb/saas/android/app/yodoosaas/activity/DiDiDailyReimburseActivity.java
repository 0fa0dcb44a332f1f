/*
 * Daily claim screen prefilled from a "didiOrder" parcelable list; each order's ditch type is set
 * to the DD vendor code before the orders become the selected expenses.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;

import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;

import java.util.ArrayList;

/**
 * 嘀嘀快车消费单日常报销
 *
 */
public class DiDiDailyReimburseActivity extends DailyExpensesClaimBillCreateActivity {

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        ArrayList<ExpensesList> didiOrder = getArgs().getParcelableArrayList("didiOrder");
        if (didiOrder != null) {
            for (ExpensesList expense : didiOrder) {
                expense.setDitchType(InvoiceMapper.TravelVendor.DD.getCode());
            }
        }
        // Runs after super.initData, so it replaces any expenses loaded there; a null list clears
        // them.
        setExpenses(didiOrder);

    }
}
