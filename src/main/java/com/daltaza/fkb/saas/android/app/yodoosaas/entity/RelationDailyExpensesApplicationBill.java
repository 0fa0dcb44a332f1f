/*
 * Adds nothing to RelationApplicationBill; only its type differs from the parent.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

public class RelationDailyExpensesApplicationBill extends RelationApplicationBill {
}
