/*
 * Holds a list of TicketInfoEntity parsed by Gson.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SequenceInfoEntity {
    /**
     * Gson matches JSON keys case-sensitively, so the capitalised "TicketInfo" key needs this
     * mapping to reach the field.
     */
    @SerializedName("TicketInfo")
    private List<TicketInfoEntity> ticketInfo;

    public List<TicketInfoEntity> getTicketInfo() {
        return ticketInfo;
    }
}
