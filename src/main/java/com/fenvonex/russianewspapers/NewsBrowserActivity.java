/*
 * Shows one newspaper in a WebPageFragment in frame_container, with a NavigationDrawerFragment in
 * a drawer opened from the toolbar. On first creation it reads the mobile URL, web URL and title
 * from the launching intent and opens that newspaper. Each opened newspaper replaces the page and
 * adds a back-stack entry named after the newspaper. Back first steps through the page's own
 * history, then pops entries and restores the title from the entry below. On the last entry it
 * leaves the activity. currentItem is saved and restored across recreation, and the toolbar menu
 * depends on Newspaper.isNonMobileSiteActive.
 */
package com.fenvonex.russianewspapers;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class NewsBrowserActivity extends android.support.v7.app.AppCompatActivity {
     FragmentManager fragmentManager;
     /**
      * The newspaper on screen; onSaveInstanceState reads it, so it must be set before the
      * activity can be saved.
      */
     NewspaperItem currentItem;
     private ActionBarDrawerToggle drawerToggle;
     private String title = "";
     /**
      * Null until onCreateOptionsMenu runs; until then showRefreshProgress does nothing.
      */
     private Menu optionsMenu;
     WebPageFragment browserFragment = null;

     /**
      * Each call replaces the page and adds a back-stack entry named after the newspaper;
      * onBackPressed uses that name to restore the title.
      */
     public void openNewspaper(NewspaperItem newspaper) {
          browserFragment = new WebPageFragment();

          Bundle args = new Bundle();
          args.putString("urlWeb", newspaper.webUrl);
          args.putString("urlMobile", newspaper.url);
          browserFragment.setArguments(args);

          fragmentManager = getFragmentManager();
          fragmentManager.beginTransaction().replace(R.id.frame_container, browserFragment).addToBackStack(newspaper.name).commit();
     }

     /**
      * Swaps the refresh item's action view for the progress layout while refreshing, and removes
      * it again to bring the plain item back.
      */
     public void showRefreshProgress(boolean refreshing) {
          if (optionsMenu == null) return;
          MenuItem item = optionsMenu.findItem(R.id.menu_refresh);
          if (item == null) return;

          if (refreshing) {
               MenuItemCompat.setActionView(item, R.layout.actionbar_indeterminate_progress);
          } else {
               MenuItemCompat.setActionView(item, (View) null);
          }
     }

     @Override
     public void finish() {
          super.finish();
     }

     @Override
     public void onBackPressed() {
          // The cast relies on frame_container holding only WebPageFragment instances.
          WebPageFragment fragment = ((WebPageFragment) getFragmentManager().findFragmentById(R.id.frame_container));
          if (fragment != null) {
               if (fragment.canGoBack()) {
                    fragment.goBack();
               } else {
                    int backStackCount = getFragmentManager().getBackStackEntryCount();
                    // popBackStack runs asynchronously, so the indices still reflect the stack
                    // before the pop: with 3 entries (0, 1, 2), entry 2 is popped and the title
                    // comes from entry 1, index 3 - 2.
                    if (backStackCount != 1) {
                         getFragmentManager().popBackStack();
                         setTitle(getFragmentManager().getBackStackEntryAt(backStackCount - 2).getName());
                    } else {
                         // first call pops the remaining back stack entry, second leaves the activity
                         super.onBackPressed();
                         super.onBackPressed();
                    }
               }
          } else {
               super.onBackPressed();
          }
     }

     @Override
     public void onConfigurationChanged(android.content.res.Configuration newConfig) {
          super.onConfigurationChanged(newConfig);
          // drawerToggle is created in onCreate and must exist before any configuration change
          // reaches here.
          drawerToggle.onConfigurationChanged(newConfig);
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.news_browser);
          Toolbar actionBar = (Toolbar) findViewById(R.id.app_bar);
          setSupportActionBar(actionBar);

          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          getSupportActionBar().setHomeButtonEnabled(true);
          DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
          // Opening or closing the drawer invalidates the menu so it is rebuilt for the new state.
          drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, actionBar, R.string.drawer_open, R.string.drawer_close) {

               @Override
               public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();
               }

               @Override
               public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    invalidateOptionsMenu();
               }

          };
          drawerLayout.addDrawerListener(drawerToggle);

          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          getSupportActionBar().setHomeButtonEnabled(true);

          // A recreated screen gets its drawer, its pages and their back stack back from the
          // fragment manager, so they are added only when the screen is first created.
          if (savedInstanceState == null) {
               NavigationDrawerFragment navigationDrawer = new NavigationDrawerFragment();
               getFragmentManager().beginTransaction().add(R.id.left_drawer, navigationDrawer).commit();
          }

          showRefreshProgress(true);

          Intent intent = getIntent();
          // On recreation this block is skipped; the fragment manager keeps the pages and
          // onRestoreInstanceState rebuilds currentItem.
          if (intent != null && savedInstanceState == null) {
               // The extra keys must match those the launching intent uses; the title comes from
               // Intent.EXTRA_TITLE.
               String urlMobile = intent.getStringExtra("com.fenvonex.russianewspapers.URL_MOBILE");
               String urlWeb = intent.getStringExtra("com.fenvonex.russianewspapers.URL_WEB");
               title = intent.getStringExtra(Intent.EXTRA_TITLE);
               currentItem = new NewspaperItem();
               currentItem.name = title;
               currentItem.url = urlMobile;
               currentItem.webUrl = urlWeb;
               setTitle(title);
               openNewspaper(currentItem);
          }
     }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
          optionsMenu = menu;
          MenuInflater inflater = getMenuInflater();
          // The menu is chosen by the desktop-site flag each time it is built, so invalidating the
          // menu lets it follow a change of that flag.
          if (Newspaper.isNonMobileSiteActive) {
               inflater.inflate(R.menu.menu_news_browser_web, menu);
          } else {
               inflater.inflate(R.menu.menu_news_browser_mobile, menu);
          }
          return super.onCreateOptionsMenu(menu);
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
          WebPageFragment webPageFragment = ((WebPageFragment) getFragmentManager().findFragmentById(R.id.frame_container));
          // The drawer toggle gets the first chance at the click and consumes it when it handles
          // the drawer.
          if (drawerToggle.onOptionsItemSelected(item)) {
               return true;
          }
          switch (item.getItemId()) {
               case R.id.menu_web_or_mobile:
                    webPageFragment.toggleDesktopMode(item);
                    webPageFragment.showUrl();
                    break;
               case R.id.menu_share:
                    webPageFragment.share();
                    break;
               case R.id.menu_refresh:
                    webPageFragment.webView.reload();
                    break;
               case android.R.id.home:
                    // When the list is ordered by usage, Home starts MainActivity afresh before
                    // finishing; in any other order it only finishes.
                    if (Newspaper.orderBy.equals("usage")) {
                         Intent i = new Intent(this, MainActivity.class);
                         startActivity(i);
                         finish();
                    } else {
                         finish();
                         return true;
                    }
          }
          return super.onOptionsItemSelected(item);
     }

     @Override
     protected void onPause() {
          super.onPause();
     }

     @Override
     protected void onPostCreate(Bundle savedInstanceState) {
          super.onPostCreate(savedInstanceState);
          // Synced after restoration so the toggle icon matches whether the drawer is open.
          drawerToggle.syncState();
     }

     @Override
     public boolean onPrepareOptionsMenu(Menu menu) {
          return super.onPrepareOptionsMenu(menu);
     }

     @Override
     protected void onRestoreInstanceState(Bundle savedInstanceState) {
          // Keys must match those written in onSaveInstanceState. The fragment manager has already
          // reopened the saved page; this restores the newspaper it shows and its title.
          currentItem = new NewspaperItem();
          currentItem.name = savedInstanceState.getString("name");
          currentItem.url = savedInstanceState.getString("mobile");
          currentItem.webUrl = savedInstanceState.getString("web");
          setTitle(currentItem.name);
     }

     @Override
     protected void onResume() {
          super.onResume();
          // This sets the title on the framework action bar, and only when one exists; the toolbar
          // is the support action bar.
          if (getActionBar() != null) {
               getActionBar().setTitle(title);
          }
     }

     @Override
     protected void onSaveInstanceState(Bundle outstate) {
          // Keys match those read in onRestoreInstanceState.
          outstate.putString("name", currentItem.name);
          outstate.putString("mobile", currentItem.url);
          outstate.putString("web", currentItem.webUrl);
          super.onSaveInstanceState(outstate);
     }

     @Override
     protected void onStart() {
          super.onStart();
     }

     @Override
     protected void onStop() {
          super.onStop();
     }
}
