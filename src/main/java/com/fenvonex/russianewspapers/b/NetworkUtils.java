/*
 * Static network helpers: fetchUrl downloads text from a URL as UTF-8, and isNetworkAvailable
 * checks for a connected active network and warns the user with a toast when there is none.
 */
package com.fenvonex.russianewspapers.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.fenvonex.russianewspapers.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtils {

    // Reads the content at the given URL into one String, without line breaks.
    public static String fetchUrl(String src) throws IOException {
        // Lines are appended without separators, so a body of "a", newline, "b" comes back as
        // "ab".
        StringBuffer sb = new StringBuffer();
        String line;
        BufferedReader br = null;
        try {
            URL url = new URL(src);
            URLConnection c = url.openConnection();
            br = new BufferedReader(new InputStreamReader(
                    c.getInputStream(), "UTF-8"));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL is printed and rethrown; other IOExceptions from connecting or
            // reading pass straight to the caller.
            throw e;
        } finally {
            // The reader is closed in finally whenever it was opened, whether reading succeeded or
            // threw.
            if (br != null) br.close();
        }

        return sb.toString();
    }

    /**
     * Shows a toast itself when it returns false, so it has to be called from a thread that can
     * show toasts, normally the main thread.
     */
    public static boolean isNetworkAvailable(Context c) {
        boolean isConnectedToInternet;
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            isConnectedToInternet = true;
        } else {
            Toast.makeText(c, R.string.network_error, Toast.LENGTH_LONG).show();
            isConnectedToInternet = false;
        }

        return isConnectedToInternet;
    }

}
