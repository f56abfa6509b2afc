/*
 * Checks two rules on a Robolectric application context. First, setNeed4Check raises
 * needUpdateAllViews only on the call where a flag changes, and stores the new value. Second, the
 * database's top id and keyword counts follow its MAX and OR-of-LIKE queries.
 */
package com.lanrarex.games.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void needUpdateAllViewsIsSetOnlyWhenAFlagChanges() {
        // All three checks are set to true first, so the outcome does not depend on static values
        // left behind.
        MyDatas.isShowAD4Check = MyDatas.isShowWPS4Check = MyDatas.isShowWPS4USCheck = true;
        MyDatas.isShowAD = "1";
        MyDatas.isShowAll = "1";
        MyDatas.setNeed4Check(context);
        assertFalse(MyDatas.needUpdateAllViews);
        MyDatas.isShowAll = "0";
        MyDatas.setNeed4Check(context);
        assertTrue(MyDatas.needUpdateAllViews);
        // The changed value must also have been stored in the preferences.
        assertFalse(new MySharedPreferences(context).isShowWPSs4Check4USCountry());
        // The same strings again change nothing, so the flag drops back.
        MyDatas.setNeed4Check(context);
        assertFalse(MyDatas.needUpdateAllViews);
    }

    @Test
    public void topIdIsTheHighestIdAndSearchCountsAnyKeywordInTitleOrCategory() {
        MyDatabase db = new MyDatabase(context);
        assertEquals(0, db.getTopID());
        add(db, 7, "Red Car", "cars");
        add(db, 3, "Sunset", "red sky");
        add(db, 5, "Blue Sea", "nature");
        assertEquals(7, db.getTopID());
        // "red" matches title "Red Car" and category "red sky", ignoring case, which gives 2.
        assertEquals(2, db.getSearchResultCounts(keywords("red")));
        // "sea" matches Blue Sea. "car" matches Red Car in both title and category, but a row
        // counts once, so the total is 2.
        assertEquals(2, db.getSearchResultCounts(keywords("sea", "car")));
        assertEquals(0, db.getSearchResultCounts(keywords("forest")));
        // An empty keyword list counts nothing, not every row.
        assertEquals(0, db.getSearchResultCounts(keywords()));
    }

    static void add(MyDatabase db, int id, String title, String category) {
        WPS wps = new WPS();
        wps._id = id;
        wps.filename = id + ".png";
        wps.title = title;
        wps.category = category;
        db.addWps(wps);
    }

    static ArrayList<String> keywords(String... words) {
        return new ArrayList<String>(Arrays.asList(words));
    }
}
