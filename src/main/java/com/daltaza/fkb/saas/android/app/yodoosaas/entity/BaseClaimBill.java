package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A claim bill: cash advance, daily expense claim or travel expense claim.
 */
public class BaseClaimBill extends BaseBill {
}
