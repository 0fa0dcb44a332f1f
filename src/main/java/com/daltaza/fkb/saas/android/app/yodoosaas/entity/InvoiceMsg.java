/*
 * Read-only invoice record as the server returns it. It is Serializable together with
 * InvoiceProductDetail, so the whole object, goods lines included, can go through Java
 * serialization.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An invoice of the invoice folder ("/invoice/queryInvoiceDetaiByid"). validState 1 checked valid.
 */
public class InvoiceMsg implements Serializable {
    private int id;
    private String invoiceCode;
    private String invoiceNo;
    private String vCode;
    // numeric text
    private String invoiceCategory;
    /**
     * Boxed Doubles stay null when the server omits a value. Unboxing such a null to double throws
     * a NullPointerException, so check before doing arithmetic.
     */
    private Double invoiceSummaryAmount;
    private Double invoiceAmount;
    private Double taxAmount;
    /**
     * Tax rate and date stay as text and are not parsed here.
     */
    private String taxRate;
    private String invoiceDate;
    private String buyerName;
    private String buyerTaxCode;
    private String buyerAddressPhone;
    private String buyerAccountBank;
    private String salerName;
    private String salerTaxCode;
    private String salerAddressPhone;
    private String salerAccountBank;
    // picture or PDF of the invoice
    private String attachement;
    /**
     * An int that defaults to 0 when absent, so a missing value is never taken as the valid state
     * 1.
     */
    private int validState;
    /**
     * Left null when the server sends no goods lines, so iterate only after a null check.
     */
    private List<InvoiceProductDetail> invoiceProductDtos;

    public int getId() {
        return id;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getvCode() {
        return vCode;
    }

    public String getInvoiceCategory() {
        return invoiceCategory;
    }

    public Double getInvoiceSummaryAmount() {
        return invoiceSummaryAmount;
    }

    public Double getInvoiceAmount() {
        return invoiceAmount;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public String getBuyerTaxCode() {
        return buyerTaxCode;
    }

    public String getBuyerAddressPhone() {
        return buyerAddressPhone;
    }

    public String getBuyerAccountBank() {
        return buyerAccountBank;
    }

    public String getSalerName() {
        return salerName;
    }

    public String getSalerTaxCode() {
        return salerTaxCode;
    }

    public String getSalerAddressPhone() {
        return salerAddressPhone;
    }

    public String getSalerAccountBank() {
        return salerAccountBank;
    }

    public String getAttachement() {
        return attachement;
    }

    public int getValidState() {
        return validState;
    }

    public List<InvoiceProductDetail> getInvoiceProductDtos() {
        return invoiceProductDtos;
    }
}
