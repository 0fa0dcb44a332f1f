/*
 * Holds the full detail of one expense record. It starts with common fields for type, amount,
 * currency, standard, tax, invoice, files and dates, followed by prefixed groups, each relevant to
 * one category. The class has getters and no setters. Only id carries @DatabaseField, and ORMLite
 * maps annotated fields only, so a stored row keeps just the id. Java serialization walks the
 * whole object graph, so InvoiceMsg and PostFile must be Serializable too, or writing this object
 * throws NotSerializableException.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * The detail of an expense record: the common fields, then those of each expense category
 * (their prefix names the category, e.g. ht for hotels).
 */
@DatabaseTable
public class ExpensesDetail implements Serializable {
    /**
     * The ORMLite primary key and the one column this class maps.
     */
    @DatabaseField(id = true)
    private int id;
    private int status;
    private int tempType;
    private String tempName;
    private String costType;
    private int ditchType;
    private int ticketId;
    private int tbType;
    private String orderId;
    /**
     * amount sits beside two currency fields, an int id and a text code, which are stored
     * independently, so nothing here keeps them consistent.
     */
    private double amount;
    private int currency;
    private String currencyCode;
    /**
     * ifBeyondStandard is stored as given, not derived here by comparing amount with
     * standardAmount.
     */
    private double standardAmount;
    private String standardUnit;
    private boolean ifBeyondStandard;
    private boolean ifVatInvoice;
    /**
     * The tax rate is text while its amount is a double; taxRateAmount is not computed here from
     * amount and taxRate.
     */
    private String taxRate;
    private double taxRateAmount;
    private String invoiceNumber;
    /**
     * dealDate and updateOn are longs, as are the later date fields apart from hlLeaseDeadLine;
     * the class fixes no unit or zone for them.
     */
    private long dealDate;
    private InvoiceMsg invoiceDto;
    /**
     * Null until filled; getFiles hands out the stored list itself.
     */
    private List<PostFile> files;
    private String remark;
    private long updateOn;
    /**
     * Nothing here checks that abortDate is not before startDate.
     */
    private long startDate;
    private long abortDate;
    /**
     * tp fields: start and destination are address ids as text, and the transport type is an int
     * code.
     */
    private String tpStartAddressId;
    private String tpDestinationAddressId;
    private int tpTransportType;
    /**
     * ht fields give the city by code, check-in and check-out times, and a day count. The count is
     * a double, so 1.5 days fits, and it is stored rather than derived from the two times.
     */
    private String htBusinessAddressCode;
    private long htCheckInTime;
    private long htCheckOutTime;
    private boolean htEmployee;
    private double htDays;
    private String htHotelName;
    /**
     * mb fields: a phone number and an owner as text, with months as a double.
     */
    private String mbMobile;
    private String mbOwner;
    private double mbMonths;
    /**
     * be fields: a date, a head count as an int and the joined persons as one String, so the count
     * and the names are not checked against each other.
     */
    private long beDate;
    private int bePersons;
    private String beJoinPersons;
    /**
     * ts has a single field, a month count held as a double.
     */
    private double tsMonths;
    /**
     * The tc prefix is shared by two groups: these three tcConstruction fields and the four
     * tcTrain fields further down.
     */
    private int tcConstructionUserCount;
    private long tcConstructionDate;
    private String tcConstructionParticipant;
    /**
     * sf fields are two text values; the wm pair after them keeps a count as an int and money as a
     * double.
     */
    private String sfServiceProvidingMan;
    private String sfServiceInCompany;
    private int wmMealSubsidyNumber;
    private double wmMealSubsidyMoney;
    /**
     * carNo and carBrand are text and carUsedYear is an int; unlike the other groups, these names
     * carry no short prefix.
     */
    private String carNo;
    private String carBrand;
    private int carUsedYear;
    /**
     * ci fields: a date as a long, and a type and a company as text.
     */
    private long ciInsuranceDate;
    private String ciInsuranceType;
    private String ciInsuranceCompany;
    /**
     * One String holds either a department or a user.
     */
    private String cuDepOrUser;
    private long csServiceEndDate;
    private String csServiceCompany;
    /**
     * hl fields: the start date is a long but hlLeaseDeadLine is text, so the two cannot be
     * compared without parsing.
     */
    private String hlTenant;
    private String hlLeasePerson;
    private long hlStartLeaseDate;
    private String hlLeaseDeadLine;
    private String hlHouseAddressId;
    /**
     * The second tc group; tcJoinPersons is one String, like beJoinPersons.
     */
    private String tcTrainName;
    private String tcTrainCompany;
    private String tcTrainAddressId;
    private String tcJoinPersons;
    /**
     * cl fields refer to a city by code, as htBusinessAddressCode and the bs fields do.
     */
    private String clUsername;
    private String clCityCode;
    private String clLeaseCarCompany;
    /**
     * cg fields: start and destination address ids as text, and the distance in km as a double.
     */
    private String cgStartAddressId;
    private String cgDestinationAddressId;
    private double cgDriveKM;
    /**
     * ch fields: a date as a long, the check type as an int code, and the user and company as
     * text.
     */
    private long chCheckDate;
    private String chCheckUser;
    private int chCheckType;
    private String chCompany;
    /**
     * gc and gcr are distinct prefixes: gc keeps a buy date, gift name and count, and gcr keeps a
     * recharge date, card number and user.
     */
    private long gcBuyDate;
    private String gcGiftName;
    private int gcGiftNumber;
    private long gcrRechargeDate;
    private String gcrCardNo;
    private String gcrCardUser;
    private String bsStartCityCode;
    private String bsBusinessCityCode;
    /**
     * os fields: a date, an office name and a count as an int.
     */
    private long osDate;
    private String osOfficeName;
    private int osNumber;
    /**
     * mc fields: a meeting name, an address id, and one String for the joined persons or
     * departments.
     */
    private String mcMeetingName;
    private String mcMeetingAddressId;
    private String mcJoinPersonOrDeps;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getTempType() {
        return tempType;
    }

    public String getTempName() {
        return tempName;
    }

    public String getCostType() {
        return costType;
    }

    public int getDitchType() {
        return ditchType;
    }

    public int getTicketId() {
        return ticketId;
    }

    public int getTbType() {
        return tbType;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getAmount() {
        return amount;
    }

    public int getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public double getStandardAmount() {
        return standardAmount;
    }

    public String getStandardUnit() {
        return standardUnit;
    }

    public boolean isIfBeyondStandard() {
        return ifBeyondStandard;
    }

    public boolean isIfVatInvoice() {
        return ifVatInvoice;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public double getTaxRateAmount() {
        return taxRateAmount;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public long getDealDate() {
        return dealDate;
    }

    public InvoiceMsg getInvoiceDto() {
        return invoiceDto;
    }

    public List<PostFile> getFiles() {
        return files;
    }

    public String getRemark() {
        return remark;
    }

    public long getUpdateOn() {
        return updateOn;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getAbortDate() {
        return abortDate;
    }

    public String getTpStartAddressId() {
        return tpStartAddressId;
    }

    public String getTpDestinationAddressId() {
        return tpDestinationAddressId;
    }

    public int getTpTransportType() {
        return tpTransportType;
    }

    public String getHtBusinessAddressCode() {
        return htBusinessAddressCode;
    }

    public long getHtCheckInTime() {
        return htCheckInTime;
    }

    public long getHtCheckOutTime() {
        return htCheckOutTime;
    }

    public boolean isHtEmployee() {
        return htEmployee;
    }

    public double getHtDays() {
        return htDays;
    }

    public String getHtHotelName() {
        return htHotelName;
    }

    public String getMbMobile() {
        return mbMobile;
    }

    public String getMbOwner() {
        return mbOwner;
    }

    public double getMbMonths() {
        return mbMonths;
    }

    public long getBeDate() {
        return beDate;
    }

    public int getBePersons() {
        return bePersons;
    }

    public String getBeJoinPersons() {
        return beJoinPersons;
    }

    public double getTsMonths() {
        return tsMonths;
    }

    public int getTcConstructionUserCount() {
        return tcConstructionUserCount;
    }

    public long getTcConstructionDate() {
        return tcConstructionDate;
    }

    public String getTcConstructionParticipant() {
        return tcConstructionParticipant;
    }

    public String getSfServiceProvidingMan() {
        return sfServiceProvidingMan;
    }

    public String getSfServiceInCompany() {
        return sfServiceInCompany;
    }

    public int getWmMealSubsidyNumber() {
        return wmMealSubsidyNumber;
    }

    public double getWmMealSubsidyMoney() {
        return wmMealSubsidyMoney;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public int getCarUsedYear() {
        return carUsedYear;
    }

    public long getCiInsuranceDate() {
        return ciInsuranceDate;
    }

    public String getCiInsuranceType() {
        return ciInsuranceType;
    }

    public String getCiInsuranceCompany() {
        return ciInsuranceCompany;
    }

    public String getCuDepOrUser() {
        return cuDepOrUser;
    }

    public long getCsServiceEndDate() {
        return csServiceEndDate;
    }

    public String getCsServiceCompany() {
        return csServiceCompany;
    }

    public String getHlTenant() {
        return hlTenant;
    }

    public String getHlLeasePerson() {
        return hlLeasePerson;
    }

    public long getHlStartLeaseDate() {
        return hlStartLeaseDate;
    }

    public String getHlLeaseDeadLine() {
        return hlLeaseDeadLine;
    }

    public String getHlHouseAddressId() {
        return hlHouseAddressId;
    }

    public String getTcTrainName() {
        return tcTrainName;
    }

    public String getTcTrainCompany() {
        return tcTrainCompany;
    }

    public String getTcTrainAddressId() {
        return tcTrainAddressId;
    }

    public String getTcJoinPersons() {
        return tcJoinPersons;
    }

    public String getClUsername() {
        return clUsername;
    }

    public String getClCityCode() {
        return clCityCode;
    }

    public String getClLeaseCarCompany() {
        return clLeaseCarCompany;
    }

    public String getCgStartAddressId() {
        return cgStartAddressId;
    }

    public String getCgDestinationAddressId() {
        return cgDestinationAddressId;
    }

    public double getCgDriveKM() {
        return cgDriveKM;
    }

    public long getChCheckDate() {
        return chCheckDate;
    }

    public String getChCheckUser() {
        return chCheckUser;
    }

    public int getChCheckType() {
        return chCheckType;
    }

    public String getChCompany() {
        return chCompany;
    }

    public long getGcBuyDate() {
        return gcBuyDate;
    }

    public String getGcGiftName() {
        return gcGiftName;
    }

    public int getGcGiftNumber() {
        return gcGiftNumber;
    }

    public long getGcrRechargeDate() {
        return gcrRechargeDate;
    }

    public String getGcrCardNo() {
        return gcrCardNo;
    }

    public String getGcrCardUser() {
        return gcrCardUser;
    }

    public String getBsStartCityCode() {
        return bsStartCityCode;
    }

    public String getBsBusinessCityCode() {
        return bsBusinessCityCode;
    }

    public long getOsDate() {
        return osDate;
    }

    public String getOsOfficeName() {
        return osOfficeName;
    }

    public int getOsNumber() {
        return osNumber;
    }

    public String getMcMeetingName() {
        return mcMeetingName;
    }

    public String getMcMeetingAddressId() {
        return mcMeetingAddressId;
    }

    public String getMcJoinPersonOrDeps() {
        return mcJoinPersonOrDeps;
    }
}
