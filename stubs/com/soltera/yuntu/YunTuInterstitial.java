// Stand-in for the YunTu ad SDK's interstitial / full-screen video ad (an ad service, not rebuilt):
// loads the placeholder creative for the request's ad id and shows it over the Activity's content.
package com.soltera.yuntu;

import android.app.Activity;
import android.view.View;

import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkInterstitialListener;
import com.soltera.yuntu.req.InterstitialYunTuRequest;

import standin.ads.PlaceholderAd;

public class YunTuInterstitial {
  private final Activity activity;
  private final InterstitialYunTuRequest request;
  private YunTuSdkInterstitialListener listener;
  private boolean loaded;
  private boolean shown;

  public YunTuInterstitial(
      Activity activity, InterstitialYunTuRequest request, YunTuSdkInterstitialListener listener) {
    this.activity = activity;
    this.request = request;
    this.listener = listener;
  }

  public void setInterstitialListener(YunTuSdkInterstitialListener listener) {
    this.listener = listener;
  }

  public void loadInterstitialAd() {
    YunTuError error = YunTuSdk.getInstance().loadError(request.adId);
    PlaceholderAd.post(() -> {
      if (error != null) {
        listener.onInterstitialAdLoadError(error, request.adId);
        return;
      }
      loaded = true;
      listener.onInterstitialAdLoadSuccess(request.adId);
    });
  }

  public boolean isAdReady() {
    return loaded && !shown;
  }

  public void showInterstitialAd() {
    if (!isAdReady()) {
      PlaceholderAd.post(() ->
          listener.onInterstitialAdPlayError(new YunTuError(40003, "ad not ready"), request.adId));
      return;
    }
    shown = true;
    PlaceholderAd.showOverContent(activity, request.adId, new PlaceholderAd.Listener() {
      @Override
      public void onShow(View creative) {
        listener.onInterstitialAdPlayStart();
        PlaceholderAd.post(listener::onInterstitialAdPlayEnd);
      }

      @Override
      public void onClick() {
        listener.onInterstitialAdClicked();
      }

      @Override
      public void onClose() {
        listener.onInterstitialAdClosed();
      }
    });
  }
}
