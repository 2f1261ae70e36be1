package com.fenvonex.russianewspapers;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * The launcher: the newspaper list in list_fragment, and the categories in the left_drawer.
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity {
     NewspaperListFragment listFragment;
     private ActionBarDrawerToggle drawerToggle;

     public static void onBrowserOpened() {
     }

     public void setUpdating(boolean updating) {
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
          drawerLayout.addDrawerListener(drawerToggle);
          listFragment = (NewspaperListFragment) getFragmentManager().findFragmentById(R.id.list_fragment);
     }

     @Override
     protected void onPostCreate(Bundle savedInstanceState) {
          super.onPostCreate(savedInstanceState);
          drawerToggle.syncState();
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
          return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
     }
}
