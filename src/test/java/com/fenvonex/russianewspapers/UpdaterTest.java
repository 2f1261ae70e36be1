/*
 * Drives the update check through MainActivity's options menu. Each test that needs a server calls
 * serve before checkForUpdates: serve starts UpdateServer on a free local port and points the
 * JVM's https.proxyHost and https.proxyPort at it, so the app's HTTPS fetch reaches that server.
 * checkForUpdates taps the update item and waits on the static NewspaperUpdater.fetchTask. The
 * test then reads the offer dialog through ShadowAlertDialog, or reads the toast. setUp and
 * tearDown clear the static state and the proxy properties, so one test's server and task never
 * reach the next test.
 */
package com.fenvonex.russianewspapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

/** The update check through MainActivity's menu, against the update server's stand-in as the app's proxy. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    /**
     * This stays null in tests that serve nothing, which is why tearDown checks it before closing.
     */
    private ServerSocket server;

    @Before
    public void setUp() {
        StartApp.reset();
        // The task is static and would outlive a test, so withoutANetworkNothingIsFetched could
        // not tell whether its own tap started one.
        NewspaperUpdater.fetchTask = null;
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.close();
        // Without clearing these, a later test would send its request to a proxy port that is
        // already closed.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private void serve(Path data) throws Exception {
        // Port 0 lets the system pick a free port, and getLocalPort then gives the real one.
        server = UpdateServer.start(0, data);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
    }

    /** Taps the update item and waits for the fetch to end. */
    private static MainActivity checkForUpdates() throws InterruptedException {
        MainActivity activity = StartApp.startMain();
        // The click goes through the shadow and not StartApp.menu, so the main looper is not idled
        // and the progress action view is still set for the check below.
        shadowOf(activity).clickMenuItem(R.id.menu_update);
        // The fetch's end is posted to the main thread, which runs nothing before awaitFetch.
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_update).getActionView());
        // This polls at most 1000 times, 10 ms apart (about 10 seconds), and idles each time so
        // the result the fetch posts to the main thread gets to run.
        StartApp.awaitFetch();
        return activity;
    }

    @Test
    public void newOnesAreOfferedCheckedDeletedOnesUncheckedAndOkImportsTheChecked() throws Exception {
        // habr becomes a deleted built-in row, which the server then offers again.
        Newspaper.getDbAdapter().removeNewspaper("habr");
        serve(Paths.get("stubs/updateserver/newspapers.txt"));
        MainActivity activity = checkForUpdates();
        // With the user sort chosen, the imported iXBT is expected at the head of the list.
        StartApp.menu(activity, R.id.menu_sort_user);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        List<String> offered = new ArrayList<>();
        // Each entry is recorded as "name=checked", for example "iXBT=true".
        for (int i = 0; i < list.getCount(); i++) offered.add(list.getItemAtPosition(i) + "=" + list.isItemChecked(i));
        assertEquals(Arrays.asList("iXBT=true", "Хабр=false", "Киноафиша=true"), offered);
        // Once the fetch has ended, the progress action view has been taken off the update item.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_update).getActionView());

        // Clicking position 2 toggles its check off.
        list.performItemClick(list, 2, 0);  // uncheck Киноафиша
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idle();

        assertEquals("iXBT", StartApp.shownNames(activity).get(0));
        assertFalse(StartApp.shownNames(activity).contains("Киноафиша"));
        assertFalse(StartApp.shownNames(activity).contains("Хабр"));
        // habr was left unchecked, so it stays deleted.
        assertTrue(Newspaper.getDbAdapter().hasDeletedNewspaper("habr"));
        Newspaper.currentFilter = "favorites";
        // Under the favourites filter only iXBT is listed, so the imported row was marked as a
        // favourite and no other row is one.
        assertEquals(Arrays.asList("iXBT"), StartApp.shownNames(StartApp.startMain()));
    }

    @Test
    public void aCheckedDeletedOneComesBackFirstAKnownOneTakesTheServersAddressAndAnEmptyValueIsKept() throws Exception {
        Newspaper.getDbAdapter().removeNewspaper("habr");
        Path data = Files.createTempFile("newspapers", ".txt");
        // Each line is "COUNTRY field=value,...", and kuranty's newspaper_web_url is left empty on
        // purpose.
        Files.write(data, ("russia newspaper_key=habr,newspaper_name=Хабр,newspaper_url=https://habr.com,newspaper_web_url=https://habr.com,newspaper_type=tech\n"
                + "russia newspaper_key=lenta,newspaper_name=Лента,newspaper_url=https://m.lenta.example,newspaper_web_url=https://lenta.example,newspaper_type=news\n"
                + "russia newspaper_key=kuranty,newspaper_name=Куранты,newspaper_url=https://kuranty.example,newspaper_web_url=,newspaper_type=news\n")
                .getBytes(StandardCharsets.UTF_8));
        serve(data);
        MainActivity activity = checkForUpdates();
        StartApp.menu(activity, R.id.menu_sort_user);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Position 0 is the deleted Хабр, which is offered unchecked; this click checks it.
        dialog.getListView().performItemClick(dialog.getListView(), 0, 0);  // check Хабр
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idle();

        // Both imported rows lead the user-sorted list, Куранты first, then the restored Хабр.
        assertEquals(Arrays.asList("Куранты", "Хабр"), StartApp.shownNames(activity).subList(0, 2));
        assertEquals("https://m.lenta.example", StartApp.column("lenta", "newspaper_url"));
        assertEquals("", StartApp.column("kuranty", "newspaper_web_url"));
    }

    @Test
    public void nothingNewSaysThereIsNoUpdate() throws Exception {
        Path data = Files.createTempFile("newspapers", ".txt");
        // lenta is already built in, so the answer holds nothing new.
        Files.write(data, "russia newspaper_key=lenta,newspaper_name=Лента,newspaper_url=https://m.lenta.ru,newspaper_web_url=https://lenta.ru,newspaper_type=news\n".getBytes(StandardCharsets.UTF_8));
        serve(data);
        MainActivity activity = checkForUpdates();

        assertEquals(activity.getString(R.string.no_update), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anUnreachableServerIsToldAndTheProgressGoes() throws Exception {
        // No stand-in: the request goes to the app's own host, which can't be reached from here.
        MainActivity activity = checkForUpdates();

        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_update).getActionView());
        // A failed fetch shows a toast and opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutANetworkNothingIsFetched() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network info means there is no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = StartApp.startMain();
        StartApp.menu(activity, R.id.menu_update);

        // A null task shows that the tap never started a fetch; this depends on setUp clearing the
        // static field.
        assertNull(NewspaperUpdater.fetchTask);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
