/*
 * Maps only the "StatusDesc" key of a ticket-info JSON object. Every other key in it is ignored.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

public class TicketInfoEntity {
    @SerializedName("StatusDesc")
    private String statusDesc;

    public String getStatusDesc() {
        return statusDesc;
    }
}
