package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

/**
 * A department of the organisation with its users.
 */
public class Department {
    private String name;
    private List<User> users;

    public String getName() {
        return name;
    }

    public List<User> getUsers() {
        return users;
    }
}
