package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A budget line of a saved application bill.
 */
public class CostBudget extends Budget {
}
