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

    public static NewspaperUpdater.UpdateCheckTask fetchTask;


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
                String name_value = "";
                boolean updated = false;
                boolean noMatchingKey = false;

                ArrayList<String> alt_inps = new ArrayList<String>();
                ArrayList<String> unchecked_inps = new ArrayList<String>();
                ArrayList<String> _inps = new ArrayList<String>();
                ArrayList<String> inps = new ArrayList<String>();
                ArrayList<Boolean> boolClick = new ArrayList<Boolean>();


                StringTokenizer st = new StringTokenizer(httpResponse, "|");
                if(!st.hasMoreTokens()){
                    builder.setMessage(R.string.no_update);
                }
                while(st.hasMoreTokens()){

                    String token = st.nextToken();
                    alt_inps.add(token);
                    StringTokenizer mSt = new StringTokenizer(token, ",");
                    while(mSt.hasMoreTokens()){
                        String name_value_pair = mSt.nextToken();

                        String[] name_value_array = name_value_pair.split("=", 2);
                        if (name_value_array.length < 2) continue;

                        String key_value = name_value_array[1];

                        if(name_value_array[0].equals("newspaper_key")){
                            updated = Newspaper.getDbAdapter().hasNewspaper(key_value);
                            noMatchingKey = Newspaper.getDbAdapter().hasDeletedNewspaper(key_value);
                        }
                        if(name_value_array[0].equals("newspaper_name")){
                            name_value = key_value;
                        }
                    }
                    // Known but flagged newspapers are offered unchecked, new ones checked
                    if(updated & noMatchingKey) {
                        _inps.add(name_value);
                        inps.add(token);
                        boolClick.add(false);
                    } else if(!updated) {
                            _inps.add(name_value);
                            inps.add(token);
                            boolClick.add(true);
                    }
                }


                if(_inps.isEmpty()) {
                    builder.setMessage(R.string.no_update);
                }else {
                    builder.setMultiChoiceItems(_inps.toArray(new String[_inps.size()]), toBooleanArray(boolClick), new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                        }
                    });
                }
                builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ListView lw = ((AlertDialog)dialog).getListView();
                        if(lw != null) {
                            SparseBooleanArray checkedItems = lw.getCheckedItemPositions();
                            for (int k = 0; k < inps.size(); k++) {
                                if (checkedItems.get(k) == false) {
                                    unchecked_inps.add(inps.get(k));
                                }
                            }
                            alt_inps.removeAll(unchecked_inps);
                        }

                        Newspaper.getDbAdapter().importNewspapers(activity, alt_inps);
                        RecyclerViewLoader.load(activity, ((MainActivity)activity).listFragment.recyclerView, ((MainActivity)activity).listFragment);

                    }
                });
                AlertDialog dialog = builder.create();

                    dialog.show();

                setUpdatingState(activity);

            }
        }
    };



    private void setUpdatingState(Activity activity){
        if(activity instanceof MainActivity){
            ((MainActivity)activity).setUpdating(false);
        }
    }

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
