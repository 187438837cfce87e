// Shared by the YunTu interstitial and reward stand-ins: loads the placeholder creative for the ad
// id and shows it once over the Activity's content, reporting through the actions it is handed.
package com.soltera.yuntu;

import android.app.Activity;

import com.soltera.yuntu.domain.YunTuError;

import java.util.function.Consumer;

import standin.ads.PlaceholderAd;

abstract class YunTuScreenAd {
  private final Activity activity;
  final String adId;
  private boolean loaded;
  private boolean shown;

  YunTuScreenAd(Activity activity, String adId) {
    this.activity = activity;
    this.adId = adId;
  }

  void load(Consumer<YunTuError> onError, Runnable onSuccess) {
    YunTuError error = YunTuSdk.getInstance().loadError(adId);
    PlaceholderAd.post(() -> {
      if (error != null) {
        onError.accept(error);
        return;
      }
      loaded = true;
      onSuccess.run();
    });
  }

  boolean ready() {
    return loaded && !shown;
  }

  void show(Consumer<YunTuError> onError, PlaceholderAd.Listener listener) {
    if (!ready()) {
      PlaceholderAd.post(() -> onError.accept(new YunTuError(40003, "ad not ready")));
      return;
    }
    shown = true;
    PlaceholderAd.showOverContent(activity, adId, listener);
  }
}
