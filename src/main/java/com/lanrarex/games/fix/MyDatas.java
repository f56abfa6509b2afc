/*
 * Holds the app-wide settings as static fields that every screen reads and writes. The string
 * flags count as on only when they equal "1". setNeed4Check turns the current strings into
 * booleans and records in needUpdateAllViews whether any of them changed. It then stores the new
 * values through MySharedPreferences.
 */
package com.lanrarex.games.fix;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * State shared by every screen. The strings come from the server's config.json; until it arrives
 * they keep safe defaults (isShowOtherAD is parsed as an int by the ad callbacks).
 */
public class MyDatas {

    public static String needUpdateVersion = "0";
    public static String updatePkg = "";
    public static String updateMessage = "";
    public static String isShowAll = "1";
    public static String isShowAD = "1";
    public static String isShowOtherAD = "0";

    public static boolean isShowAD4Check = true;
    public static boolean isShowWPS4Check = true;
    public static boolean isShowWPS4USCheck = true;
    public static boolean needUpdateAllViews = false;

    /** The folder that downloaded wallpapers are saved into. */
    public static String doneFolder;

    public static void setDoneFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Wallpapers");
        // The result of mkdirs is ignored, so doneFolder is set whether or not the folder could be
        // created.
        folder.mkdirs();
        doneFolder = folder.getPath();
    }

    public static void setNeed4Check(Context context) {
        boolean showAD = "1".equals(isShowAD);
        boolean showWPS = "1".equals(isShowAll);
        // Example: with all three checks true, isShowAll "0" makes showWPS false, so the flag
        // becomes true. A second call with the same strings finds nothing changed and sets it back
        // to false.
        needUpdateAllViews = showAD != isShowAD4Check || showWPS != isShowWPS4Check
                || showWPS != isShowWPS4USCheck;
        isShowAD4Check = showAD;
        isShowWPS4Check = showWPS;
        isShowWPS4USCheck = showWPS;
        MySharedPreferences preferences = new MySharedPreferences(context);
        preferences.setShowAD4Check(showAD);
        preferences.setShowWPSs4Check(showWPS);
        preferences.setShowWPSs4Check4USCountry(showWPS);
    }
}
