/*
 * Write-only goods line for InvoiceDetail: it declares only setters, and all seven values are
 * text. InvoiceProductDetail holds the same kind of line with a Double amount and names without
 * the product prefix, so moving a line across means converting that amount to text.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A goods line of an InvoiceDetail.
 */
public class ProductDetail {
    private String productName;
    private String productUnit;
    /**
     * The count is text, so no arithmetic is done on it here.
     */
    private String productCount;
    private String productPrice;
    private String productAmount;
    private String productTaxAmount;
    private String productTaxRate;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductAmount(String productAmount) {
        this.productAmount = productAmount;
    }

    public void setProductTaxAmount(String productTaxAmount) {
        this.productTaxAmount = productTaxAmount;
    }

    public void setProductTaxRate(String productTaxRate) {
        this.productTaxRate = productTaxRate;
    }
}
