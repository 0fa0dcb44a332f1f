package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * The travel application linked to a saved bill.
 */
public class BusinessTripBill extends RelationBaseApplicationBill {
}
