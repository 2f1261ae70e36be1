/*
 * Compares the device API level, read once when the class loads, against Honeycomb.
 */
package com.fenvonex.russianewspapers.b;

import android.os.Build;

public class SdkVersionChecker {
    private static final int sdkVersion = Build.VERSION.SDK_INT;

    public static boolean isHoneycombOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    private static boolean isSdkAtLeast(int val) {
        return sdkVersion >= val;
    }
}
