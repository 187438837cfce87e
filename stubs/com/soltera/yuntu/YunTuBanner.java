// Stand-in for the YunTu ad SDK's banner ad (an ad service, not rebuilt): loads the placeholder
// creative for the ad id into the container it is handed.
package com.soltera.yuntu;

import android.view.ViewGroup;

import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkBannerListener;

import standin.ads.PlaceholderAd;

public class YunTuBanner {
  private final String adId;
  private final YunTuSdkBannerListener listener;

  public YunTuBanner(String adId, YunTuSdkBannerListener listener) {
    this.adId = adId;
    this.listener = listener;
  }

  public void loadBannerAd(ViewGroup container) {
    YunTuError error = YunTuSdk.getInstance().loadError(adId);
    if (error != null) {
      PlaceholderAd.post(() -> listener.onBannerAdLoadError(error, adId));
      return;
    }
    PlaceholderAd.post(() -> listener.onBannerAdLoadSuccess(adId));
    PlaceholderAd.showIn(container, adId, PlaceholderAd.listener(
        listener::onBannerAdShow, listener::onBannerAdClicked, listener::onBannerAdClosed));
  }
}
