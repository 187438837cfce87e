// Stand-in for the ad SDK's entry point (an ad service that is not rebuilt here). init refuses an
// empty app id; every load fails through the listener's onError until a good init, and for an
// empty ad id. Otherwise it serves the shared placeholder creative: interstitial and reward over
// the Activity's content, splash, express and banner into the container handed over (a splash only
// once that container has been laid out with a size). Callbacks come on the main looper.
package com.dalvovex.sspad.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.dalvovex.sspad.sdk.bean.AdInfo;
import com.dalvovex.sspad.sdk.listener.YLAdLoadAdapter;
import com.dalvovex.sspad.sdk.listener.YLRewardAdAdapter;
import java.util.function.BiConsumer;
import standin.ads.PlaceholderAd;

public final class YLAdSdk {
  private static final int ERROR_NOT_INIT = 40001;
  private static final int ERROR_EMPTY_AD_ID = 40002;
  private static final String TAG = "YLAdSdk";

  private static String mediaId;

  private YLAdSdk() {}

  public static void init(Context context, String appId, boolean isDebug) {
    if (appId == null || appId.isEmpty()) {
      mediaId = null;
      Log.e(TAG, "init refused: empty app id");
      return;
    }
    mediaId = appId;
    if (isDebug) {
      Log.d(TAG, "init " + appId);
    }
  }

  public static void loadInteractionAd(Activity activity, String adId, YLAdLoadAdapter listener) {
    if (refused(adId, listener::onError)) {
      return;
    }
    AdInfo info = new AdInfo();
    PlaceholderAd.post(() -> listener.onAdLoad(info));
    PlaceholderAd.showOverContent(activity, adId, events(info, listener));
  }

  public static void loadSplashAd(Activity activity, ViewGroup container, String adId, YLAdLoadAdapter listener) {
    if (refused(adId, listener::onError)) {
      return;
    }
    AdInfo info = new AdInfo();
    PlaceholderAd.whenLaidOut(container, () -> {
      listener.onAdLoad(info);
      PlaceholderAd.showIn(container, adId, events(info, listener));
    });
  }

  public static void loadExpressAd(Activity activity, ViewGroup container, String adId, YLAdLoadAdapter listener) {
    loadInto(container, adId, listener);
  }

  public static void loadBannerAd(Activity activity, ViewGroup container, String adId, YLAdLoadAdapter listener) {
    loadInto(container, adId, listener);
  }

  public static void loadRewardAd(Activity activity, String adId, YLRewardAdAdapter listener) {
    if (refused(adId, listener::onError)) {
      return;
    }
    AdInfo info = new AdInfo();
    PlaceholderAd.post(() -> listener.onAdLoad(info));
    PlaceholderAd.showOverContent(activity, adId, new PlaceholderAd.Listener() {
      @Override
      public void onShow(View creative) {
        listener.onAdStart(info);
        PlaceholderAd.post(() -> {
          if (creative.getParent() != null) {
            listener.onAdEnd(info);
            listener.onReward(info, true, null);
          }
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

  private static void loadInto(ViewGroup container, String adId, YLAdLoadAdapter listener) {
    if (refused(adId, listener::onError)) {
      return;
    }
    AdInfo info = new AdInfo();
    PlaceholderAd.post(() -> listener.onAdLoad(info));
    PlaceholderAd.showIn(container, adId, events(info, listener));
  }

  /** Reports through onError, after the call returns, why a load is refused; false when it is not. */
  private static boolean refused(String adId, BiConsumer<Integer, String> onError) {
    if (mediaId == null) {
      PlaceholderAd.post(() -> onError.accept(ERROR_NOT_INIT, "SDK not initialized"));
      return true;
    }
    if (adId == null || adId.isEmpty()) {
      PlaceholderAd.post(() -> onError.accept(ERROR_EMPTY_AD_ID, "ad id is empty"));
      return true;
    }
    return false;
  }

  private static PlaceholderAd.Listener events(AdInfo info, YLAdLoadAdapter listener) {
    return PlaceholderAd.listener(
        () -> listener.onAdShow(info), () -> listener.onAdClick(info), () -> listener.onAdClose(info));
  }
}
