package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Common part of a Ctrip order mapped for display and reimbursement (see TravelUtils.toFlightOrder,
 * toHotelOrder, toTrainOrder). type: 1 flight, 2 hotel, 3 train.
 */
public class BaseTravelOrder implements Serializable {
    public int type;
    public boolean isReimbursement;
    public String orderID;
    public String orderStatus;
    public String paymentMethod;
    public String orderTime;
    public String tel;
    public BigDecimal amount;
    public String journeyNo;
    public String currencyCode;
    public String currency;
    public String publicOrPrivate;
    public BigDecimal price;
    /** Checked in the order list for reimbursement. */
    private boolean ifflag;

    public boolean isIfflag() {
        return ifflag;
    }

    public void setIfflag(boolean ifflag) {
        this.ifflag = ifflag;
    }
}
