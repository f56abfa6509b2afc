/*
 * Sends verbose log messages under a single fixed app tag.
 */
package com.lanrarex.games.fix;

import android.util.Log;

public class Debug {

    public static final String TAG = "Wallpapers";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
