/*
 * Read-only holder of one booking type's entries. It is Serializable like its nested TraveData,
 * because Java serialization of the list needs every element to be Serializable too.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The bookings of a travel application of one type.
 */
public class FormatTravelBook implements Serializable {
    private int tbType;
    private List<TraveData> traveDataLists;

    public int getTbType() {
        return tbType;
    }

    public List<TraveData> getTraveDataLists() {
        return traveDataLists;
    }

    public static class TraveData implements Serializable {
        private String id;
        private int status;
        private String startCity;
        private String toCity;
        /**
         * A long, unlike the String fields around it; no unit or format is checked here.
         */
        private long updateOn;
        /**
         * Defaults to false when absent, and its getter follows the boolean is-prefix form, giving
         * isIfBeyondStandard.
         */
        private boolean ifBeyondStandard;

        public String getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getStartCity() {
            return startCity;
        }

        public String getToCity() {
            return toCity;
        }

        public long getUpdateOn() {
            return updateOn;
        }

        public boolean isIfBeyondStandard() {
            return ifBeyondStandard;
        }
    }
}
