/*
 * Drives the start screen under Robolectric against a test server and checks what it shows and
 * does. The tests cover the grid filled from the server, the config applied, the update dialog
 * leading to the market, the retries when the server is down, the menu's mark, cache clearing, the
 * banner rotation and its teardown, the timed full-screen ad and the exit dialog. Much of the work
 * runs on worker threads. The tests therefore poll with wait helpers and idle the main looper so
 * that posted work runs before they assert.
 */
package com.lanrarex.games.fix.acv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrarex.games.fix.Debug;
import com.lanrarex.games.fix.MyDatas;
import com.lanrarex.games.fix.MySharedPreferences;
import com.lanrarex.games.fix.R;
import com.lanrarex.games.fix.WPS;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Set;

public class AcvMainTest extends AppTest {

    /**
     * Config reply template: the first %s is needUpdateVersion and the second is pkg. The fixed
     * values turn ads off and set isShowOtherAD to "4", which the config test checks.
     */
    static final String UPDATE = "{\"needUpdateVersion\":\"%s\",\"pkg\":\"%s\","
            + "\"updateMessage\":\"Update now\",\"isShowAll\":\"1\",\"isShowAD\":\"0\","
            + "\"isShowOtherAD\":\"4\"}";

    @Test
    public void startFillsTheGridWithTheServersWallpapers() throws Exception {
        startServer(null);
        AcvMain main = launchSynced();
        waitForCells(main, 6);
        // Item 0 is the row with the highest _id, because the database lists by descending _id.
        // The first drawn cell must show the same title.
        WPS newest = (WPS) grid(main).getAdapter().getItem(0);
        assertEquals("Night City", newest.title);
        assertEquals("Night City",
                ((TextView) grid(main).getChildAt(0).findViewById(R.id.title)).getText());
    }

    @Test
    public void configIsAppliedAndTheUpdateDialogOpensTheMarket() throws Exception {
        startServer(String.format(UPDATE, "1", "com.example.newer"));
        AcvMain main = launch();
        // The first dialog shown is a progress dialog. It must be closed by the time the update
        // dialog appears.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        AlertDialog update = waitForUpdateDialog();
        assertFalse(progress.isShowing());
        // isShowOtherAD is kept as the config's string. isShowAD "0" reaches the preferences as
        // false.
        assertEquals("4", MyDatas.isShowOtherAD);
        assertFalse(new MySharedPreferences(main).isShowAD4Check());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens the market page for the config's pkg.
        assertEquals("market://details?id=com.example.newer", nextStarted().getDataString());
    }

    @Test
    public void updateDialogNeedsTheServerVersionAtLeastOursAndFallsBackToOurPackage()
            throws Exception {
        startServer(null);
        // After the grid refresh, a short sleep and a looper idle give any late dialog time to
        // post before the check.
        waitForRefresh(Robolectric.buildActivity(AcvMain.class).create().get());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // With the default config the version stays "0", and only progress dialogs appear.
        assertEquals("0", MyDatas.needUpdateVersion);
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .allMatch(dialog -> dialog instanceof ProgressDialog));
        server.stop();

        // A pkg of a single space makes the button fall back to the app's own package, as the next
        // assertion shows.
        startServer(String.format(UPDATE, "1", " "));
        launch();
        waitForUpdateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.lanrarex.games.fix", nextStarted().getDataString());
    }

    @Test
    public void withTheServerDownTheConfigIsTriedFourTimesAndTheGridStillRefreshes() {
        // Records the threads alive before launch, so the test can wait for the ones the screen
        // starts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AcvMain main = Robolectric.buildActivity(AcvMain.class).create().get();
        // The main looper is held through the tries, as a busy first start holds it.
        waitHeld("four tries", () -> ShadowDialog.getShownDialogs().size() == 4);
        waitForRefresh(main);
        // Still four after the refresh: no fifth try follows.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
        waitFor("every dialog to close", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(Dialog::isShowing));
        // Waits for the threads started since launch to end.
        waitForWorkersToEnd(before);
    }

    @Test
    public void menuKeyTogglesTheMenuAndMarksTheTappedItem() {
        AcvMain main = launch();
        // After a tap, cell 0 carries SELECTED_COLOR and cell 1 is transparent (0). The popup
        // itself stays closed.
        tapMenu(main, 0);
        GridView menu = (GridView) main.tabMenu.getContentView();
        assertEquals(0xffffd54f, ((ColorDrawable) menu.getChildAt(0).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) menu.getChildAt(1).getBackground()).getColor());
        assertFalse(main.tabMenu.isShowing());
        // The menu key opens the popup, and the earlier mark is cleared.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.tabMenu.isShowing());
        assertEquals(0, ((ColorDrawable) menu.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void trashClearsTheImageCaches() throws Exception {
        startServer(null);
        AcvMain main = launchSynced();
        waitForCells(main, 6);
        ImageLoader loader = ImageLoader.getInstance();
        // Loading six cells fills both caches. Tapping menu item 0 must empty the memory cache and
        // the disk cache folder.
        assertFalse(loader.getMemoryCache().keys().isEmpty());
        File disk = loader.getDiskCache().getDirectory();
        assertTrue(disk.list().length > 0);
        tapMenu(main, 0);
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertEquals(0, disk.list().length);
    }

    @Test
    public void adAreaShowsTheFirstLoadedBannerAndItsCyclesStopOnDestroy() {
        ActivityController<AcvMain> controller = Robolectric.buildActivity(AcvMain.class).setup();
        AcvMain main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // After setup the ad area has its normal width, and the first banner layout is on top.
        assertEquals(main.normalLayoutParams.width, main.adLayout.getLayoutParams().width);
        assertFront(main, main.mFacebookLayout);
        assertEquals("Facebook ad", main.mFacebookBanner.getText());
        // hiddenAndShowAD collapses the area to width 1. Four seconds later it is back to full
        // width with the next banner change queued.
        main.hiddenAndShowAD();
        assertEquals(1, main.adLayout.getLayoutParams().width);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(main.normalLayoutParams.width, main.adLayout.getLayoutParams().width);
        assertTrue(main.mAdHandler.hasMessages(AcvBase.MyAdHandler.AD_SHOW_AMAZON));
        // Destroying the screen must remove both queued banner messages.
        controller.pause().stop().destroy();
        assertFalse(main.mAdHandler.hasMessages(AcvBase.MyAdHandler.AD_SHOW_AMAZON));
        assertFalse(main.mAdHandler.hasMessages(AcvBase.MyAdHandler.AD_SHOW_INMOBI));
    }

    @Test
    public void isShowOtherADPicksTheBannerOrderAndNothingLoadedCollapses() {
        AcvMain main = launch();
        shadowOf(Looper.getMainLooper()).idle();
        // isShowOtherAD picks the layout brought to the front: "4" and "2" each bring a different
        // banner layout forward.
        MyDatas.isShowOtherAD = "4";
        main.setAdLayoutVisibility();
        assertFront(main, main.mInmobiLayout);
        MyDatas.isShowOtherAD = "2";
        main.setAdLayoutVisibility();
        assertFront(main, main.mAdmobLayout);
        // With no banner reported as loaded, the area collapses to width 1.
        main.adFACEBOOKRequestSuccess = main.adADMOBRequestSuccess = main.adIMRequestSuccess =
                main.adFlurryRequestSuccess = main.adAMAZONRequestSuccess = false;
        main.setAdLayoutVisibility();
        assertEquals(1, main.adLayout.getLayoutParams().width);
    }

    @Test
    public void interstitialShowsAfterAMinuteAndSchedulesTheNextUntilItsScreenIsDestroyed() {
        // The static shown flag is cleared so this screen may show the full-screen ad.
        AcvBase.fullFacebookADHasShowed = false;
        ActivityController<AcvMain> controller = Robolectric.buildActivity(AcvMain.class).setup();
        AcvMain main = controller.get();
        String shown = "***FACEBOOK FULLAD DISPLAY**";
        assertFalse(logged(shown));
        // After 61 seconds of looper time the log line appears and the next display is queued.
        // Destroy removes it, and a fresh screen queues its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(logged(shown));
        assertTrue(main.mHandler.hasMessages(AcvBase.MyHandler.MSG_SHOW_FULL_FACEBOOK_AD));
        controller.pause().stop().destroy();
        assertFalse(main.mHandler.hasMessages(AcvBase.MyHandler.MSG_SHOW_FULL_FACEBOOK_AD));
        assertTrue(launch().mHandler.hasMessages(AcvBase.MyHandler.MSG_SHOW_FULL_FACEBOOK_AD));
    }

    @Test
    public void backShowsTheExitDialogAndCancelClosesIt() throws Exception {
        startServer(null);
        AcvMain main = launch();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Title, message and OK text come from string resources. The negative button must dismiss
        // the dialog.
        assertEquals(main.getString(R.string.dialog_exit_title), shadowOf(exit).getTitle());
        assertEquals(main.getString(R.string.dialog_exit_message), shadowOf(exit).getMessage());
        assertEquals(main.getString(R.string.dialog_ok_button),
                exit.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
    }

    @Test
    public void startTakesTheScreenSizeAndStoredFlags() {
        // A stored false must be read back into MyDatas on launch, while an unset flag stays true.
        new MySharedPreferences(RuntimeEnvironment.getApplication()).setShowAD4Check(false);
        launch();
        assertFalse(MyDatas.isShowAD4Check);
        assertTrue(MyDatas.isShowWPS4Check);
        // Thumbnails are half the screen wide. The height scales THUMB_HEIGHT by screenWidth /
        // 320, so a 480-pixel screen gives 1.5 times THUMB_HEIGHT.
        assertEquals(AcvBase.screenWidth / 2, AcvBase.thumbWidth);
        assertEquals((int) (AcvBase.THUMB_HEIGHT * AcvBase.screenWidth / 320f), AcvBase.thumbHeight);
        // Launch must also create the download folder.
        assertTrue(new File(MyDatas.doneFolder).isDirectory());
    }

    static void assertFront(AcvBase screen, View layout) {
        // The last child of the ad area is the one drawn on top.
        assertSame(layout, screen.adLayout.getChildAt(screen.adLayout.getChildCount() - 1));
    }

    static boolean logged(String message) {
        // True when any message under the app's log tag equals the given text exactly.
        return ShadowLog.getLogsForTag(Debug.TAG).stream().anyMatch(l -> l.msg.equals(message));
    }

    static AlertDialog waitForUpdateDialog() {
        // The update message tells this dialog apart from the progress and exit dialogs.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Update now".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog())
                        .getMessage()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the grid's refresh that ends syncTagsTask. */
    static void waitForRefresh(AcvMain main) {
        // A one-element array lets the lambda read a flag that the observer sets. onChanged fires
        // when the adapter is notified.
        boolean[] refreshed = new boolean[1];
        main.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        waitFor("the grid's refresh", () -> refreshed[0]);
    }
}
