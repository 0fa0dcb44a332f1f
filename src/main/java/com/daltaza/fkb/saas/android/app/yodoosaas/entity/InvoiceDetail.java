/*
 * Display model for one invoice. Only setters are declared, so it is filled field by field by its
 * builder, and nothing in this class reads the values back. Amounts, tax rate and date are held as
 * ready-made text, so any number formatting has to happen before the setters are called.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

/**
 * An invoice as InvoiceMsgActivity shows it (built by InvoiceMapper.toInvoiceDetail).
 */
public class InvoiceDetail {
    private String invoiceCode;
    private String invoiceNo;
    private String vCode;
    /**
     * An int here, while InvoiceMsg keeps the category as numeric text. Filling it from there
     * needs a parse, and Integer.parseInt throws on null or non-numeric text.
     */
    private int invoiceCategory;
    /**
     * Summary, net and tax amounts are held as text; a null passed to a setter is stored as is.
     */
    private String invoiceSummaryAmount;
    private String invoiceAmount;
    private String taxAmount;
    private String taxRate;
    private String invoiceDate;
    /**
     * Buyer and seller names differ from InvoiceMsg, which uses buyerName and salerName, so a
     * field added or renamed on one side has to be matched by hand on the other.
     */
    private String buyerCompanyName;
    private String buyerCompanyTaxCode;
    private String buyerAddressPhone;
    private String buyerAccountBank;
    private String sellerCompanyName;
    private String sellerCompanyTaxCode;
    private String sellerCompanyAddressPhone;
    private String sellerAccountBank;
    private String filePath;
    /**
     * A list of ProductDetail, whose fields are all text, rather than of InvoiceProductDetail,
     * whose amount is a Double.
     */
    private List<ProductDetail> productDetailList;

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }

    public void setInvoiceCategory(int invoiceCategory) {
        this.invoiceCategory = invoiceCategory;
    }

    public void setInvoiceSummaryAmount(String invoiceSummaryAmount) {
        this.invoiceSummaryAmount = invoiceSummaryAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public void setBuyerCompanyName(String buyerCompanyName) {
        this.buyerCompanyName = buyerCompanyName;
    }

    public void setBuyerCompanyTaxCode(String buyerCompanyTaxCode) {
        this.buyerCompanyTaxCode = buyerCompanyTaxCode;
    }

    public void setBuyerAddressPhone(String buyerAddressPhone) {
        this.buyerAddressPhone = buyerAddressPhone;
    }

    public void setBuyerAccountBank(String buyerAccountBank) {
        this.buyerAccountBank = buyerAccountBank;
    }

    public void setSellerCompanyName(String sellerCompanyName) {
        this.sellerCompanyName = sellerCompanyName;
    }

    public void setSellerCompanyTaxCode(String sellerCompanyTaxCode) {
        this.sellerCompanyTaxCode = sellerCompanyTaxCode;
    }

    public void setSellerCompanyAddressPhone(String sellerCompanyAddressPhone) {
        this.sellerCompanyAddressPhone = sellerCompanyAddressPhone;
    }

    public void setSellerAccountBank(String sellerAccountBank) {
        this.sellerAccountBank = sellerAccountBank;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setProductDetailList(List<ProductDetail> productDetailList) {
        this.productDetailList = productDetailList;
    }
}
