// Stand-in for Crashlytics' core, which no registry serves: it logs through android.util.Log and sends nothing.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    private static final CrashlyticsCore instance = new CrashlyticsCore();

    public static CrashlyticsCore getInstance() {
        return instance;
    }

    public void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public void setString(String key, String value) {
        Log.d("CrashlyticsCore", key + "=" + value);
    }
}
