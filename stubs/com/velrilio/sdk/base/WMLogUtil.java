// Stand-in for the ad SDK's WMLogUtil (the ad service is not rebuilt here): the SDK's log lines.
package com.velrilio.sdk.base;

import android.util.Log;

public class WMLogUtil {
    public static final String TAG = "WMLogUtil";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
