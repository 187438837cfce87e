// Stand-in for the ad SDK's entry point (com.anythink, an ad service that no registry serves): init
// with the app id, and loads of splash, interstitial, reward and native ads. An empty app id is
// refused; a load before a good init, or with an empty placement id, gets onAdFailed. Creatives are
// the shared placeholder (standin.ads.PlaceholderAd): splash and native into the container handed
// over (a splash once it is laid out with a size), interstitial and reward over the content.
package com.anythink.core.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import standin.ads.PlaceholderAd;

public final class ATSDK {
  private static final String TAG = "ATSDK";
  private static String appId;

  private ATSDK() {}

  /** Takes the app's id, or refuses an empty one (the SDK is then not initialised). */
  public static boolean init(Context context, String appId) {
    ATSDK.appId = appId.isEmpty() ? null : appId;
    Log.d(TAG, ATSDK.appId == null ? "init refused: empty app id" : "init with app id " + appId);
    return ATSDK.appId != null;
  }

  /** The error a load of placementId gets now, or null; the SDK's own ad formats share it. */
  public static AdError loadError(String placementId) {
    if (appId == null) {
      return new AdError(1001, "SDK not initialized");
    }
    if (placementId.isEmpty()) {
      return new AdError(1002, "placement id is empty");
    }
    return null;
  }

  public static void loadSplashAd(ViewGroup container, String placementId, ATAdListener listener) {
    if (failed(placementId, listener)) {
      return;
    }
    ATAdInfo info = new ATAdInfo(placementId);
    PlaceholderAd.whenLaidOut(container, () -> {
      listener.onAdLoaded(info);
      PlaceholderAd.showIn(container, placementId, events(info, listener));
    });
  }

  public static void loadNativeAd(ViewGroup container, String placementId, int width, int height,
      ATAdListener listener) {
    if (failed(placementId, listener)) {
      return;
    }
    ATAdInfo info = new ATAdInfo(placementId);
    PlaceholderAd.post(() -> {
      listener.onAdLoaded(info);
      PlaceholderAd.showIn(container, placementId, new PlaceholderAd.Listener() {
        @Override
        public void onShow(View creative) {
          ViewGroup.LayoutParams params = creative.getLayoutParams();
          params.width = width;
          params.height = height;
          creative.setLayoutParams(params);
          listener.onAdShow(info);
        }

        @Override
        public void onClick() {
          listener.onAdClick(info);
        }

        @Override
        public void onClose() {
          listener.onAdClose(info);
        }
      });
    });
  }

  public static void loadInterstitialAd(String placementId, ATAdListener listener) {
    if (!failed(placementId, listener)) {
      ATAdInfo info = new ATAdInfo(placementId, listener, false, null, null);
      PlaceholderAd.post(() -> listener.onAdLoaded(info));
    }
  }

  /** userId and extraInfo go with the reward, for the app's server to check. */
  public static void loadRewardVideoAd(String placementId, String userId, String extraInfo,
      ATAdListener listener) {
    if (!failed(placementId, listener)) {
      ATAdInfo info = new ATAdInfo(placementId, listener, true, userId, extraInfo);
      PlaceholderAd.post(() -> listener.onAdLoaded(info));
    }
  }

  /** Shows a loaded interstitial or reward ad over the Activity's content. */
  public static void showAd(Activity activity, ATAdInfo info) {
    ATAdListener listener = info.listener;
    if (!info.rewarded) {
      PlaceholderAd.showOverContent(activity, info.placementId, events(info, listener));
      return;
    }
    PlaceholderAd.showOverContent(activity, info.placementId, new PlaceholderAd.Listener() {
      @Override
      public void onShow(View creative) {
        listener.onRewardedVideoStart(info);
        PlaceholderAd.post(() -> {
          listener.onRewardedVideoEnd(info);
          Log.d(TAG, "reward for user " + info.userId + ", extra " + info.extraInfo);
          listener.onReward(info);
        });
      }

      @Override
      public void onClick() {
        listener.onAdClick(info);
      }

      @Override
      public void onClose() {
        listener.onAdClose(info);
      }
    });
  }

  private static boolean failed(String placementId, ATAdListener listener) {
    AdError error = loadError(placementId);
    if (error != null) {
      PlaceholderAd.post(() -> listener.onAdFailed(error));
    }
    return error != null;
  }

  private static PlaceholderAd.Listener events(ATAdInfo info, ATAdListener listener) {
    return PlaceholderAd.listener(
        () -> listener.onAdShow(info), () -> listener.onAdClick(info), () -> listener.onAdClose(info));
  }
}
