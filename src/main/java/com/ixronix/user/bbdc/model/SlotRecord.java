package com.ixronix.user.bbdc.model;

import java.io.Serializable;

/**
 * Model class for slots related to Allocations and Bookings
 */

public class SlotRecord implements Serializable {

    public String courseName, expiryDate, graduateDate, terminateDate, courseType;
    public long accountId;
    public boolean isAvailable;
}
