/*
 * Holds a whole train order as JSON maps it. The basic info, ticket list, passenger list, payment
 * list and corporate order info each come from their own capitalised key. Callers reach a ticket
 * by going through getTicketInfoList, and the order's identity and amount through getBasicInfo.
 * Any part missing from the JSON is left null.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A Ctrip train order. */
public class TrainOrderInfoEntity {
    @SerializedName("BasicInfo")
    private TrainBasicInfo basicInfo;
    @SerializedName("TicketInfoList")
    private List<TicketInfo> ticketInfoList;
    @SerializedName("PassengerInfoList")
    private List<PassengerInfo> passengerInfoList;
    @SerializedName("PaymentInfoList")
    private List<PaymentInfo> paymentInfoList;
    /**
     * The corporate part is a nested static class, so it can be built and mapped without an
     * enclosing TrainOrderInfoEntity instance.
     */
    @SerializedName("CorpOrderInfo")
    private CorpOrderInfo corpOrderInfo;

    public TrainBasicInfo getBasicInfo() {
        return basicInfo;
    }

    public List<TicketInfo> getTicketInfoList() {
        return ticketInfoList;
    }

    public List<PassengerInfo> getPassengerInfoList() {
        return passengerInfoList;
    }

    public List<PaymentInfo> getPaymentInfoList() {
        return paymentInfoList;
    }

    public CorpOrderInfo getCorpOrderInfo() {
        return corpOrderInfo;
    }

    /**
     * This maps only "JourneyID" from the corporate order object. Other keys there are ignored.
     */
    public static class CorpOrderInfo {
        @SerializedName("JourneyID")
        private String journeyID;

        public String getJourneyID() {
            return journeyID;
        }
    }
}
