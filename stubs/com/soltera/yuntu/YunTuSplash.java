// Stand-in for the YunTu ad SDK's splash ad (an ad service, not rebuilt): once the container it is
// handed has been laid out with a size, loads the placeholder creative for the ad id into it.
package com.soltera.yuntu;

import android.view.ViewGroup;

import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkSplashListener;

import standin.ads.PlaceholderAd;

public class YunTuSplash {
  private final String adId;
  private final YunTuSdkSplashListener listener;

  public YunTuSplash(String adId, YunTuSdkSplashListener listener) {
    this.adId = adId;
    this.listener = listener;
  }

  public void loadSplashAd(ViewGroup container) {
    YunTuError error = YunTuSdk.getInstance().loadError(adId);
    if (error != null) {
      PlaceholderAd.post(() -> listener.onSplashAdLoadError(error, adId));
      return;
    }
    PlaceholderAd.whenLaidOut(container, () -> {
      listener.onSplashAdLoadSuccess(adId);
      PlaceholderAd.showIn(container, adId, PlaceholderAd.listener(
          listener::onSplashAdShow, listener::onSplashAdClicked, listener::onSplashAdClosed));
    });
  }
}
