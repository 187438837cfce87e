// Stand-in for the mediation ad SDK's banner and native (express) loads (package
// com.bytedance.sdk.openadsdk; an ad service that no registry serves): only the members the project
// calls. An empty ad id gets the SDK's error callback; any other id gets the shared placeholder
// creative in the container the caller hands over. Callbacks come on the main looper, after the
// call returns.
package com.bytedance.sdk.openadsdk;

import android.text.TextUtils;
import android.view.ViewGroup;

import standin.ads.PlaceholderAd;

public final class AdLoader {
  public static final int ERROR_EMPTY_AD_ID = 40001;

  /** What a loaded ad reports. */
  public interface ExpressAdListener {
    void onError(int code, String message);

    void onShow();

    void onClick();

    void onClose();
  }

  private AdLoader() {}

  public static void loadBannerAd(String adId, ViewGroup container, ExpressAdListener listener) {
    load(adId, container, listener);
  }

  public static void loadNativeAd(String adId, ViewGroup container, ExpressAdListener listener) {
    load(adId, container, listener);
  }

  private static void load(String adId, ViewGroup container, ExpressAdListener listener) {
    if (TextUtils.isEmpty(adId)) {
      PlaceholderAd.post(() -> listener.onError(ERROR_EMPTY_AD_ID, "ad id is empty"));
      return;
    }
    PlaceholderAd.showIn(container, adId,
        PlaceholderAd.listener(listener::onShow, listener::onClick, listener::onClose));
  }
}
