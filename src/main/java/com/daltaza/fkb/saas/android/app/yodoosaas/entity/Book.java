/*
 * Carries one expense record of a claim as read-only values: ids and type codes as ints, the
 * category name, code and standard as text, the amount as a double and the creation time as a
 * long. It is Serializable, which BookData relies on since it holds a List of these.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * An expense record of a submitted claim.
 */
public class Book implements Serializable {
    private int bookId;
    private int tempType;
    private String bookTypeName;
    private String code;
    private double amount;
    private long createTime;
    private int ditchType;
    private String standard;

    public int getBookId() {
        return bookId;
    }

    public int getTempType() {
        return tempType;
    }

    public String getBookTypeName() {
        return bookTypeName;
    }

    public String getCode() {
        return code;
    }

    public double getAmount() {
        return amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDitchType() {
        return ditchType;
    }

    public String getStandard() {
        return standard;
    }
}
