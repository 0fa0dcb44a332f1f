/*
 * Carries the dictionary data as Gson parses it and as OrmLite stores it. Only _id and version are
 * columns of the StaticData table. The list fields have no @DatabaseField, so storing a StaticData
 * object saves just the version. Each list is saved through its own item class, a @DatabaseTable
 * subclass of Item with a table of its own. The setters let a loader put the lists read back from
 * those tables onto one object.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * The server's static data: one version number and the lists of dictionary items. The version
 * is stored as one row and each list in a table of its own (see StaticDataCache).
 */
@DatabaseTable
public class StaticData {
    /**
     * Generated on each insert, so nothing here keeps the table to one row.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private int version;
    /**
     * Gson leaves a list null when its key is missing from the JSON, so callers must check for
     * null before iterating.
     */
    private List<AirlineBean> airline;
    private List<CarbrandBean> carbrand;
    private List<CarRentPriceBean> carRentPrice;
    private List<CarTypeBean> carType;
    @SerializedName("class")
    private List<ClassBean> classX;
    private List<CurrencyBean> currency;
    private List<EmployeeScaleBean> employeeScale;
    private List<EnterpriseTypeBean> enterpriseType;
    private List<GradeBean> grade;
    private List<HotelHomeBean> hotelHome;
    private List<HotelStarBean> hotelStar;
    private List<LocalTravelBean> localTravel;
    private List<OutTravelBean> outTravel;
    private List<PaymentTypeBean> paymentType;
    private List<PhysicalExaminationBean> physicalExamination;
    private List<StandardBean> standard;
    private List<TradeBean> trade;
    private List<UnitBean> unit;
    private List<VehicleShiftBean> vehicleShift;

    public int getVersion() {
        return version;
    }

    public List<AirlineBean> getAirline() {
        return airline;
    }

    /**
     * Replaces the reference and does not copy, so the list passed in becomes this object's list.
     */
    public void setAirline(List<AirlineBean> airline) {
        this.airline = airline;
    }

    public List<CarbrandBean> getCarbrand() {
        return carbrand;
    }

    public void setCarbrand(List<CarbrandBean> carbrand) {
        this.carbrand = carbrand;
    }

    public List<CarRentPriceBean> getCarRentPrice() {
        return carRentPrice;
    }

    public void setCarRentPrice(List<CarRentPriceBean> carRentPrice) {
        this.carRentPrice = carRentPrice;
    }

    public List<CarTypeBean> getCarType() {
        return carType;
    }

    public void setCarType(List<CarTypeBean> carType) {
        this.carType = carType;
    }

    public List<ClassBean> getClassX() {
        return classX;
    }

    public void setClassX(List<ClassBean> classX) {
        this.classX = classX;
    }

    public List<CurrencyBean> getCurrency() {
        return currency;
    }

    public void setCurrency(List<CurrencyBean> currency) {
        this.currency = currency;
    }

    public List<EmployeeScaleBean> getEmployeeScale() {
        return employeeScale;
    }

    public void setEmployeeScale(List<EmployeeScaleBean> employeeScale) {
        this.employeeScale = employeeScale;
    }

    public List<EnterpriseTypeBean> getEnterpriseType() {
        return enterpriseType;
    }

    public void setEnterpriseType(List<EnterpriseTypeBean> enterpriseType) {
        this.enterpriseType = enterpriseType;
    }

    public List<GradeBean> getGrade() {
        return grade;
    }

    public void setGrade(List<GradeBean> grade) {
        this.grade = grade;
    }

    public List<HotelHomeBean> getHotelHome() {
        return hotelHome;
    }

    public void setHotelHome(List<HotelHomeBean> hotelHome) {
        this.hotelHome = hotelHome;
    }

    public List<HotelStarBean> getHotelStar() {
        return hotelStar;
    }

    public void setHotelStar(List<HotelStarBean> hotelStar) {
        this.hotelStar = hotelStar;
    }

    public List<LocalTravelBean> getLocalTravel() {
        return localTravel;
    }

    public void setLocalTravel(List<LocalTravelBean> localTravel) {
        this.localTravel = localTravel;
    }

    public List<OutTravelBean> getOutTravel() {
        return outTravel;
    }

    public void setOutTravel(List<OutTravelBean> outTravel) {
        this.outTravel = outTravel;
    }

    public List<PaymentTypeBean> getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(List<PaymentTypeBean> paymentType) {
        this.paymentType = paymentType;
    }

    public List<PhysicalExaminationBean> getPhysicalExamination() {
        return physicalExamination;
    }

    public void setPhysicalExamination(List<PhysicalExaminationBean> physicalExamination) {
        this.physicalExamination = physicalExamination;
    }

    public List<StandardBean> getStandard() {
        return standard;
    }

    public void setStandard(List<StandardBean> standard) {
        this.standard = standard;
    }

    public List<TradeBean> getTrade() {
        return trade;
    }

    public void setTrade(List<TradeBean> trade) {
        this.trade = trade;
    }

    public List<UnitBean> getUnit() {
        return unit;
    }

    public void setUnit(List<UnitBean> unit) {
        this.unit = unit;
    }

    public List<VehicleShiftBean> getVehicleShift() {
        return vehicleShift;
    }

    public void setVehicleShift(List<VehicleShiftBean> vehicleShift) {
        this.vehicleShift = vehicleShift;
    }

    /**
     * A dictionary item: the server's id and its name, which the choosers list. _id is the
     * local row key, so items with the same server id can be stored.
     */
    public static class Item {
        /**
         * Each subclass table numbers its own rows, so _id values repeat across tables.
         */
        @DatabaseField(generatedId = true)
        private int _id;
        @DatabaseField
        private int id;
        @DatabaseField
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns name, so any list widget that shows items by toString shows the name; a null
         * name yields null.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /** A means of transport, with the address of its icon. */
    public static class TravelBean extends Item {
        @DatabaseField
        private String log;

        public String getLog() {
            return log;
        }
    }

    /**
     * OrmLite includes fields inherited from superclasses, so this table has _id, id and name from
     * Item plus log from TravelBean.
     */
    @DatabaseTable
    public static class LocalTravelBean extends TravelBean {
    }

    /**
     * Has the same columns as LocalTravelBean but a separate table, so the two lists stay apart.
     */
    @DatabaseTable
    public static class OutTravelBean extends TravelBean {
    }

    /** A payment type, known to bills by its code. */
    @DatabaseTable
    public static class PaymentTypeBean extends Item {
        @DatabaseField
        private String encode;

        public String getEncode() {
            return encode;
        }
    }

    /**
     * Adds code and logo columns to the inherited _id, id and name.
     */
    @DatabaseTable
    public static class CurrencyBean extends Item {
        @DatabaseField
        private String code;
        @DatabaseField
        private String logo;

        public String getCode() {
            return code;
        }

        public String getLogo() {
            return logo;
        }
    }

    /**
     * Adds no columns; the subclass exists so this list gets its own table and Gson a distinct
     * element type.
     */
    @DatabaseTable
    public static class PhysicalExaminationBean extends Item {
    }

    @DatabaseTable
    public static class AirlineBean extends Item {
    }

    @DatabaseTable
    public static class CarbrandBean extends Item {
    }

    @DatabaseTable
    public static class CarRentPriceBean extends Item {
    }

    @DatabaseTable
    public static class CarTypeBean extends Item {
    }

    @DatabaseTable
    public static class ClassBean extends Item {
    }

    @DatabaseTable
    public static class EmployeeScaleBean extends Item {
    }

    @DatabaseTable
    public static class EnterpriseTypeBean extends Item {
    }

    @DatabaseTable
    public static class GradeBean extends Item {
    }

    @DatabaseTable
    public static class HotelHomeBean extends Item {
    }

    @DatabaseTable
    public static class HotelStarBean extends Item {
    }

    @DatabaseTable
    public static class StandardBean extends Item {
    }

    @DatabaseTable
    public static class TradeBean extends Item {
    }

    @DatabaseTable
    public static class UnitBean extends Item {
    }

    @DatabaseTable
    public static class VehicleShiftBean extends Item {
    }
}
