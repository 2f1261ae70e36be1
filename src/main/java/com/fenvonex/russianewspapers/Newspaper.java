/*
 * Holds app-wide state in static fields: preferences and their shared editor, the database
 * adapter, and settings loaded from SharedPreferences in onCreate. Some static setters also write
 * their value back to the preferences. The adapter and preference fields stay null until onCreate
 * runs, so static methods that touch them only work after the application has started. onCreate
 * renames the old database file, then creates and opens the adapter, then loads the settings. It
 * starts on the favourites filter only when that option is on and at least one favourite exists.
 */
package com.fenvonex.russianewspapers;

import io.fabric.sdk.android.Fabric;
import com.crashlytics.android.Crashlytics;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

public class Newspaper extends Application {
     private static final String TAG = Newspaper.class.getName();

     private static Newspaper instance;
     private static NewspapersDbAdapter dbAdapter;
     static SharedPreferences prefs;
     static SharedPreferences.Editor prefsEditor;
     /**
      * onCreate overwrites this with the stored value, whose default there is "az".
      */
     public static String orderBy = "user";
     public static int webDbVersion = 0;
     /**
      * Raised by ratingStep on each increment and persisted: 30 becomes 110, then 190.
      */
     public static int ratingCount = 30;
     public static int ratingStep = 80;
     public static int lastPosition = 0;
     public static boolean isRated = false;
     public static boolean isDefaultIEBrowser = false;
     public static boolean extraFlag = false;
     public static boolean isNonMobileSiteActive = false;
     public static boolean isHomeFavorites = false;
     /**
      * Filter for the newspaper list; CategoryAdapter sets it to the chosen type and onCreate may
      * set it to "favorites".
      */
     public static String currentFilter = "all";

     public Newspaper() {
          instance = this;
     }

     /**
      * Uses the shared editor, so it needs onCreate to have run.
      */
     public static void incrementRatingCount() {
          ratingCount += ratingStep;
          prefsEditor.putInt("ratingCount", ratingCount);
          prefsEditor.commit();
     }

     /**
      * Accepts only "az", "usage" or "user"; any other value leaves the order unchanged, and
      * nothing is written to the preferences.
      */
     public static void setOrderBy(String order) {
          if (order.equals("az")) {
               orderBy = "az";
          } else if (order.equals("usage")) {
               orderBy = "usage";
          } else if (order.equals("user")) {
               orderBy = "user";
          }
     }

     public static void setDefaultIEBrowser(boolean state) {
          isDefaultIEBrowser = state;
     }

     public static NewspapersDbAdapter getDbAdapter() {
          return dbAdapter;
     }

     /**
      * Persists the flag as well as setting it, so it survives restarts; NewsBrowserActivity picks
      * its menu from it.
      */
     public static void setNonMobileSiteActive(boolean state) {
          prefsEditor.putBoolean("isNonMobileSiteActive", state);
          isNonMobileSiteActive = state;
          prefsEditor.commit();
     }

     /**
      * Moves the file "newspapersdata" to "newspapersdata.db" in the same directory when it
      * exists; the result of renameTo is not checked.
      */
     private void renameLegacyDatabase() {
          File legacy = getDatabasePath("newspapersdata");
          if (legacy.exists()) {
               File dir = legacy.getParentFile();
               File renamed = new File(dir, "newspapersdata.db");
               legacy.renameTo(renamed);
          }
     }

     /**
      * Commits through a new editor from prefs rather than the shared prefsEditor.
      */
     public static void setRated(boolean state) {
          isRated = state;
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("isRated", state);
          editor.commit();
     }

     @Override
     public void onCreate() {
          super.onCreate();
          Fabric.with(this, new Crashlytics());
          setTheme(R.style.AppTheme);
          // Preferences are set up first because the settings below and the static setters rely on
          // them.
          prefs = PreferenceManager.getDefaultSharedPreferences(this);
          prefsEditor = prefs.edit();

          // The rename runs before the database adapter is created and opened.
          renameLegacyDatabase();
          dbAdapter = new NewspapersDbAdapter(this);
          dbAdapter.open();

          webDbVersion = prefs.getInt("versionWebDB", 0);


          orderBy = prefs.getString("orderBy", "az");
          // A stored order outside the three known values is replaced with "az" and written back,
          // so later reads see a valid value.
          if (!orderBy.equals("az") && !orderBy.equals("usage") && !orderBy.equals("user")) {
               prefsEditor.putString("orderBy", "az");
               orderBy = "az";
               prefsEditor.commit();
          }
          isDefaultIEBrowser = prefs.getBoolean("isDefaultIEBrowser", false);
          isNonMobileSiteActive = prefs.getBoolean("isNonMobileSiteActive", false);
          isHomeFavorites = prefs.getBoolean("isHomeFavorites", false);

          // The favourites filter is used only if the option is on and the database reports at
          // least one favourite; otherwise the filter stays "all".
          if (isHomeFavorites) {
               if (dbAdapter.hasFavorites()) {
                    currentFilter = "favorites";
               }
          }

          isRated = prefs.getBoolean("isRated", false);
          // The current value, 30 unless changed, is the default when nothing is stored.
          ratingCount = prefs.getInt("ratingCount", ratingCount);
     }
}
