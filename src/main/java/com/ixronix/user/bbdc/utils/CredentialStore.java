/*
 * Persists a Credentials object as a Gson JSON string under a caller-chosen key in the app's
 * default SharedPreferences and reads it back. getCredentials reverses saveCredentials using the
 * same key. clearPreferences wipes every stored preference, so it also drops values saved under
 * other keys.
 */
package com.ixronix.user.bbdc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixronix.user.bbdc.model.Credentials;

/**
 * Class for storing and reading user credentials in preferences
 */

public final class CredentialStore {

    public static String loginKey = "loginkey";

    public  static Credentials getCredentials(Context context, String key){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            Gson gson = new Gson();
            String userString = prefs.getString(key, null);
            // When nothing is stored, userString is null and Gson returns null for null input, so
            // callers get null rather than an empty Credentials.
            Credentials user = gson.fromJson(userString, Credentials.class);
            return user;
        }
        return null;
    }

    public static boolean saveCredentials(Context context, String key,  Credentials credentials){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A null or empty key stores nothing and returns false.
        if (preferences != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            Gson gson = new Gson();
            String userString = gson.toJson(credentials);
            editor.putString(key, userString);

            // commit writes synchronously and reports whether the write succeeded, which is the
            // boolean returned to the caller.
            return editor.commit();
        }
        return false;
    }

    // Clears all stored preferences, not only the given key
    public static void clearPreferences(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key only gates the call: an empty or null key skips clearing entirely.
        if (preferences != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();

        }
    }
}
