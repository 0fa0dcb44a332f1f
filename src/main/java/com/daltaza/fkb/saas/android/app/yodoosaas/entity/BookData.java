/*
 * Groups expense records under one name and code with a group amount. That amount is a stored
 * value, not summed here from books, and the class has no setters.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The expense records of a claim in one group.
 */
public class BookData implements Serializable {
    private String name;
    private String code;
    private double amount;
    private List<Book> books;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public double getAmount() {
        return amount;
    }

    public List<Book> getBooks() {
        return books;
    }
}
