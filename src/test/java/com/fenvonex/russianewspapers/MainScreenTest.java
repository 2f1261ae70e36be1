/*
 * Robolectric tests drive MainActivity through StartApp's helpers and check both what the user
 * sees and what is stored. They cover category filtering from the drawer, the three sort orders
 * and how they survive a restart, the add dialog, both settings, the rating dialog on back and the
 * one-time hint. Each test begins from StartApp.reset in setUp. Stored state is checked both in
 * the default shared preferences and in Newspaper's static fields after StartApp.restartApp.
 */
package com.fenvonex.russianewspapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        StartApp.reset();
    }

    /**
     * The default preferences of the test application, where MainActivity's settings are expected
     * to land.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Finds a dialog fragment on the support manager by its tag and returns its dialog; the tags
     * match those MainActivity uses.
     */
    private static Dialog dialog(MainActivity activity, String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void aCategoryTapShowsOnlyThatTypeAndClosesTheDrawer() {
        MainActivity activity = StartApp.startMain();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the open state holds at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        RecyclerView categories = (RecyclerView) activity.findViewById(R.id.categories_fragment);
        categories.findViewHolderForAdapterPosition(3).itemView.performClick();  // Sport
        StartApp.settle(drawer);

        assertEquals(Arrays.asList("Sportbox", "Sports.ru", "Советский спорт", "Спорт-Экспресс", "Чемпионат"),
                StartApp.shownNames(activity));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void eachSortOrderShowsTheListInThatOrderAndSurvivesARestart() {
        // One visit to lenta puts it at the head of usage order.
        Newspaper.getDbAdapter().incrementCounter("lenta");
        Newspaper.getDbAdapter().reorderNewspaper(null, 5, 1);  // Forbes first in the own order
        MainActivity activity = StartApp.startMain();
        // Each pair is an order key and the name expected first; items holds the menu item for
        // each pair at the same index.
        String[][] cases = {{"usage", "Лента"}, {"user", "Forbes"}, {"az", "3DNews"}};
        int[] items = {R.id.menu_sort_usage, R.id.menu_sort_user, R.id.menu_sort_az};
        for (int i = 0; i < cases.length; i++) {
            StartApp.menu(activity, items[i]);
            assertEquals(cases[i][1], StartApp.shownNames(activity).get(0));
            // Only the own order gives the rows their drag handle.
            View row = activity.listFragment.recyclerView.getChildAt(0);
            // True only for user order: the handle must exist there and nowhere else.
            assertEquals(cases[i][0].equals("user"), row.findViewById(R.id.handle) != null);

            // After a restart Newspaper.orderBy must hold the key again and a new screen must lead
            // with the same name, which shows the order is read back from storage.
            StartApp.restartApp();
            assertEquals(cases[i][0], Newspaper.orderBy);
            assertEquals(cases[i][1], StartApp.shownNames(StartApp.startMain()).get(0));
        }
    }

    @Test
    public void theAddDialogRefusesAnEmptyNameAndAddsAFavouriteFirstInTheOwnOrder() {
        MainActivity activity = StartApp.startMain();
        StartApp.menu(activity, R.id.menu_sort_user);
        // An empty name keeps the dialog open with the empty-name error.
        AlertDialog dialog = StartApp.add(activity, "");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_name_cant_empty),
                ((TextView) dialog.findViewById(R.id.error_message)).getText().toString());

        ((EditText) dialog.findViewById(R.id.newspaper_name_edit)).setText("Моя газета");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        StartApp.idle();

        assertFalse(dialog.isShowing());
        assertEquals("Моя газета", StartApp.shownNames(activity).get(0));
        // The favourites filter shows only the new newspaper, so an added one is expected to be a
        // favourite.
        Newspaper.currentFilter = "favorites";
        assertEquals(Arrays.asList("Моя газета"), StartApp.shownNames(StartApp.startMain()));
    }

    @Test
    public void bothSettingsAreKeptAndReadAtTheNextStart() {
        Newspaper.getDbAdapter().setFavorite("lenta", true);
        MainActivity activity = StartApp.startMain();
        StartApp.menu(activity, R.id.menu_default_browser);
        StartApp.menu(activity, R.id.menu_home_favorites);
        assertTrue(prefs().getBoolean("isDefaultIEBrowser", false));
        assertTrue(prefs().getBoolean("isHomeFavorites", false));

        // Cleared by hand, so the check after the restart proves that restartApp reads the flag
        // back from the preferences.
        Newspaper.isDefaultIEBrowser = false;
        StartApp.restartApp();
        assertTrue(Newspaper.isDefaultIEBrowser);
        MainActivity next = StartApp.startMain();
        // With home favourites on, a new start lists only the favourite lenta entry, shown as
        // Лента.
        assertEquals(Arrays.asList("Лента"), StartApp.shownNames(next));
        assertTrue(shadowOf(next).getOptionsMenu().findItem(R.id.menu_default_browser).isChecked());
        assertTrue(shadowOf(next).getOptionsMenu().findItem(R.id.menu_home_favorites).isChecked());
    }

    /**
     * Returns a main screen whose back press brought up the rating dialog. A first back with no
     * visits finishes the screen; after ratingCount visits to lenta the count reaches the
     * threshold, so a new screen stays open on back.
     */
    private static MainActivity backAfterEnoughVisits() {
        MainActivity activity = StartApp.startMain();
        activity.onBackPressed();
        StartApp.idle();
        assertTrue(activity.isFinishing());  // too few visits: it just leaves
        for (int i = 0; i < Newspaper.ratingCount; i++) Newspaper.getDbAdapter().incrementCounter("lenta");
        activity = StartApp.startMain();
        activity.onBackPressed();
        StartApp.idle();
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void rateOkMarksTheAppRatedAndOpensItsStorePage() {
        MainActivity activity = backAfterEnoughVisits();
        ((AlertDialog) dialog(activity, "rateAppDialog")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        StartApp.idle();

        // OK is expected to set the flag in memory and in the preferences, then open the app's
        // store page through an ACTION_VIEW market address.
        assertTrue(Newspaper.isRated);
        assertTrue(prefs().getBoolean("isRated", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fenvonex.russianewspapers", store.getDataString());
    }

    @Test
    public void rateOkWithoutAStoreStillMarksTheAppRated() {
        MainActivity activity = backAfterEnoughVisits();
        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent, as on a device without a store; the rated flag must still be saved.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((AlertDialog) dialog(activity, "rateAppDialog")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        StartApp.idle();

        assertTrue(prefs().getBoolean("isRated", false));
    }

    @Test
    public void rateCancelRaisesTheThresholdAndLeaves() {
        MainActivity activity = backAfterEnoughVisits();
        ((AlertDialog) dialog(activity, "rateAppDialog")).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        StartApp.idle();

        // Cancel is expected to move the threshold to 110 in memory and in the preferences, and
        // then let the screen finish.
        assertEquals(110, Newspaper.ratingCount);
        assertEquals(110, prefs().getInt("ratingCount", 0));
        assertTrue(activity.isFinishing());
    }

    /**
     * Looks for a ShowcaseView among the direct children of the content view; returns null when
     * none is attached.
     */
    private static ShowcaseView hint(MainActivity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView) return (ShowcaseView) content.getChildAt(i);
        }
        return null;
    }

    @Test
    public void theHintShowsOnTheFirstStartOnly() {
        ShowcaseView first = hint(StartApp.startMain());
        assertNotNull(first);
        assertTrue(first.isShowing());
        // Hidden by hand before the second start, which must show no hint or only a hidden one
        // because the hint is single-shot.
        first.hide();

        ShowcaseView second = hint(StartApp.startMain());
        assertTrue(second == null || !second.isShowing());
    }
}
