/*
 * Carries one ride order as read-only values: id, car type, status and payment fields, start and
 * end names, distance and two prices. Money and distance are Strings, so callers must parse them
 * before comparing or adding.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * A DiDi ride order. payType "0" is enterprise payment; fkbStatus 1 is amortized.
 */
public class DiDiOrder implements Serializable {
    private String id;
    // provider: 1 taxi, 2 private car, 3 express, 4 chauffeur
    private String useCarType;
    private int fkbStatus;
    /**
     * A String, so a check for enterprise payment must compare against the text "0", not a number.
     */
    private String payType;
    private String payTime;
    private String startName;
    private String endName;
    private String normalDistance;
    /**
     * totalPrice and actualPrice are kept apart; nothing here derives one from the other.
     */
    private String totalPrice;
    private String actualPrice;

    public String getId() {
        return id;
    }

    public String getUseCarType() {
        return useCarType;
    }

    public int getFkbStatus() {
        return fkbStatus;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getStartName() {
        return startName;
    }

    public String getEndName() {
        return endName;
    }

    public String getNormalDistance() {
        return normalDistance;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getActualPrice() {
        return actualPrice;
    }
}
