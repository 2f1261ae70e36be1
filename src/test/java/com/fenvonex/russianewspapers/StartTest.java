/*
 * Runs the app under Robolectric and checks the main list and how the app takes over an older
 * database file. Each database test writes a file by hand with a user row and three built-in rows,
 * stamps it with an older version, and calls StartApp.restartApp so that the application's
 * onCreate opens that file. The results are then read back through StartApp.column, which sees
 * only rows that are not deleted.
 */
package com.fenvonex.russianewspapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Every test then starts with the "all" filter, so shownNames counts every newspaper that
        // is not deleted.
        StartApp.reset();
    }

    @Test
    public void mainScreenListsTheBuiltInNewspapersByName() {
        MainActivity activity = StartApp.startMain();
        List<String> names = StartApp.shownNames(activity);
        // This pins the size of the built-in list and its first two entries, so any change to the
        // built-in set changes these numbers.
        assertEquals(81, names.size());
        assertEquals("3DNews", names.get(0));
        assertEquals("4PDA", names.get(1));
        assertTrue(activity.findViewById(R.id.left_drawer) != null);
    }

    /** Writes a database as an older version of the app left it, with a user row and three built-in rows. */
    private static void writeOlderDatabase(File file, int version) {
        // The file is deleted first because openOrCreateDatabase would reuse an existing file, and
        // the rows from an earlier run would then sit beside the new ones.
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table newspapers (_id integer primary key autoincrement, newspaper_key text not null, newspaper_name text not null, newspaper_url text not null, newspaper_type text not null, newspaper_addedby text not null, counter INTEGER, newspaper_is_favorite integer, newspaper_web_url text, newspaper_is_deleted integer, newspaper_order integer)");
        insert(db, "mine", "My Paper", "user", 5, 1, 0);
        insert(db, "lenta", "Лента", "app", 7, 2, 0);
        insert(db, "habr", "Хабр", "app", 3, 3, 1);
        insert(db, "gone_from_app", "Gone", "app", 9, 4, 0);
        // The stored version is what the app compares with its own when it opens the file; the
        // tests use 20 under the current name and 9 under the old one.
        db.setVersion(version);
        db.close();
    }

    private static void insert(SQLiteDatabase db, String key, String name, String by, int counter, int order, int deleted) {
        ContentValues v = new ContentValues();
        v.put("newspaper_key", key);
        v.put("newspaper_name", name);
        v.put("newspaper_url", "https://" + key + ".example");
        v.put("newspaper_web_url", "https://" + key + ".example");
        // A user row gets the type "user" and every other row gets "news", so newspaper_addedby
        // alone tells the two kinds apart.
        v.put("newspaper_type", by.equals("user") ? "user" : "news");
        v.put("newspaper_addedby", by);
        v.put("counter", counter);
        // Every written row is a favourite, so a new row that shows 0 did not copy the flag from
        // its neighbour.
        v.put("newspaper_is_favorite", 1);
        v.put("newspaper_is_deleted", deleted);
        v.put("newspaper_order", order);
        db.insert("newspapers", null, v);
    }

    /**
     * Gives "counter/order", for example "5/1" for mine, or null when the key is deleted or
     * missing, because column returns null then.
     */
    private static String row(String key) {
        String counter = StartApp.column(key, "counter");
        return counter == null ? null : counter + "/" + StartApp.column(key, "newspaper_order");
    }

    @Test
    public void anOlderDatabaseIsUpgradedKeepingCountersOrdersAndFlags() {
        writeOlderDatabase(RuntimeEnvironment.getApplication().getDatabasePath("newspapersdata.db"), 20);
        StartApp.restartApp();

        assertEquals("5/1", row("mine"));
        assertEquals("7/2", row("lenta"));
        assertEquals(null, row("habr"));           // still deleted
        assertEquals(null, row("gone_from_app"));  // no longer built in
        // The kept rows hold orders 1 to 3, habr included while still deleted, and gone_from_app's
        // row at 4 is dropped, so the first new row, 3dnews, takes order 4 with counter 0.
        assertEquals("0/4", row("3dnews"));        // new built-in rows follow the kept ones
        assertTrue(Newspaper.getDbAdapter().hasDeletedNewspaper("habr"));
        assertEquals("1", StartApp.column("lenta", "newspaper_is_favorite"));       // kept from version 20
        assertFalse(Newspaper.getDbAdapter().hasDeletedNewspaper("inopressa"));     // new, after the deleted habr
        assertEquals("0", StartApp.column("lifenewsru", "newspaper_is_favorite"));  // new, after the favourite lenta
    }

    @Test
    public void aDatabaseUnderTheOldFileNameIsRenamedAndUsed() {
        // The old file name has no ".db" suffix.
        File legacy = RuntimeEnvironment.getApplication().getDatabasePath("newspapersdata");
        writeOlderDatabase(legacy, 9);
        StartApp.restartApp();

        // The old file is gone, yet its rows are read, so its contents now live under the new
        // name.
        assertFalse(legacy.exists());
        assertEquals("5/1", row("mine"));
        assertTrue(StartApp.shownNames(StartApp.startMain()).contains("My Paper"));
    }
}
