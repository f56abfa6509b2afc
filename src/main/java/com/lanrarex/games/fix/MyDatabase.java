/*
 * Answers the list, favourite and keyword-search queries the screens show from a single SQLite
 * table. Every public method opens the database, runs one statement and closes the helper in a
 * finally block, so no connection stays open between calls. A search builds one OR clause per
 * keyword with bound LIKE arguments. The count and list variants share that clause, so a screen's
 * total matches the rows it lists.
 */
package com.lanrarex.games.fix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the server's wallpapers, each with a favourite flag.
 */
public class MyDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "wps";

    public MyDatabase(Context context) {
        super(context, "wps.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // addWps always supplies _id, so rows keep the server's ids. favorite is never set on
        // insert, so it starts at its default of 0.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, filename TEXT, title TEXT,"
                + " downloads TEXT, ratings TEXT, category TEXT, favorite INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * MAX gives NULL on an empty table and IFNULL turns that into 0. The test's first assertion
     * checks this.
     */
    public int getTopID() {
        try {
            return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                    "SELECT IFNULL(MAX(_id), 0) FROM " + TABLE, null);
        } finally {
            close();
        }
    }

    public void addWps(WPS wps) {
        ContentValues values = new ContentValues();
        values.put("_id", wps._id);
        values.put("filename", wps.filename);
        values.put("title", wps.title);
        values.put("downloads", wps.downloads);
        values.put("ratings", wps.ratings);
        values.put("category", wps.category);
        try {
            // CONFLICT_IGNORE drops a row whose _id is already stored, so adding a known wallpaper
            // again neither fails nor resets its favourite flag.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } finally {
            close();
        }
    }

    public void setFavorite(String filename) {
        ContentValues values = new ContentValues();
        values.put("favorite", 1);
        try {
            // The match is by filename, so every row sharing that filename is marked. A filename
            // with no row changes nothing.
            getWritableDatabase().update(TABLE, values, "filename = ?", new String[] {filename});
        } finally {
            close();
        }
    }

    public int getCountsFavorite() {
        return count("favorite = 1", null);
    }

    /** Rows whose title or category contains any of the keywords; none for no keywords. */
    public int getSearchResultCounts(ArrayList<String> keywords) {
        // The guard is needed because the selection would otherwise be empty, and an empty
        // selection applies no filter.
        if (keywords.isEmpty()) {
            return 0;
        }
        return count(keywordSelection(keywords), keywordArgs(keywords));
    }

    public List<WPS> getWpsList(int limit) {
        return query(null, null, limit);
    }

    public List<WPS> getFavorites(int limit) {
        return query("favorite = 1", null, limit);
    }

    public List<WPS> getSearchResults(ArrayList<String> keywords, int limit) {
        if (keywords.isEmpty()) {
            return new ArrayList<WPS>();
        }
        return query(keywordSelection(keywords), keywordArgs(keywords), limit);
    }

    /**
     * Example: two keywords give "title LIKE ? OR category LIKE ? OR title LIKE ? OR category LIKE
     * ?". Each placeholder pairs, in order, with a slot from keywordArgs.
     */
    private static String keywordSelection(List<String> keywords) {
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < keywords.size(); i++) {
            selection.append(i == 0 ? "" : " OR ").append("title LIKE ? OR category LIKE ?");
        }
        return selection.toString();
    }

    private static String[] keywordArgs(List<String> keywords) {
        String[] args = new String[keywords.size() * 2];
        for (int i = 0; i < args.length; i++) {
            // i / 2 gives each keyword two slots, one for title and one for category. For [red,
            // sea] the arguments are %red%, %red%, %sea%, %sea%. SQLite's LIKE ignores ASCII case.
            args[i] = "%" + keywords.get(i / 2) + "%";
        }
        return args;
    }

    private int count(String selection, String[] args) {
        try {
            return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, selection,
                    args);
        } finally {
            close();
        }
    }

    /** Newest first, at most limit rows. */
    private List<WPS> query(String selection, String[] args, int limit) {
        List<WPS> rows = new ArrayList<WPS>();
        // Rows come out by descending _id, so the highest server id is first. limit becomes the
        // LIMIT clause.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null,
                "_id DESC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                WPS wps = new WPS();
                wps._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                wps.filename = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
                wps.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                wps.downloads = cursor.getString(cursor.getColumnIndexOrThrow("downloads"));
                wps.ratings = cursor.getString(cursor.getColumnIndexOrThrow("ratings"));
                wps.category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
                rows.add(wps);
            }
        } finally {
            cursor.close();
            close();
        }
        return rows;
    }
}
