/*
 * Drives four flows from the main screen against the shipped server data: search, favourites,
 * downloading a wallpaper and the apps list. Each test starts the server with no extra config and
 * launches AcvMain with launchSynced. It opens screens through the MENU grid (position 1 for the
 * apps list, 2 for search, 3 for favourites). It then checks the toasts, the intents the app tries
 * to start and the counts the server keeps. A screen the app starts is built by the test from the
 * captured intent, since Robolectric only records the start.
 */
package com.lanrarex.games.fix.acv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrarex.games.fix.MyDatas;
import com.lanrarex.games.fix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

public class ScreensTest extends AppTest {

    @Test
    public void searchListsTheMatchesOrSaysWhyNot() throws Exception {
        startServer(null);
        AcvMain main = launchSynced();
        // Snapshot of the threads alive before the searches, so the final wait covers only the
        // threads these searches start.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        search(main, "r");
        // Read at once without waiting, so the query "r" is rejected inside the button click
        // itself.
        assertEquals("search keywords incorrect.", ShadowToast.getTextOfLatestToast());
        search(main, "forest x");
        // "forest x" starts a screen directly, and its keyword list holds only "forest".
        Intent found = nextStarted();
        assertEquals(Arrays.asList("forest"), found.getStringArrayListExtra("keywordsArray"));
        search(main, "zebra");
        // This toast needs waitFor because it appears only after queued work on the main looper
        // has run.
        waitFor("the no-result toast",
                () -> "Sorry,no search result found.".equals(ShadowToast.getTextOfLatestToast()));
        search(main, "red, car");
        Intent results = nextStarted();
        assertEquals(Arrays.asList("red", "car"), results.getStringArrayListExtra("keywordsArray"));
        // Built by hand from the captured intent; the shipped data gives 3 matches for red and
        // car.
        AcvSearch screen = Robolectric.buildActivity(AcvSearch.class, results).setup().get();
        assertEquals("Search results: 3", screen.getTitle());
        waitForCells(screen, 3);
        // Ensures no search thread is still running when the test ends.
        waitForWorkersToEnd(before);
    }

    @Test
    public void favoriteIsStoredReportedAndListedOnce() throws Exception {
        startServer(null);
        AcvMain main = launchSynced();
        // With no favourite stored yet, position 3 shows this toast instead of starting the
        // favourites screen.
        tapMenu(main, 3);
        assertEquals("Try to add some images as favorite.", ShadowToast.getTextOfLatestToast());
        AcvImage image = openFirstWallpaper(main).setup().get();
        waitFor("the big image", () -> image.bitmap != null);
        // The progress text reads 100% once the bitmap is set.
        assertEquals("100%", image.progress.getText().toString());
        image.findViewById(R.id.favorite).performClick();
        // Two taps send two reports, which the server adds up to 2, yet the favourites screen
        // below lists the file only once.
        image.findViewById(R.id.favorite).performClick();
        waitFor("both reports", () -> server.favorites.getOrDefault("night_city.png", 0) == 2);
        tapMenu(main, 3);
        AcvFavorite favorites =
                Robolectric.buildActivity(AcvFavorite.class, nextStarted()).setup().get();
        assertEquals("Favorites: 1", favorites.getTitle());
        waitForCells(favorites, 1);
    }

    @Test
    public void downloadSavesTheLoadedImageAndReportsIt() throws Exception {
        startServer(null);
        AcvMain main = launchSynced();
        // The activity is only created, so the download press below comes before the image has
        // loaded.
        ActivityController<AcvImage> controller = openFirstWallpaper(main).create();
        AcvImage image = controller.get();
        image.findViewById(R.id.download).performClick();
        assertEquals("The image has not loaded yet.", ShadowToast.getTextOfLatestToast());
        controller.start().resume().visible();
        waitFor("the big image", () -> image.bitmap != null);
        image.findViewById(R.id.download).performClick();
        // The press saves synchronously: the file is checked right after the click, under
        // MyDatas.doneFolder with the wallpaper's name.
        File saved = new File(MyDatas.doneFolder, "night_city.png");
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
        // The download report reaches the server later, so the test waits for it.
        waitFor("the report", () -> server.downloads.getOrDefault("night_city.png", 0) == 1);
    }

    @Test
    public void moreAppsListsTheServersAppsAndOpensTheirMarketPage() throws Exception {
        startServer(null);
        AcvMain main = launchSynced();
        tapMenu(main, 1);
        AcvAppsList apps = Robolectric.buildActivity(AcvAppsList.class, nextStarted()).setup().get();
        waitForCells(apps, 2);
        // The shipped apps list has two entries, and the second is titled Notes.
        assertEquals("Notes", ((TextView) grid(apps).getChildAt(1).findViewById(R.id.title)).getText());
        grid(apps).performItemClick(grid(apps).getChildAt(1), 1, 1);
        assertEquals("market://details?id=com.example.notes", nextStarted().getDataString());
        // With the server gone, a freshly built apps list cannot load and shows the failure toast.
        server.stop();
        Robolectric.buildActivity(AcvAppsList.class).setup();
        waitFor("the failure toast",
                () -> "Could not load the apps list.".equals(ShadowToast.getTextOfLatestToast()));
    }

    static ActivityController<AcvImage> openFirstWallpaper(AcvMain main) {
        // Six cells with images mean the grid is filled, so its first child (night_city.png in the
        // shipped data) can be clicked.
        waitForCells(main, 6);
        grid(main).getChildAt(0).performClick();
        Intent intent = nextStarted();
        assertEquals("night_city.png", intent.getStringExtra("filename"));
        return Robolectric.buildActivity(AcvImage.class, intent);
    }

    static void search(AcvMain main, String keywords) {
        tapMenu(main, 2);
        // This is the dialog opened by menu position 2, and its view is cast to the EditText that
        // takes the keywords.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(keywords);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog closes only when the looper runs, so this waits for it before the next search
        // opens another.
        waitFor("the search dialog to close", () -> !dialog.isShowing());
    }
}
