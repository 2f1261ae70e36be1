/*
 * Robolectric tests of the rows in MainActivity's list, each starting from StartApp.reset. Small
 * helpers find a row's view holder by adapter position, long press a row to get the ActionMode it
 * stores, and run an item of that mode's menu. Others read the saved newspaper_order values from
 * the database and drag a row by its handle with synthetic touch events. The tests check that a
 * tap counts a visit and opens the page screen or an outside browser. They also check that
 * favourite, delete and edit behave according to the kind of row, and that a drag both moves the
 * row and saves the order.
 */
package com.fenvonex.russianewspapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The rows of MainActivity's list: open, long press (favourite, delete, edit) and drag. */
@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    @Before
    public void setUp() {
        StartApp.reset();
    }

    private static NewspaperAdapter.NewspaperViewHolder row(MainActivity activity, int position) {
        // Returns null for a position that is not laid out, which is why one test scrolls to the
        // row first.
        return (NewspaperAdapter.NewspaperViewHolder) activity.listFragment.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** The saved orders of the rows shown, in the order the list shows them. */
    private static List<String> savedOrder() {
        List<String> rows = new ArrayList<>();
        Cursor c = Newspaper.getDbAdapter().queryNewspapers("all");
        while (c.moveToNext()) rows.add(c.getInt(c.getColumnIndex("newspaper_order")) + " " + c.getString(c.getColumnIndex("newspaper_name")));
        c.close();
        return rows;
    }

    private static ActionMode longPress(MainActivity activity, int position) {
        NewspaperAdapter.NewspaperViewHolder holder = row(activity, position);
        // performLongClick returns true only when a listener consumed the press; the holder then
        // holds the action mode it started.
        assertTrue(holder.itemView.performLongClick());
        return holder.actionMode;
    }

    private static void actionItem(ActionMode mode, int id) {
        // performIdentifierAction is true when the menu has the item and the item was handled.
        assertTrue(mode.getMenu().performIdentifierAction(id, 0));
        StartApp.idle();
    }

    @Test
    public void aTapCountsTheVisitHighlightsTheRowAndOpensThePageScreen() {
        Newspaper.currentFilter = "sport";
        MainActivity activity = StartApp.startMain();
        View item = row(activity, 1).itemView;  // Sports.ru
        item.performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Sports.ru", page.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("https://m.sports.ru/", page.getStringExtra("com.fenvonex.russianewspapers.URL_MOBILE"));
        assertEquals("https://www.sports.ru/", page.getStringExtra("com.fenvonex.russianewspapers.URL_WEB"));
        // One tap counts one visit, paints the row with colorHighlight and logs an analytics event
        // whose item id is sports.
        assertEquals(1, Newspaper.getDbAdapter().getTotalCounter());
        assertEquals(activity.getResources().getColor(R.color.colorHighlight), ((ColorDrawable) item.getBackground()).getColor());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("item_id=sports"));
    }

    @Test
    public void withTheOutsideBrowserATapSendsTheAddressWithItsSchemeAndTheVisitIsShownOnReturn() {
        // Usage order with the outside browser; the controller is kept so the screen can go
        // through stop and restart below.
        Newspaper.setOrderBy("usage");
        Newspaper.isDefaultIEBrowser = true;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StartApp.add(activity, "Моя газета");
        int position = StartApp.shownNames(activity).indexOf("Моя газета");
        // Before its visit, the new row is not first under usage order.
        assertTrue(position > 0);
        activity.listFragment.recyclerView.scrollToPosition(position);
        StartApp.idle();

        row(activity, position).itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://m.my.example", view.getDataString());

        // Resuming after the browser reloads the list, so the visited row now leads the usage
        // order.
        controller.pause().stop().restart().start().resume();
        assertEquals("Моя газета", StartApp.shownNames(activity).get(0));

        // With the desktop site on, the web address is sent instead.
        Newspaper.isNonMobileSiteActive = true;
        activity.listFragment.recyclerView.scrollToPosition(0);
        StartApp.idle();
        row(activity, 0).itemView.performClick();
        assertEquals("http://www.my.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void longPressFavouritesABuiltInRowWithoutAnEditItem() {
        MainActivity activity = StartApp.startMain();
        ActionMode mode = longPress(activity, 0);  // 3DNews
        // A built-in row has no edit item, and its favourite item reads unfavourite once the row
        // is a favourite.
        assertNull(mode.getMenu().findItem(R.id.menu_edit));
        assertEquals(activity.getString(R.string.action_favorite), mode.getMenu().findItem(R.id.menu_favorite).getTitle());
        actionItem(mode, R.id.menu_favorite);

        Newspaper.currentFilter = "favorites";
        assertEquals(List.of("3DNews"), StartApp.shownNames(StartApp.startMain()));
        assertEquals(activity.getString(R.string.action_unfavorite),
                longPress(StartApp.startMain(), 0).getMenu().findItem(R.id.menu_favorite).getTitle());
    }

    private static void deleteRow(MainActivity activity, int position) {
        actionItem(longPress(activity, position), R.id.menu_delete);
        // Delete asks first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idle();
    }

    @Test
    public void deleteAsksThenRemovesAUserRowHidesABuiltInOneAndClosesTheOrder() {
        Newspaper.setOrderBy("user");
        MainActivity activity = StartApp.startMain();
        // Under user order the added newspaper comes first, so position 0 is that newspaper, and
        // after its removal position 0 is 3DNews.
        StartApp.add(activity, "Моя газета");
        List<String> expected = StartApp.shownNames(activity);
        expected.remove("Моя газета");
        expected.remove("3DNews");

        deleteRow(activity, 0);  // Моя газета
        deleteRow(activity, 0);  // 3DNews

        assertEquals(expected, StartApp.shownNames(activity));
        assertFalse(Newspaper.getDbAdapter().hasNewspaper("Моя газета"));
        // The user row is removed from the database, while the built-in one is only marked deleted
        // under its key 3dnews.
        assertTrue(Newspaper.getDbAdapter().hasDeletedNewspaper("3dnews"));
        List<String> orders = savedOrder();
        // After the two deletions the saved orders must run 1, 2, 3 with no gap.
        for (int i = 0; i < orders.size(); i++) assertTrue(orders.get(i), orders.get(i).startsWith((i + 1) + " "));
    }

    @Test
    public void editIsFilledFromTheRowRefusesAnEmptyNameAndSavesTheNewOne() {
        // The user filter lists only added newspapers, so the new one is the only row.
        Newspaper.currentFilter = "user";
        MainActivity activity = StartApp.startMain();
        StartApp.add(activity, "Моя газета");
        actionItem(longPress(activity, 0), R.id.menu_edit);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("editNewspaperDialogFragment")).getDialog();
        EditText name = (EditText) dialog.findViewById(R.id.newspaper_name_edit);
        assertEquals("Моя газета", name.getText().toString());
        // The address field shows the saved address without a scheme.
        assertEquals("m.my.example", ((EditText) dialog.findViewById(R.id.newspaper_url_edit)).getText().toString());

        name.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_name_cant_empty), ((TextView) dialog.findViewById(R.id.error_message)).getText().toString());

        name.setText("Наша газета");
        ((EditText) dialog.findViewById(R.id.newspaper_web_url_edit)).setText("www.our.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idle();

        assertFalse(dialog.isShowing());
        assertEquals(List.of("Наша газета"), StartApp.shownNames(activity));
        row(activity, 0).itemView.performClick();
        // The edited web address reaches the page screen as typed, without a scheme.
        assertEquals("www.our.example", shadowOf(activity).getNextStartedActivity().getStringExtra("com.fenvonex.russianewspapers.URL_WEB"));
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends one event per call with no meta state, then runs 20 ms of main looper time so
        // posted work happens between steps.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(list.getContext().getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Drags the row at from by its handle onto the place of the row at to, in small steps. */
    private static void drag(MainActivity activity, int from, int to) {
        RecyclerView list = activity.listFragment.recyclerView;
        View item = row(activity, from).itemView;
        View handle = item.findViewById(R.id.handle);
        // The touch starts at the centre of the handle across and at the centre of the row down.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        // A row takes another's place once it has passed that row's edge.
        float distance = (to - from) * item.getHeight() + Math.signum(to - from) * item.getHeight() / 4f;
        // For example, from 3 to 1 with row height h the distance is -2h - h/4 = -2.25h, covered
        // in 20 equal moves; the row is then released and given a second to settle.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 20; step++) touch(list, MotionEvent.ACTION_MOVE, x, y + distance * step / 20);
        touch(list, MotionEvent.ACTION_UP, x, y + distance);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertDragged(MainActivity activity, int from, int to) {
        List<String> expected = StartApp.shownNames(activity);
        // The expected list moves the name from its old index to the new one, as the drag should;
        // a new start must show the same order, which shows it was saved.
        expected.add(to, expected.remove(from));
        drag(activity, from, to);
        assertEquals(expected, StartApp.shownNames(activity));
        assertEquals(expected, StartApp.shownNames(StartApp.startMain()));
    }

    /** A screen that shows every row: a row dragged past the list's edge would scroll it without end here. */
    @Test
    @Config(qualifiers = "h5000dp")
    public void aDragByTheHandleMovesTheRowAndSavesTheOrder() {
        // Drag handles exist only under user order.
        Newspaper.setOrderBy("user");
        MainActivity activity = StartApp.startMain();
        assertDragged(activity, 3, 1);  // up
        assertDragged(activity, 0, 2);  // down to a middle place
        assertDragged(activity, 79, 80);  // down to the last place
    }
}
