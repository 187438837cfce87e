// Stand-in for the SSP ad SDK's ad client (com.velderio.ssp), an outside ad service that is not
// rebuilt here. Every request answers on the main looper after it returns: before a good
// SSPSdk.init, or with an empty ad id, it fails through the listener's error callback; any other
// id gets the shared placeholder creative. Splash, banner and express ads go into the container
// handed over (a splash only once that container has been laid out with a size); interstitial,
// full-screen video and reward ads go over the Activity's content. A reward ad reports its load
// once shown (its play starts), then, while still shown, its play end and its reward.
package com.velderio.ssp.ad.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import com.velderio.ssp.ad.bean.SSPAd;
import com.velderio.ssp.ad.listener.AdLoadAdapter;
import com.velderio.ssp.ad.listener.RewardVideoAdAdapter;
import com.velderio.ssp.core.SSPSdk;
import standin.ads.PlaceholderAd;

public class AdClient {
  private static final int ERROR_NOT_INITIALIZED = 1001;
  private static final int ERROR_EMPTY_AD_ID = 1002;
  /** The kind of creative played: this SDK serves only its placeholder. */
  private static final int TYPE_PLACEHOLDER = 0;

  private final Activity activity;

  public AdClient(Activity activity) {
    this.activity = activity;
  }

  public void requestSplashAd(ViewGroup container, String adId, AdLoadAdapter listener) {
    if (!refused(adId, listener)) {
      PlaceholderAd.whenLaidOut(container, () -> PlaceholderAd.showIn(container, adId, shown(listener)));
    }
  }

  public void requestBannerAd(ViewGroup container, String adId, AdLoadAdapter listener) {
    if (!refused(adId, listener)) {
      PlaceholderAd.showIn(container, adId, shown(listener));
    }
  }

  public void requestExpressAd(ViewGroup container, String adId, AdLoadAdapter listener) {
    if (!refused(adId, listener)) {
      PlaceholderAd.showIn(container, adId, shown(listener));
    }
  }

  public void requestInteractionAd(String adId, AdLoadAdapter listener) {
    if (!refused(adId, listener)) {
      PlaceholderAd.showOverContent(activity, adId, shown(listener));
    }
  }

  public void requestFullScreenVideoAd(String adId, AdLoadAdapter listener) {
    if (!refused(adId, listener)) {
      PlaceholderAd.showOverContent(activity, adId, shown(listener));
    }
  }

  public void requestRewardAd(String adId, RewardVideoAdAdapter listener) {
    int code = errorCode(adId);
    if (code != 0) {
      PlaceholderAd.post(() -> listener.loadRewardAdFail(message(code)));
      return;
    }
    SSPAd ad = new SSPAd();
    PlaceholderAd.showOverContent(activity, adId, new PlaceholderAd.Listener() {
      @Override
      public void onShow(View creative) {
        listener.loadRewardAdSuc(ad);
        PlaceholderAd.post(() -> {
          if (creative.getParent() != null) {
            listener.playRewardVideoCompleted(TYPE_PLACEHOLDER);
            listener.onReward(TYPE_PLACEHOLDER);
          }
        });
      }

      @Override
      public void onClose() {
        listener.rewardVideoClosed();
      }
    });
  }

  /** The SDK's error code for a request it refuses; 0 where it serves the ad. */
  private static int errorCode(String adId) {
    if (!SSPSdk.isInitialized()) {
      return ERROR_NOT_INITIALIZED;
    }
    return adId == null || adId.isEmpty() ? ERROR_EMPTY_AD_ID : 0;
  }

  private static String message(int code) {
    return code == ERROR_NOT_INITIALIZED ? "sdk not initialized" : "adId is empty";
  }

  private static boolean refused(String adId, AdLoadAdapter listener) {
    int code = errorCode(adId);
    if (code != 0) {
      PlaceholderAd.post(() -> listener.onError(code, message(code)));
    }
    return code != 0;
  }

  private static PlaceholderAd.Listener shown(AdLoadAdapter listener) {
    SSPAd ad = new SSPAd();
    return PlaceholderAd.listener(() -> {
      listener.onAdLoad(ad);
      listener.onAdShow(ad);
    }, () -> listener.onAdClick(ad), () -> listener.onAdDismiss(ad));
  }
}
