/*
 * Two public String fields that are read and written directly, with no accessors.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * 成员信息
 */
public class MemberInfoModel {

    public String EmployeeID;
    public String Name;
}
