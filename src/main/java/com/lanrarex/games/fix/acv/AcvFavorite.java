/*
 * Shows the favourite wallpapers newest first in the shared grid. The title shows a count taken
 * from the intent, defaulting to 0, not from the rows listed.
 */
package com.lanrarex.games.fix.acv;

import android.os.Bundle;

import com.lanrarex.games.fix.MyDatabase;

/**
 * The wallpapers marked as favourite.
 */
public class AcvFavorite extends AcvBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Favorites: " + getIntent().getIntExtra("favoriteCounts", 0));
        WpsAdapter.showGrid(this, new MyDatabase(this).getFavorites(GET_FROM_DB_EVERYTIME));
    }
}
