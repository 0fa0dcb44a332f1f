/*
 * Gson-mapped wrapper that pairs one PassengerBasic object with a list of SequenceInfoEntity
 * items, filled from the PassengerBasic and SequenceInfo JSON keys.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PassengerInfoEntity {
    @SerializedName("PassengerBasic")
    private PassengerBasic passengerBasic;
    /**
     * An absent key leaves the list null, so callers must check it before iterating.
     */
    @SerializedName("SequenceInfo")
    private List<SequenceInfoEntity> sequenceInfo;

    public PassengerBasic getPassengerBasic() {
        return passengerBasic;
    }

    public void setPassengerBasic(PassengerBasic passengerBasic) {
        this.passengerBasic = passengerBasic;
    }

    public List<SequenceInfoEntity> getSequenceInfo() {
        return sequenceInfo;
    }

    public void setSequenceInfo(List<SequenceInfoEntity> sequenceInfo) {
        this.sequenceInfo = sequenceInfo;
    }


}
