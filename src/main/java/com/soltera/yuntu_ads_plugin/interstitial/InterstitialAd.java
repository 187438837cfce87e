/*
 * Handles showInterstitialAd and showFullScreenAd from Dart and answers notImplemented to other
 * methods. Each call picks the matching preloaded ad and default id from YunTuAdPrevLoad and
 * answers success at once. It then shows the preloaded ad if it is ready, or else loads a new ad
 * and shows it from the load-success callback. One AdListener per request sends the ad's events on
 * the channel without any viewId.
 */
package com.soltera.yuntu_ads_plugin.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.soltera.yuntu.YunTuInterstitial;
import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkInterstitialListener;
import com.soltera.yuntu.req.InterstitialYunTuRequest;
import com.soltera.yuntu.utils.YunTuLog;
import com.soltera.yuntu_ads_plugin.YunTuAdHandler;
import com.soltera.yuntu_ads_plugin.YunTuAdPrevLoad;
import com.soltera.yuntu_ads_plugin.YunTuAdsPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Interstitial and full-screen ad handler on channel "com.yuntu.ad/interstitial": shows the
 * preloaded ad of the kind when it is ready, else loads one and shows it once loaded.
 */
public class InterstitialAd extends YunTuAdHandler {
  public InterstitialAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    super(activity, flutterPluginBinding, "com.yuntu.ad/interstitial");
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    YunTuAdPrevLoad prevLoad = YunTuAdPrevLoad.instance();
    // An adId from Dart replaces the preloaded default id, but a ready preloaded ad is still shown
    // first; adId only matters when a new ad is loaded.
    String adId = call.argument("adId");
    if (call.method.equals("showInterstitialAd")) {
      showAd(prevLoad.getPrevInterstitialAd(), adId != null ? adId : prevLoad.getInterstitialId());
      // Success is answered before anything loads or shows; what happens to the ad reaches Dart
      // later as channel events.
      result.success(null);
    } else if (call.method.equals("showFullScreenAd")) {
      showAd(prevLoad.getPrevFullScreenAd(), adId != null ? adId : prevLoad.getFullScreenId());
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  private void showAd(YunTuInterstitial prevAd, String adId) {
    // A fresh listener per request; its ad field is filled on both paths before the ad starts
    // showing or loading.
    AdListener listener = new AdListener();
    if (prevAd != null && prevAd.isAdReady()) {
      YunTuLog.d("interstitial: show preloaded ad");
      // Reuses the preloaded ad and points its events at this request's listener before showing
      // it.
      listener.ad = prevAd;
      prevAd.setInterstitialListener(listener);
      prevAd.showInterstitialAd();
    } else {
      YunTuLog.d("interstitial: load " + adId);
      // listener.ad is assigned before loadInterstitialAd starts the load, so the success callback
      // finds the ad to show.
      listener.ad = new YunTuInterstitial(activity, new InterstitialYunTuRequest(adId, null, null), listener);
      listener.ad.loadInterstitialAd();
    }
  }

  private class AdListener implements YunTuSdkInterstitialListener {
    /**
     * The ad this listener serves; it is read when a load succeeds so the ad can be shown.
     */
    private YunTuInterstitial ad;

    @Override
    public void onInterstitialAdLoadSuccess(String rit) {
      send(YunTuAdsPlugin.YunTuEventAdSucceed);
      ad.showInterstitialAd();
    }

    @Override
    public void onInterstitialAdLoadError(YunTuError yunTuError, String rit) {
      // Load errors and play errors both send AdFailed, with a map holding only code and message.
      send(YunTuAdsPlugin.YunTuEventAdFailed, null, null, yunTuError);
    }

    @Override
    public void onInterstitialAdPlayStart() {
      send(YunTuAdsPlugin.YunTuEventAdExposure);
    }

    @Override
    public void onInterstitialAdPlayEnd() {
      send(YunTuAdsPlugin.YunTuEventAdVideoComplete);
    }

    @Override
    public void onInterstitialAdClicked() {
      send(YunTuAdsPlugin.YunTuEventAdClicked);
    }

    @Override
    public void onInterstitialAdClosed() {
      send(YunTuAdsPlugin.YunTuEventAdClose);
    }

    @Override
    public void onInterstitialAdPlayError(YunTuError yunTuError, String rit) {
      send(YunTuAdsPlugin.YunTuEventAdFailed, null, null, yunTuError);
    }
  }
}
