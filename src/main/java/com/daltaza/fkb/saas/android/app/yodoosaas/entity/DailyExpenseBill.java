package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * The daily expense application linked to a saved bill.
 */
public class DailyExpenseBill extends RelationBaseApplicationBill {
}
