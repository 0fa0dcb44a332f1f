package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class SubmitedTravelExpensesClaimBillDetail extends BaseSubmitedBill {
    private List<BookData> bookDatas;
    private List<AdvancesAmountData> advancesAmountDatas;

    public List<BookData> getBookDatas() {
        return bookDatas;
    }

    public List<AdvancesAmountData> getAdvancesAmountDatas() {
        return advancesAmountDatas;
    }
}
