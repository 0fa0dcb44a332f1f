package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/** A submitted travel expense claim: the same parts as a daily one. */
public class SubmitedTravelExpensesClaimBillDetail extends SubmitedDailyExpensesClaimBillDetail {
}
