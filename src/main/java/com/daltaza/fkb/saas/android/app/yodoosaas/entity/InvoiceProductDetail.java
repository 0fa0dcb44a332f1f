/*
 * Read-only goods line. It is Serializable because InvoiceMsg holds a list of these, and Java
 * serialization needs every element to be Serializable.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * A goods line of an invoice.
 */
public class InvoiceProductDetail implements Serializable {
    private String name;
    private String unit;
    private String quantity;
    private String price;
    /**
     * The only boxed number here. It stays null when omitted, and unboxing that null throws a
     * NullPointerException.
     */
    private Double amount;
    private String taxAmount;
    private String taxRate;

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public Double getAmount() {
        return amount;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public String getTaxRate() {
        return taxRate;
    }
}
