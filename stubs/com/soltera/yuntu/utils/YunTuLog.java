// Stand-in for the YunTu ad SDK's log helper (an ad service, not rebuilt): writes to
// android.util.Log under the tag "YunTuLog"; debug lines only while the SDK's debug mode is on.
package com.soltera.yuntu.utils;

import android.util.Log;

import com.soltera.yuntu.YunTuSdk;

public final class YunTuLog {
  private static final String TAG = "YunTuLog";

  private YunTuLog() {}

  public static void d(String msg) {
    if (YunTuSdk.getInstance().isDebugEnabled()) {
      Log.d(TAG, msg);
    }
  }

  public static void e(String msg) {
    Log.e(TAG, msg);
  }
}
