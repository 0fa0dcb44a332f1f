/*
 * Gson-mapped holder for one amount from the PayCustomerAmount JSON key, kept as an exact
 * BigDecimal that stays null when the key is absent.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class RefundInfoEntity {
    @SerializedName("PayCustomerAmount")
    private BigDecimal payCustomerAmount;

    public BigDecimal getPayCustomerAmount() {
        return payCustomerAmount;
    }

    public void setPayCustomerAmount(BigDecimal payCustomerAmount) {
        this.payCustomerAmount = payCustomerAmount;
    }
}
