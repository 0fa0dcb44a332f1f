package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * A payment entry of a travel order.
 */
public class PaymentInfo implements Serializable {
    private String currency;

    public String getCurrency() {
        return currency;
    }
}
