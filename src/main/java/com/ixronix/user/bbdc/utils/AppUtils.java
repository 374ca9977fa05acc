/*
 * Stateless static helpers for reading the device's Android ID, looking up a string resource by
 * name with a fallback, converting date strings between patterns and testing flag and blank
 * values. formatDate relies on parseDate, and both build a new SimpleDateFormat on every call.
 */
package com.ixronix.user.bbdc.utils;

import android.content.Context;
import android.provider.Settings;

import com.bbdc.android.user.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility class for app related useful functions
 */

public class AppUtils {

    public static String isoDateFormat = "yyyy-MM-dd";
    public static String displayDateFormat = "dd MMM yyyy";
    public static String displayDateFormatAlt = "dd MMM yyyy";

    public static String getAndroidId(Context context){

        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Get the generic resource string from resources
     * @param value  resource key
     * @return  resource description
     */
    public static String getStringResource(String value, Context context){

        // getIdentifier returns 0 for an unknown name, getString(0) then throws, and the catch
        // returns the Others string instead.
        try {

            String packageName = context.getPackageName();
            return context.getString(context.getResources().getIdentifier(value, "string", packageName));

        } catch (Exception e)
        {
            return  context.getString(R.string.Others);
        }
    }

    /**
     * Parses dateStr with inputFormat, then formats it with outputFormat; for example,
     * isoDateFormat to displayDateFormat turns a yyyy-MM-dd string into the form dd MMM yyyy.
     */
    public static String formatDate(String dateStr, String inputFormat,String outputFormat) {
       SimpleDateFormat outputDateFormat = new SimpleDateFormat( outputFormat);
       Date convertedDate;
       convertedDate = AppUtils.parseDate(dateStr, inputFormat);
        String currentTime="";
        try {
              // If parsing failed, convertedDate is null, format throws, and the method returns a
              // single space rather than an empty string.
              currentTime = outputDateFormat.format(convertedDate);
                    System.out.println("Current Date Time : " + currentTime);
                } catch (Exception e) {
                   return " ";
                }
                return currentTime;
            }

    public static Date parseDate(String date, String datePattern) {
        Date finalDate = null;
        SimpleDateFormat postFormater = new SimpleDateFormat(datePattern);
        try {
            // A ParseException is only printed, so callers receive null for text that does not
            // match the pattern.
            finalDate = postFormater.parse(date);
            System.out.println(finalDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalDate;
    }

    public static boolean isFlagSet(int value){

        // Only exactly 1 counts as set; 0, 2 and negative values all return false.
        return ( value == 1 );
    }

    public static boolean isBlank(String value){

        // The literal text "null" also counts as blank after trimming, so " null " returns true,
        // as do null and whitespace-only strings.
        return ( value == null || value.trim().equals("null") || value.trim().length() <= 0 );
    }
}
