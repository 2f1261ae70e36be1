package com.fenvonex.russianewspapers;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here, Robolectric, as the launcher does, and prints the main screen:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== " + activity.getTitle());
        for (String name : shownNames(activity)) System.out.println(name);

        // With -Dhttps.proxyHost/-Dhttps.proxyPort pointing at the update server's stand-in: tap "Update".
        if (System.getProperty("https.proxyHost") != null) {
            menu(activity, R.id.menu_update);
            awaitFetch();
            android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("== " + activity.getString(R.string.new_newspapers));
            for (int i = 0; dialog != null && dialog.getListView() != null && i < dialog.getListView().getCount(); i++) {
                System.out.println((dialog.getListView().isItemChecked(i) ? "[x] " : "[ ] ") + dialog.getListView().getItemAtPosition(i));
            }
        }
    }

    /** A column of the shown (not deleted) newspaper with the given key, or null when none is shown. */
    static String column(String key, String column) {
        android.database.Cursor c = Newspaper.getDbAdapter().queryNewspapers("all");
        try {
            while (c.moveToNext()) {
                if (c.getString(c.getColumnIndex("newspaper_key")).equals(key)) return c.getString(c.getColumnIndex(column));
            }
            return null;
        } finally {
            c.close();
        }
    }

    /** Clears the app's static state that a test before may have left, as a new process would. */
    static void reset() {
        Newspaper.currentFilter = "all";
        Newspaper.lastPosition = 0;
        Newspaper.ratingCount = 30;
    }

    /** Starts the app again in the same data folder, as a new process would. */
    static void restartApp() {
        reset();
        RuntimeEnvironment.getApplication().onCreate();
    }

    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for NewspaperUpdater's fetch to end, running what it posts to the main thread. */
    static void awaitFetch() throws InterruptedException {
        for (int i = 0; i < 1000 && NewspaperUpdater.fetchTask.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Ends a drawer's slide, which moves only as it is drawn: lets its time pass, then draws it once. */
    static void settle(android.view.View drawer) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((android.view.View) drawer.getParent()).draw(new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** Fills in the main screen's add dialog with a name and two addresses and taps OK; returns the dialog. */
    static android.app.AlertDialog add(MainActivity activity, String name) {
        menu(activity, R.id.menu_add);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ((android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("addNewspaperDialog")).getDialog();
        ((TextView) dialog.findViewById(R.id.newspaper_name_edit)).setText(name);
        ((TextView) dialog.findViewById(R.id.newspaper_url_edit)).setText("m.my.example");
        ((TextView) dialog.findViewById(R.id.newspaper_web_url_edit)).setText("www.my.example");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** Taps an options menu item, as the toolbar's menu does. */
    static void menu(Activity activity, int id) {
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The names the main list shows, in order. */
    static java.util.List<String> shownNames(Activity activity) {
        RecyclerView list = ((MainActivity) activity).listFragment.recyclerView;
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.text)).getText().toString());
        }
        return names;
    }
}
