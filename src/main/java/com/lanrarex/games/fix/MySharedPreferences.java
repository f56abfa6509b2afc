/*
 * Reads and writes three boolean flags in a private preferences file named settings, with one
 * getter and one setter per key. A getter returns true when its key was never written. The setters
 * use apply, which updates memory at once and writes to disk in the background.
 */
package com.lanrarex.games.fix;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The three check flags, kept in the app's preferences. Each is true until set.
 */
public class MySharedPreferences {

    private static final String SHOW_AD = "isShowAD4Check";
    private static final String SHOW_WPS = "isShowWPSs4Check";
    /**
     * These key strings are what is stored on the device. Renaming one leaves earlier saved values
     * unread, and its getter falls back to true.
     */
    private static final String SHOW_WPS_US = "isShowWPSs4Check4USCountry";

    private final SharedPreferences preferences;

    public MySharedPreferences(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isShowAD4Check() {
        return preferences.getBoolean(SHOW_AD, true);
    }

    public boolean isShowWPSs4Check() {
        return preferences.getBoolean(SHOW_WPS, true);
    }

    public boolean isShowWPSs4Check4USCountry() {
        return preferences.getBoolean(SHOW_WPS_US, true);
    }

    public void setShowAD4Check(boolean value) {
        preferences.edit().putBoolean(SHOW_AD, value).apply();
    }

    public void setShowWPSs4Check(boolean value) {
        preferences.edit().putBoolean(SHOW_WPS, value).apply();
    }

    public void setShowWPSs4Check4USCountry(boolean value) {
        preferences.edit().putBoolean(SHOW_WPS_US, value).apply();
    }
}
