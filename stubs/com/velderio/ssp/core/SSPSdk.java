// Stand-in for the SSP ad SDK's entry point (com.velderio.ssp), an outside ad service with its own
// sign-in that is not rebuilt here. init refuses an empty app id by throwing; until a good init,
// the SDK's loads fail. login answers on the main looper: an empty user id fails with a message,
// any other succeeds with the uid the SDK keeps for that user.
package com.velderio.ssp.core;

import android.content.Context;
import com.velderio.ssp.base.listener.LoginCallback;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import standin.ads.PlaceholderAd;

public final class SSPSdk {
  private static String appId;
  private static String channel;
  private static boolean debug;
  private static boolean reqPermission;

  private SSPSdk() {}

  public static void init(Context context, String appId, String channel, boolean debug) {
    if (appId == null || appId.isEmpty()) {
      throw new IllegalArgumentException("appId is empty");
    }
    SSPSdk.appId = appId;
    SSPSdk.channel = channel;
    SSPSdk.debug = debug;
  }

  public static void setReqPermission(boolean reqPermission) {
    SSPSdk.reqPermission = reqPermission;
  }

  public static void login(String userId, LoginCallback callback) {
    PlaceholderAd.post(() -> {
      if (userId == null || userId.isEmpty()) {
        callback.fail("userId is empty");
      } else {
        callback.suc(UUID.nameUUIDFromBytes(userId.getBytes(StandardCharsets.UTF_8)).toString());
      }
    });
  }

  /** Whether a good init has been made (read by the SDK's own ad client). */
  public static boolean isInitialized() {
    return appId != null;
  }
}
