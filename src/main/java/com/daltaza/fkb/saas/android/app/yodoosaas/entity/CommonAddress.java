/*
 * Gathers a company name, detailed address, province-and-city text and a code through setters
 * alone; every field stays null until its setter runs.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * An address added on AddCommonAddressActivity, handed back as its result.
 */
public class CommonAddress implements Serializable {
    private String companyName;
    private String detailAddress;
    private String provincialCity;
    /**
     * Set apart from provincialCity; nothing here keeps the two in step.
     */
    private String code;

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public void setProvincialCity(String provincialCity) {
        this.provincialCity = provincialCity;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
