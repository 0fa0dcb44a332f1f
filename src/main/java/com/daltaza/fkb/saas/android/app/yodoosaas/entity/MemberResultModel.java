/*
 * Public String fields for a result code, a message and an employee id, with no accessors.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * 新增成员是否成功信息
 */
public class MemberResultModel {

    public String Code;
    public String Message;
    public String EmployeeID;
}
