/*
 * Gson-mapped serializable booking entry that adds vehicle, course, session and printing details
 * to the trainee fields and slot list inherited from BaseRecord.
 */
package com.ixronix.user.bbdc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model class for booking entries
 */

public class Booking extends BaseRecord implements Serializable{

    @SerializedName("label")
    public String label;

    @SerializedName("time")
    public String time;

    @SerializedName("vehicleNo")
    public String vehicleNo;

    @SerializedName("vehicleRegNo")
    public String vehicleRegNo;

    @SerializedName("vehicleModel")
    public String vehicleModel;

    @SerializedName("colorTag")
    public String colorTag;

    @SerializedName("courseName")
    public String courseName;

    @SerializedName("warmupTime")
    public String warmupTime;

    @SerializedName("subject")
    public String subject;

    @SerializedName("tagNo")
    public String tagNo;

    /**
     * Numeric fields fall back to 0 when the JSON key is absent, as booleans fall back to false,
     * so absence is indistinguishable from an explicit zero or false.
     */
    @SerializedName("sessionNo")
    public int sessionNo;

    @SerializedName("type")
    public int type;

    @SerializedName("area")
    public String area;

    @SerializedName("row")
    public String row;

    @SerializedName("isPrinted")
    public boolean isPrinted;

    @SerializedName("accountId")
    public long accountId;

    @SerializedName("bookingId")
    public long bookingId;

    /**
     * The JSON key spells "Additionalbookings" with a lowercase b while the field uses a capital
     * B; Gson matches only the annotated key, so that spelling must stay as the service sends it.
     */
    @SerializedName("isAdditionalbookings")
    public boolean isAdditionalBookings;
}
