package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * An expense project of a budget line; the choosers list it by its name.
 */
public class ExpenseProject {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }


    @Override
    public String toString() {
        return name;
    }
}
