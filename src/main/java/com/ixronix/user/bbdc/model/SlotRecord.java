package com.ixronix.user.bbdc.model;

import java.io.Serializable;

/**
 * Model class for slots related to Allocations and Bookings
 */

public class SlotRecord implements Serializable {

    public String venue, instructor, dayOfWeek, startTime, endTime;
    public long slotId;
    public boolean isAvailable;
}
