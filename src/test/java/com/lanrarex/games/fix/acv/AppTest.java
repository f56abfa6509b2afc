/*
 * Base for the Robolectric screen tests. Before every test it resets the static flags in MyDatas
 * and AcvBase and clears the process-wide ImageLoader caches; a test that needs a server starts a
 * ContentServer on port 8080, and the @After method stops it. Screens are driven through static
 * helpers that poll a condition every 20 ms against a 10 second deadline. waitFor runs the main
 * looper on each poll so that posted work happens, while waitHeld leaves the looper alone.
 * Robolectric only records the activities the app starts, so nextStarted takes their intents from
 * the application's shadow and a test builds the next screen itself.
 */
package com.lanrarex.games.fix.acv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanrarex.games.fix.MyDatabase;
import com.lanrarex.games.fix.MyDatas;
import com.lanrarex.games.fix.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/** Runs the app under Robolectric against the content server on the port that server_url names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Null until startServer runs, which is why stopServer checks it before stopping.
     */
    ContentServer server;

    /**
     * Sets the static flags the screens read to the same values before every test, so a value one
     * test leaves behind cannot change the next.
     */
    @Before
    public void resetSharedState() {
        MyDatas.needUpdateVersion = "0";
        MyDatas.isShowOtherAD = "0";
        MyDatas.isShowAD4Check = MyDatas.isShowWPS4Check = MyDatas.isShowWPS4USCheck = true;
        MyDatas.needUpdateAllViews = false;
        // Only the interstitial's own test lets the first onStart schedule it.
        AcvBase.fullFacebookADHasShowed = true;
        // ImageLoader is one per process: an image cached by an earlier test would skip the load.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Serves the shipped data, with the given config.json in front of it when not null. */
    void startServer(String config) throws IOException {
        // Resolved against the working directory, so the tests must run from the folder that holds
        // stubs/.
        Path data = Paths.get("stubs/server/data").toAbsolutePath();
        if (config == null) {
            // The port is fixed, so the @After stop frees it for the next test; creating a server
            // while another still holds the port fails with an IOException.
            server = new ContentServer(8080, data);
        } else {
            // The config folder is listed before the shipped data, and ContentServer searches
            // folders in order. So this config.json hides the shipped one, while every other file
            // still comes from data.
            Path front = Files.createTempDirectory("config");
            Files.writeString(front.resolve("config.json"), config);
            server = new ContentServer(8080, front, data);
        }
    }

    /**
     * AcvMain, started as the launcher starts it. The two syncs of a first start race: the main
     * looper, and with it the config's grid refresh, is held until the rows are stored.
     */
    static AcvMain launchSynced() {
        // The activity is not made visible yet and the looper is not idled, so the config's grid
        // refresh cannot run before the rows exist.
        ActivityController<AcvMain> controller =
                Robolectric.buildActivity(AcvMain.class).create().start().resume();
        // Reads the database straight from the test thread. A top id of at least 6 is the point
        // the tests rely on, since openFirstWallpaper later waits for 6 cells.
        waitHeld("the wallpapers in the database",
                () -> new MyDatabase(controller.get()).getTopID() >= 6);
        // visible() attaches the window only now; the held looper runs when the caller's first
        // waitFor idles it.
        return controller.visible().get();
    }

    /**
     * Runs every task queued on the main looper before each check, so callbacks posted by workers
     * or by the ad classes run while waiting.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        waitHeld(what, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    /** Waits for condition without running the main looper. */
    static void waitHeld(String what, BooleanSupplier condition) {
        // A 10000 ms deadline polled every 20 ms gives about 500 checks; fail throws, which ends
        // the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep();
        }
    }

    /** Waits until no thread started since before still runs a screen's worker code. */
    static void waitForWorkersToEnd(Set<Thread> before) {
        // A thread counts as a worker when any frame of its stack is in a class nested in AcvBase,
        // whose name is AcvBase's binary name followed by "$" (e.g. an anonymous AcvBase$1).
        // Threads already in before are skipped. Using waitFor idles the looper between checks, so
        // work a worker posts to the main thread still runs.
        waitFor("the worker threads to end", () -> Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(thread -> !before.contains(thread.getKey())
                        && Arrays.stream(thread.getValue()).anyMatch(frame ->
                                frame.getClassName().startsWith(AcvBase.class.getName() + "$"))));
    }

    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher's way in: built, started, resumed and shown. */
    static AcvMain launch() {
        // Unlike launchSynced, this does not wait for the database, and setup() also runs
        // postCreate.
        return Robolectric.buildActivity(AcvMain.class).setup().get();
    }

    /** Presses MENU and taps the item at position. */
    static void tapMenu(AcvBase screen, int position) {
        // Only the key-down event is sent. The idle then runs whatever the press queued, so the
        // menu's grid can be read.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        GridView menu = (GridView) screen.tabMenu.getContentView();
        // The position doubles as the item id, and getChildAt(position) counts from the first
        // visible child, so this relies on every menu item being on screen.
        menu.performItemClick(menu.getChildAt(position), position, position);
    }

    static Intent nextStarted() {
        // A one-slot array lets the lambda keep the intent. getNextStartedActivity removes the
        // intent from the queue, so each call returns the next activity started, and two starts
        // need two calls.
        Intent[] started = new Intent[1];
        waitFor("a started activity", () -> (started[0] = shadowOf(
                RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    static GridView grid(AcvBase screen) {
        return (GridView) screen.findViewById(R.id.grid);
    }

    /** Waits until the grid has count cells, each with its image loaded. */
    static void waitForCells(AcvBase screen, int count) {
        waitFor(count + " cells with images", () -> {
            GridView grid = grid(screen);
            // The count must match exactly: more cells than expected also keeps the wait going, up
            // to the deadline.
            if (grid.getChildCount() != count) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                // The drawable stays null until the image loader sets the thumbnail; because the
                // caches are cleared before each test, this is always a fresh load.
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumb)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }
}
