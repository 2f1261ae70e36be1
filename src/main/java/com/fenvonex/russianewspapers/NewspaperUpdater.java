/*
 * Downloads the list of newspapers offered for this country, compares it with the local database
 * and lets the user choose which ones to import. The constructor stores the download URLs in
 * static fields and creates the background task. doInBackground fetches the text, and
 * onPostExecute parses it on the UI thread into a multi-choice dialog. Confirming the dialog
 * imports the chosen entries and reloads the main list. MainActivity's updating state is reset
 * after a network error or once the dialog is shown.
 */
package com.fenvonex.russianewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvonex.russianewspapers.b.NetworkUtils;
import com.fenvonex.russianewspapers.b.RecyclerViewLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Where new newspaper is searched and create an AlertDialog.
 */
public class NewspaperUpdater{

    /**
     * This field is static, so each new NewspaperUpdater replaces the task every caller sees. The
     * task is an inner class and calls this updater's helper methods.
     */
    public static NewspaperUpdater.UpdateCheckTask fetchTask;


    /**
     * Both URLs are static and rebuilt from the country resource string on every construction.
     */
    public static String newspapersUrl;
    public static String versionUrl;

    public NewspaperUpdater(Activity activity){
        fetchTask = new UpdateCheckTask(activity);
        this.newspapersUrl = "https://newspapers.example/external/newspaper/get_newspapers_v2.php?name=" + activity.getString(R.string.country);
        this.versionUrl = "https://newspapers.example/external/newspaper/get_newspaper_version.php?name=" + activity.getString(R.string.country);
    }


    public class UpdateCheckTask extends AsyncTask{

        private Activity activity;

        public UpdateCheckTask(Activity activity){
            this.activity = activity;
        }

        /**
         * Returns the raw response, or null after a network error. The error toast and the
         * updating-state reset are posted to the UI thread, because this method runs on the
         * background thread.
         */
        protected String downloadNewspapers(Object... params) {
            String fileContents = null;

            try {
                fileContents = NetworkUtils.fetchUrl(newspapersUrl);
            } catch (IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                        setUpdatingState(activity);
                    }
                });
                return null;
            }
            return fileContents;
        }

        /*
         * Runs on a background thread and downloads the newspaper list.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return downloadNewspapers(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String httpResponse = (String)o;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.new_newspapers);

            if(httpResponse == null){
                builder.setMessage(R.string.no_update);
            } else {
                String name = "";
                boolean known = false;
                boolean deleted = false;

                ArrayList<String> entries = new ArrayList<String>();
                ArrayList<String> uncheckedEntries = new ArrayList<String>();
                ArrayList<String> offeredNames = new ArrayList<String>();
                ArrayList<String> offeredEntries = new ArrayList<String>();
                ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();


                // The response is a list of entries separated by "|", each a comma-separated list
                // of key=value pairs. For example,
                // newspaper_key=k1,newspaper_name=Daily|newspaper_key=k2,newspaper_name=Sport
                // gives two entries. Every entry goes into entries, whether it is offered or not.
                StringTokenizer st = new StringTokenizer(httpResponse, "|");
                if(!st.hasMoreTokens()){
                    builder.setMessage(R.string.no_update);
                }
                while(st.hasMoreTokens()){

                    String token = st.nextToken();
                    entries.add(token);
                    StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
                    while(fieldTokenizer.hasMoreTokens()){
                        String pair = fieldTokenizer.nextToken();

                        // Splits on the first "=" only, so a value may itself contain "="; pairs
                        // without "=" are skipped.
                        String[] parts = pair.split("=", 2);
                        if (parts.length < 2) continue;

                        String value = parts[1];

                        if(parts[0].equals("newspaper_key")){
                            // The key decides whether the entry already exists in the database and
                            // whether it was deleted.
                            known = Newspaper.getDbAdapter().hasNewspaper(value);
                            deleted = Newspaper.getDbAdapter().hasDeletedNewspaper(value);
                        }
                        if(parts[0].equals("newspaper_name")){
                            name = value;
                        }
                    }
                    // Known but flagged newspapers are offered unchecked, new ones checked
                    if(known & deleted) {
                        offeredNames.add(name);
                        offeredEntries.add(token);
                        checkedStates.add(false);
                    } else if(!known) {
                            offeredNames.add(name);
                            offeredEntries.add(token);
                            checkedStates.add(true);
                    }
                }


                // Entries that are known and not deleted are never offered, yet they stay in
                // entries and so reach the import as well.
                if(offeredNames.isEmpty()) {
                    builder.setMessage(R.string.no_update);
                }else {
                    // Dialog positions follow the order of offeredNames and offeredEntries, which
                    // the confirm handler relies on. The item listener does nothing because the
                    // checked state is read from the list view afterwards.
                    builder.setMultiChoiceItems(offeredNames.toArray(new String[offeredNames.size()]), toBooleanArray(checkedStates), new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                        }
                    });
                }
                builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Offered entries left unchecked are removed from entries, so the import
                        // receives the checked offers plus every entry that was never offered.
                        // When the dialog has no list, the filter is skipped.
                        ListView listView = ((AlertDialog)dialog).getListView();
                        if(listView != null) {
                            SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
                            for (int k = 0; k < offeredEntries.size(); k++) {
                                if (checkedItems.get(k) == false) {
                                    uncheckedEntries.add(offeredEntries.get(k));
                                }
                            }
                            entries.removeAll(uncheckedEntries);
                        }

                        // The reload casts the activity to MainActivity.
                        Newspaper.getDbAdapter().importNewspapers(activity, entries);
                        RecyclerViewLoader.load(activity, ((MainActivity)activity).listFragment.recyclerView, ((MainActivity)activity).listFragment);

                    }
                });
                AlertDialog dialog = builder.create();

                    dialog.show();

                // Resets the updating state as soon as the dialog is showing, not when the user
                // answers it.
                setUpdatingState(activity);

            }
        }
    };



    private void setUpdatingState(Activity activity){
        if(activity instanceof MainActivity){
            ((MainActivity)activity).setUpdating(false);
        }
    }

    /**
     * Unboxes the flags, in order, into the primitive array that setMultiChoiceItems requires.
     */
    private boolean[] toBooleanArray(ArrayList<Boolean> boolArrayList){
        boolean[] b = new boolean[boolArrayList.size()];

        int k = 0;
        for(Boolean bool : boolArrayList){
            b[k] = bool;
            k++;
        }

        return b;
    }
}
