/*
 * Runs the main screen: a toolbar with a drawer toggle, the newspaper list fragment, and an
 * options menu whose items reorder the list, add a newspaper, start an update or flip two saved
 * settings. Choices go through Newspaper's shared prefsEditor and its static fields. The list is
 * rebuilt through reloadList after each change of order or content. optionsMenu is set only once
 * onCreateOptionsMenu runs, so setUpdating does nothing before then. A static flag raised by
 * onBrowserOpened makes the next onResume reload the list, and onBackPressed may show the rating
 * dialog instead of leaving.
 */
package com.fenvonex.russianewspapers;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenvonex.russianewspapers.b.NetworkUtils;
import com.fenvonex.russianewspapers.b.RecyclerViewLoader;
import com.fenvonex.russianewspapers.c.AnchorPointProvider;
import com.github.amlcurran.showcaseview.ShowcaseView;

/**
 * The launcher: the newspaper list in list_fragment, and the categories in the left_drawer.
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity {
     /**
      * Package-visible so the tests can reach its recyclerView; onCreate finds it through the
      * platform fragment manager, not the support one the dialogs use.
      */
     NewspaperListFragment listFragment;
     private ActionBarDrawerToggle drawerToggle;
     private Menu optionsMenu;
     /**
      * Set just before a newspaper opens in the outside browser, so the list is reloaded with the
      * new visit when this screen comes back.
      */
     private static boolean browserOpened = false;

     /**
      * Static so it can be called without a MainActivity instance; it only raises the flag, and
      * onResume clears it and reloads.
      */
     public static void onBrowserOpened() {
          browserOpened = true;
     }

     /**
      * Shows a progress view on the update item while NewspaperUpdater fetches, as
      * NewsBrowserActivity.showRefreshProgress does on its refresh item.
      */
     public void setUpdating(boolean updating) {
          // Null until onCreateOptionsMenu has run, so a call before the menu exists changes
          // nothing.
          if (optionsMenu == null) return;
          MenuItem item = optionsMenu.findItem(R.id.menu_update);
          if (updating) {
               MenuItemCompat.setActionView(item, R.layout.actionbar_indeterminate_progress);
          } else {
               // The cast picks the View overload of setActionView; null removes the progress view
               // and shows the plain item again.
               MenuItemCompat.setActionView(item, (View) null);
          }
     }

     /**
      * Reloads the list and sets its adapter again, so that new rows are made for the current
      * order: only the user's own order gives them the drag handle.
      */
     private void reloadList() {
          RecyclerView recyclerView = listFragment.recyclerView;
          RecyclerViewLoader.load(this, recyclerView, listFragment);
          recyclerView.setAdapter(recyclerView.getAdapter());
     }

     private void setOrderBy(String order) {
          // The stored key is read back from Newspaper.orderBy after setOrderBy, so the saved
          // value is the one Newspaper keeps, and a restart restores that order.
          Newspaper.setOrderBy(order);
          Newspaper.prefsEditor.putString("orderBy", Newspaper.orderBy);
          // commit writes synchronously, so the preference is stored before the list reloads.
          Newspaper.prefsEditor.commit();
          reloadList();
     }

     /**
      * Flips a checkable settings item, keeps its new state in the preference named key and
      * returns it.
      */
     private static boolean toggleSetting(MenuItem item, String key) {
          // The state is flipped first and then read back, so the stored value and the returned
          // value are both the new state: an unchecked item gives true.
          item.setChecked(!item.isChecked());
          Newspaper.prefsEditor.putBoolean(key, item.isChecked());
          Newspaper.prefsEditor.commit();
          return item.isChecked();
     }

     private void showAddNewspaperDialog() {
          AddNewspaperDialog dialog = new AddNewspaperDialog();
          dialog.setOnAddListener(new AddNewspaperDialog.AddNewspaperListener() {
               @Override
               public void onNewspaperAdded() {
                    // Runs when the dialog reports an added newspaper, rebuilding the rows so the
                    // new one appears in the current order.
                    reloadList();
               }
          });
          dialog.show(getSupportFragmentManager(), "addNewspaperDialog");
     }

     @Override
     public void onBackPressed() {
          // Until the app is rated, a back press once the total visit count reaches ratingCount
          // (>=) shows the rating dialog and keeps the screen open. Below that, or once rated,
          // back leaves as usual.
          if (!Newspaper.isRated && Newspaper.getDbAdapter().getTotalCounter() >= Newspaper.ratingCount) {
               new RateAppDialogFragment().show(getSupportFragmentManager(), "rateAppDialog");
          } else {
               super.onBackPressed();
          }
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_main);
          Toolbar actionBar = (Toolbar) findViewById(R.id.app_bar);
          setSupportActionBar(actionBar);
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          getSupportActionBar().setHomeButtonEnabled(true);
          DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
          drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, actionBar, R.string.drawer_open, R.string.drawer_close);
          // The toggle listens to the drawer so its icon follows open and close; onPostCreate
          // syncs it after the state is restored.
          drawerLayout.addDrawerListener(drawerToggle);
          listFragment = (NewspaperListFragment) getFragmentManager().findFragmentById(R.id.list_fragment);

          // The first start points at the menu; singleShot keeps it to that once.
          new ShowcaseView.Builder(this)
                  .setTarget(new AnchorPointProvider(R.id.app_bar, this, 2))
                  .setContentTitle(R.string.hint_title)
                  .setContentText(R.string.hint_text)
                  .singleShot(1)
                  .build();
     }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
          // Kept so setUpdating can find the update item later.
          optionsMenu = menu;
          getMenuInflater().inflate(R.menu.menu_main, menu);
          // Check marks come from Newspaper's static flags, so a restarted screen shows the saved
          // settings.
          menu.findItem(R.id.menu_default_browser).setChecked(Newspaper.isDefaultIEBrowser);
          menu.findItem(R.id.menu_home_favorites).setChecked(Newspaper.isHomeFavorites);
          return super.onCreateOptionsMenu(menu);
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
          // The toggle handles the home button first; any other item falls through to the switch.
          if (drawerToggle.onOptionsItemSelected(item)) {
               return true;
          }
          switch (item.getItemId()) {
               case R.id.menu_update:
                    // isNetworkAvailable itself tells the user when there is no network.
                    if (NetworkUtils.isNetworkAvailable(this)) {
                         setUpdating(true);
                         new NewspaperUpdater(this);
                         NewspaperUpdater.fetchTask.execute();
                    }
                    return true;
               case R.id.menu_add:
                    showAddNewspaperDialog();
                    return true;
               case R.id.menu_sort_az:
                    setOrderBy("az");
                    return true;
               case R.id.menu_sort_usage:
                    setOrderBy("usage");
                    return true;
               case R.id.menu_sort_user:
                    setOrderBy("user");
                    return true;
               case R.id.menu_default_browser:
                    // toggleSetting stores the flipped state and returns it; the default-browser
                    // flag goes through Newspaper's setter, while the home-favourites flag is
                    // assigned directly.
                    Newspaper.setDefaultIEBrowser(toggleSetting(item, "isDefaultIEBrowser"));
                    return true;
               case R.id.menu_home_favorites:
                    Newspaper.isHomeFavorites = toggleSetting(item, "isHomeFavorites");
                    return true;
          }
          return super.onOptionsItemSelected(item);
     }

     @Override
     protected void onPostCreate(Bundle savedInstanceState) {
          super.onPostCreate(savedInstanceState);
          // Synced after onCreate's state is restored, so the toggle icon matches whether the
          // drawer is open.
          drawerToggle.syncState();
     }

     @Override
     protected void onResume() {
          super.onResume();
          // Cleared before reloading, so one return from the browser reloads once; later resumes
          // skip the reload until onBrowserOpened runs again.
          if (browserOpened) {
               browserOpened = false;
               // Unlike reloadList, this does not set the adapter again; under usage order the
               // visited row moves up, as the rows test expects.
               RecyclerViewLoader.load(this, listFragment.recyclerView, listFragment);
          }
     }
}
