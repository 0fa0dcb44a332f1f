package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * A project of a department; the choosers list it by its name.
 */
public class DepartmentProject {
    private int id;
    private String projectName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }


    @Override
    public String toString() {
        return projectName;
    }
}
