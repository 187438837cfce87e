// Stand-in for the YunTu ad SDK's interstitial / full-screen video ad (an ad service, not rebuilt):
// loads the placeholder creative for the request's ad id and shows it over the Activity's content.
package com.soltera.yuntu;

import android.app.Activity;

import com.soltera.yuntu.listener.YunTuSdkInterstitialListener;
import com.soltera.yuntu.req.InterstitialYunTuRequest;

import standin.ads.PlaceholderAd;

public class YunTuInterstitial extends YunTuScreenAd {
  private YunTuSdkInterstitialListener listener;

  public YunTuInterstitial(
      Activity activity, InterstitialYunTuRequest request, YunTuSdkInterstitialListener listener) {
    super(activity, request.adId);
    this.listener = listener;
  }

  public void setInterstitialListener(YunTuSdkInterstitialListener listener) {
    this.listener = listener;
  }

  public void loadInterstitialAd() {
    load(error -> listener.onInterstitialAdLoadError(error, adId),
        () -> listener.onInterstitialAdLoadSuccess(adId));
  }

  public boolean isAdReady() {
    return ready();
  }

  public void showInterstitialAd() {
    show(error -> listener.onInterstitialAdPlayError(error, adId), PlaceholderAd.listener(() -> {
      listener.onInterstitialAdPlayStart();
      PlaceholderAd.post(listener::onInterstitialAdPlayEnd);
    }, () -> listener.onInterstitialAdClicked(), () -> listener.onInterstitialAdClosed()));
  }
}
