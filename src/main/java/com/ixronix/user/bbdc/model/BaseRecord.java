/*
 * Gson-mapped serializable base record holding a trainee's NRIC, name, a date string, an expiry
 * flag and that trainee's slot list.
 */
package com.ixronix.user.bbdc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base model Class with common members
 */
public class BaseRecord implements Serializable {

    @SerializedName("traineeNric")
    public String traineeNric;

    @SerializedName("name")
    public String traineeName;

    @SerializedName("date")
    public String date;

    @SerializedName("isExpired")
    public boolean isExpired = false;

    /**
     * No SerializedName here, so Gson reads and writes this under the JSON key "slots".
     */
    public ArrayList<SlotRecord> slots;
}
