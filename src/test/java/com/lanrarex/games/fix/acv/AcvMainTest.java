package com.lanrarex.games.fix.acv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.lanrarex.games.fix.R;
import com.lanrarex.games.fix.WPS;

import org.junit.Test;

public class AcvMainTest extends AppTest {

    @Test
    public void startFillsTheGridWithTheServersWallpapers() throws Exception {
        startServer(null);
        AcvMain main = launchSynced();
        waitForCells(main, 6);
        WPS newest = (WPS) grid(main).getAdapter().getItem(0);
        assertEquals("Night City", newest.title);
        assertEquals("Night City",
                ((TextView) grid(main).getChildAt(0).findViewById(R.id.title)).getText());
    }
}
