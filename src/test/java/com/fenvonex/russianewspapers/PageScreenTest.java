/*
 * Robolectric tests of NewsBrowserActivity, which setUp starts with the extras a tapped row sends:
 * both addresses and the title. The page's WebView is reached through WebPageFragment, and its
 * shadow reports the last loaded address. Through these the tests check switching between the
 * mobile and desktop sites, sharing, and the order back takes: page history first, then earlier
 * newspapers, then leaving. They also cover drawer categories, recreation and how rtsp links leave
 * the app. The controller is kept so one test can recreate the screen.
 */
package com.fenvonex.russianewspapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** NewsBrowserActivity started with the extras a tapped row sends. */
@RunWith(RobolectricTestRunner.class)
public class PageScreenTest {
    private ActivityController<NewsBrowserActivity> controller;
    private NewsBrowserActivity activity;

    @Before
    public void setUp() {
        StartApp.reset();
        // The mobile address is the one loaded first, as the first test checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsBrowserActivity.class)
                .putExtra("com.fenvonex.russianewspapers.URL_WEB", "https://www.sports.ru/")
                .putExtra("com.fenvonex.russianewspapers.URL_MOBILE", "https://m.sports.ru/")
                .putExtra(Intent.EXTRA_TITLE, "Sports.ru");
        // setup runs create, start, postCreate, resume and visible, so the page is already loading
        // when each test begins.
        controller = Robolectric.buildActivity(NewsBrowserActivity.class, intent).setup();
        activity = controller.get();
        StartApp.idle();
    }

    private WebView webView() {
        // The page fragment sits in frame_container on the platform fragment manager.
        return ((WebPageFragment) activity.getFragmentManager().findFragmentById(R.id.frame_container)).webView;
    }

    private String loaded() {
        // Robolectric records the last address given to loadUrl.
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private void back() {
        activity.onBackPressed();
        StartApp.idle();
    }

    /** Taps the drawer's row for the given name. */
    private void openFromDrawer(String name) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.displayList);
        // Only rows that are currently laid out are searched, so the name must be on screen; a
        // missing name fails with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
                StartApp.idle();
                return;
            }
        }
        throw new AssertionError(name + " is not in the drawer");
    }

    @Test
    public void thePageLoadsTheMobileSiteAndTheMenuSwitchesToTheDesktopOne() {
        assertEquals("https://m.sports.ru/", loaded());
        assertEquals("Sports.ru", activity.getTitle());

        // The first toggle loads the desktop address with an X11 user agent and saves
        // isNonMobileSiteActive; the second toggle returns to the mobile address and clears the
        // static flag.
        StartApp.menu(activity, R.id.menu_web_or_mobile);
        assertEquals("https://www.sports.ru/", loaded());
        assertTrue(webView().getSettings().getUserAgentString().contains("X11"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isNonMobileSiteActive", false));

        StartApp.menu(activity, R.id.menu_web_or_mobile);
        assertEquals("https://m.sports.ru/", loaded());
        assertFalse(Newspaper.isNonMobileSiteActive);
    }

    @Test
    public void shareOffersTheAddressThroughAChooser() {
        StartApp.menu(activity, R.id.menu_share);
        // Share goes through a chooser whose wrapped intent carries the loaded mobile address as
        // its text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://m.sports.ru/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backWalksThePageHistoryThenTheOpenedNewspapersThenLeaves() {
        // Two history entries let the WebView go back, so the first back must call goBack once
        // instead of leaving.
        shadowOf(webView()).pushEntryToHistory("https://m.sports.ru/");
        shadowOf(webView()).pushEntryToHistory("https://m.sports.ru/football/");  // a link followed inside the page
        back();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());

        openFromDrawer("Akket");
        assertEquals("Akket", activity.getTitle());
        assertEquals("https://akket.com", loaded());

        // Back from a newspaper opened in place returns to the previous one and its address, not
        // to the main screen; only the next back finishes.
        back();
        assertEquals("Sports.ru", activity.getTitle());
        assertEquals("https://m.sports.ru/", loaded());
        assertFalse(activity.isFinishing());

        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDrawerOpensANewspaperInPlaceSwitchesToCategoriesAndItsHomeCircleLeaves() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        TextView header = (TextView) activity.findViewById(R.id.select_categories);
        // The header toggles the category panel; choosing Sport names the header after it, hides
        // the panel and leaves five rows.
        header.performClick();
        View categories = activity.findViewById(R.id.categories_layout);
        assertEquals(View.VISIBLE, categories.getVisibility());
        StartApp.idle();
        ((RecyclerView) activity.findViewById(R.id.recycler_categories)).findViewHolderForAdapterPosition(3).itemView.performClick();  // Sport
        StartApp.idle();
        assertEquals("Sport", header.getText().toString());
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.displayList)).getAdapter().getItemCount());

        openFromDrawer("Чемпионат");
        assertEquals("Чемпионат", activity.getTitle());
        assertEquals("https://m.championat.com/", loaded());
        // Opening from the drawer counts one visit and closes the drawer.
        assertEquals(1, Newspaper.getDbAdapter().getTotalCounter());
        StartApp.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // The home circle finishes the screen.
        activity.findViewById(R.id.home_circle).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenShowsTheSameNewspaper() {
        openFromDrawer("Akket");
        // After recreation the screen keeps both the newspaper shown and the one below it, so two
        // backs still lead out.
        controller.recreate();
        activity = controller.get();
        StartApp.idle();
        assertEquals("Akket", activity.getTitle());
        assertEquals("https://akket.com", loaded());
        back();
        assertEquals("Sports.ru", activity.getTitle());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anRtspLinkGoesToAnotherAppAndOtherLinksStayInThePage() {
        // For rtsp the client returns true and starts an ACTION_VIEW with the same address; for an
        // https link it returns false, so the WebView loads it itself.
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), request("rtsp://tv.example/live")));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("rtsp://tv.example/live", view.getDataString());
        assertFalse(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), request("https://m.sports.ru/hockey/")));
        // With no app for the link, the page stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The client must still report the link as handled.
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), request("rtsp://tv.example/live")));
        assertFalse(activity.isFinishing());
    }

    /**
     * A minimal main-frame GET with a user gesture, no redirect and null headers, enough for
     * shouldOverrideUrlLoading to read the address.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
