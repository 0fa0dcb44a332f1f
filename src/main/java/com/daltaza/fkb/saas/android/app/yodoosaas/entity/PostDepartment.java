package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * An accounting department; the choosers list it by its full path.
 */
public class PostDepartment {
    private int id;
    private String allPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAllPath() {
        return allPath;
    }

    public void setAllPath(String allPath) {
        this.allPath = allPath;
    }


    @Override
    public String toString() {
        return allPath;
    }
}
