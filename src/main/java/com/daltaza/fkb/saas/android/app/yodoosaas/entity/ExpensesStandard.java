package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * The standard of an expense category with its bill standards by currency and city level.
 * The bill standards are stored in their own table, linked by the local id.
 */
@DatabaseTable
public class ExpensesStandard implements Serializable {
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private int tempCode;
    @DatabaseField
    private String tempName;
    @DatabaseField
    private String unitName;
    @DatabaseField
    private int ifInvoice;
    @DatabaseField
    private int orgBillProjectId;
    @DatabaseField
    private String costProject;
    private List<BillStandard> billStandards;

    public int get_id() {
        return _id;
    }

    public int getTempCode() {
        return tempCode;
    }

    public String getTempName() {
        return tempName;
    }

    public String getUnitName() {
        return unitName;
    }

    public int getIfInvoice() {
        return ifInvoice;
    }

    public int getOrgBillProjectId() {
        return orgBillProjectId;
    }

    public String getCostProject() {
        return costProject;
    }

    public List<BillStandard> getBillStandards() {
        return billStandards;
    }

    public void setBillStandards(List<BillStandard> billStandards) {
        this.billStandards = billStandards;
    }
}
