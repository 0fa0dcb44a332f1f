/*
 * Gson-mapped room booking details: each field is filled from the JSON key in its SerializedName
 * annotation. Money values are kept in BigDecimal fields and the dates are kept as strings.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class RoomInfoEntity {
    //房间号
    @SerializedName("Room")
    private int room;
    //预订入住时间
    @SerializedName("ETD")
    private String eTD;
    //预订离店时间
    @SerializedName("ETA")
    private String eTA;
    //原始价格
    @SerializedName("Price")
    private BigDecimal price;
    //币种
    @SerializedName("Currency")
    private String currency;
    //兑换率
    @SerializedName("Exchange")
    private BigDecimal exchange;
    //是否含早餐 0无早 >0含早
    @SerializedName("Breakfast")
    private int breakfast;
    //加早餐份数
    @SerializedName("AddBreakfast")
    private int addBreakfast;
    //加早餐的单价
    @SerializedName("AddBreakfastPrice")
    private BigDecimal addBreakfastPrice;

    public int getRoom() {
        return room;
    }

    public void setRoom(int room) {
        this.room = room;
    }

    /**
     * Accessor names follow the field as geteTD and seteTD. Gson reads the annotation key rather
     * than these names, so renaming the methods does not affect parsing.
     */
    public String geteTD() {
        return eTD;
    }

    public void seteTD(String eTD) {
        this.eTD = eTD;
    }

    public String geteTA() {
        return eTA;
    }

    public void seteTA(String eTA) {
        this.eTA = eTA;
    }

    /**
     * Price, exchange and addBreakfastPrice start as null, not zero, so arithmetic on them needs a
     * null check first.
     */
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getExchange() {
        return exchange;
    }

    public void setExchange(BigDecimal exchange) {
        this.exchange = exchange;
    }

    public int getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(int breakfast) {
        this.breakfast = breakfast;
    }

    public int getAddBreakfast() {
        return addBreakfast;
    }

    /**
     * The extra breakfast count and its unit price are separate fields with no total computed
     * here. A caller must multiply them, for example 2 portions at 30 gives 60.
     */
    public void setAddBreakfast(int addBreakfast) {
        this.addBreakfast = addBreakfast;
    }

    public BigDecimal getAddBreakfastPrice() {
        return addBreakfastPrice;
    }

    public void setAddBreakfastPrice(BigDecimal addBreakfastPrice) {
        this.addBreakfastPrice = addBreakfastPrice;
    }
}
