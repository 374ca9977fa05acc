// Stand-in for the crash-reporting service's kit, which no package registry here serves. It only
// logs what the app hands it; nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String tag = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
        Log.d(tag, "user: " + identifier);
    }

    public static void setString(String key, String value) {
        Log.d(tag, key + ": " + value);
    }
}
