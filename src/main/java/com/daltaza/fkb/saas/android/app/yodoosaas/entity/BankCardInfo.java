package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * A bank card of the user; ifDefaultAccountNo is 1 for the default card.
 */
public class BankCardInfo implements Serializable {
    private int id;
    private String bankName;
    private String bankNo;
    private int ifDefaultAccountNo;

    public int getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public int getIfDefaultAccountNo() {
        return ifDefaultAccountNo;
    }

    public void setIfDefaultAccountNo(int ifDefaultAccountNo) {
        this.ifDefaultAccountNo = ifDefaultAccountNo;
    }
}
