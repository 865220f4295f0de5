// Stand-in for the BLE library com.cytalio.bletools, which no registry serves: its log.
package com.cytalio.bletools.utils;

import android.util.Log;

public final class BleLog {
    public static boolean isPrint = true;

    public static void d(String msg) {
        if (isPrint) {
            Log.d("BleTools", msg);
        }
    }
}
