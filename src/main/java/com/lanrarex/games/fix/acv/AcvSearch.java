/*
 * Lists the local wallpapers that match the intent's keyword list, newest first. The count in the
 * title comes from the intent, not from the rows shown.
 */
package com.lanrarex.games.fix.acv;

import android.os.Bundle;

import com.lanrarex.games.fix.MyDatabase;

import java.util.ArrayList;

/**
 * The wallpapers that match the search keywords.
 */
public class AcvSearch extends AcvBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> keywords = getIntent().getStringArrayListExtra("keywordsArray");
        setTitle("Search results: " + getIntent().getIntExtra("resultCounts", 0));
        WpsAdapter.showGrid(this,
                new MyDatabase(this).getSearchResults(keywords, GET_FROM_DB_EVERYTIME));
    }
}
