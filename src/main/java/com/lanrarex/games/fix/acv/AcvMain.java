/*
 * The start screen fills the grid from the local database at once, then starts the remote database
 * sync and the tag sync. The sync's completion callback reloads the rows. Back opens the exit
 * dialog instead of closing the screen.
 */
package com.lanrarex.games.fix.acv;

import android.os.Bundle;
import android.view.KeyEvent;

import com.lanrarex.games.fix.MyDatabase;

/**
 * The start screen: the grid of stored wallpapers, kept up to date from the content server.
 */
public class AcvMain extends AcvBase {

    WpsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        initApplicationData(this);
        adapter = WpsAdapter.showGrid(this, new MyDatabase(this).getWpsList(GET_FROM_DB_EVERYTIME));
        syncRemoteDBTask();
        syncTagsTask(0, adapter);
    }

    @Override
    public void updateViewAfterSyncTags() {
        // Only the row list is swapped here. The cells change when the adapter is next notified.
        adapter.setRows(new MyDatabase(this).getWpsList(GET_FROM_DB_EVERYTIME));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            myViewUpdateHandler.showExitDialog();
            // Returning true consumes the key, so the activity is not finished.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
