/*
 * Groups CitySortModel entries under one pellHead. setList keeps the given List reference, so
 * getList returns that same list and later changes to it show through.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

/**
 * Cities under one spell head.
 */
public class CityList {
    private String pellHead;
    private List<CitySortModel> list;

    public void setPellHead(String pellHead) {
        this.pellHead = pellHead;
    }

    public List<CitySortModel> getList() {
        return list;
    }

    public void setList(List<CitySortModel> list) {
        this.list = list;
    }
}
