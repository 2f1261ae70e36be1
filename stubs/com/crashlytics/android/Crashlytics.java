// Stand-in for Crashlytics, which no registry serves: its core logs through android.util.Log and sends nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    private static Crashlytics instance;
    public final CrashlyticsCore core = CrashlyticsCore.getInstance();

    public Crashlytics() {
        instance = this;
    }

    public static Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }
}
