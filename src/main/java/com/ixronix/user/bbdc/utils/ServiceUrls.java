/*
 * Holds view keys and web service endpoint URLs, each endpoint formed by appending a path to a
 * base URL that the mobileservice.url system property can override.
 */
package com.ixronix.user.bbdc.utils;

/**
 * Class to store keys and urls for web api and other needs
 */

public class ServiceUrls {

    public static String baseUrl = System.getProperty("mobileservice.url", "https://203.0.113.10/MobileService/MobileService.svc/");

    public static String fourWheelViewKey = "FourWheelView"; //key for view
    public static String twoWheelViewKey = "TwoWheelView";
    public static String bookingsViewKey = "BookingsView";
    public static String allocationsViewKey = "AllocationsView";
    public static String cancellationViewKey = "CancellationView";
    public static String profileViewKey = "ProfileView";

    /**
     * These are concatenated once at class initialization, so reassigning baseUrl later leaves
     * them unchanged; the base must end with a slash.
     */
    public static String loginUrl = baseUrl + "login";
    public static String traineeProfileUrl = baseUrl + "TraineeProfile";
    public static String allocationDetailsUrl = baseUrl + "AllocationDetails";
    public static String printSlipUrl = baseUrl + "PrintSlip";
}
