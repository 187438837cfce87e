package com.soltera.yuntu_ads_plugin.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.soltera.yuntu.YunTuInterstitial;
import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkInterstitialListener;
import com.soltera.yuntu.req.InterstitialYunTuRequest;
import com.soltera.yuntu.utils.YunTuLog;
import com.soltera.yuntu_ads_plugin.YunTuAdPrevLoad;
import com.soltera.yuntu_ads_plugin.YunTuAdsPlugin;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Interstitial and full-screen ad handler on channel "com.yuntu.ad/interstitial": shows the
 * preloaded ad of the kind when it is ready, else loads one and shows it once loaded.
 */
public class InterstitialAd implements MethodChannel.MethodCallHandler {
  private final Activity activity;
  private final FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
  private MethodChannel channel;

  public InterstitialAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    this.activity = activity;
    this.flutterPluginBinding = flutterPluginBinding;
  }

  public void onAttachedToEngine() {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.yuntu.ad/interstitial");
    channel.setMethodCallHandler(this);
  }

  public void onDetachedFromEngine() {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    YunTuAdPrevLoad prevLoad = YunTuAdPrevLoad.instance();
    String adId = call.argument("adId");
    if (call.method.equals("showInterstitialAd")) {
      showAd(prevLoad.getPrevInterstitialAd(), adId != null ? adId : prevLoad.getInterstitialId());
      result.success(null);
    } else if (call.method.equals("showFullScreenAd")) {
      showAd(prevLoad.getPrevFullScreenAd(), adId != null ? adId : prevLoad.getFullScreenId());
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  private void showAd(YunTuInterstitial prevAd, String adId) {
    AdListener listener = new AdListener();
    if (prevAd != null && prevAd.isAdReady()) {
      YunTuLog.d("interstitial: show preloaded ad");
      listener.ad = prevAd;
      prevAd.setInterstitialListener(listener);
      prevAd.showInterstitialAd();
    } else {
      YunTuLog.d("interstitial: load " + adId);
      listener.ad = new YunTuInterstitial(activity, new InterstitialYunTuRequest(adId, null, null), listener);
      listener.ad.loadInterstitialAd();
    }
  }

  private class AdListener implements YunTuSdkInterstitialListener {
    private YunTuInterstitial ad;

    @Override
    public void onInterstitialAdLoadSuccess(String rit) {
      channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdSucceed, null);
      ad.showInterstitialAd();
    }

    @Override
    public void onInterstitialAdLoadError(YunTuError yunTuError, String p1) {
      sendError(yunTuError);
    }

    @Override
    public void onInterstitialAdPlayStart() {
      channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdExposure, null);
    }

    @Override
    public void onInterstitialAdPlayEnd() {
      channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdVideoComplete, null);
    }

    @Override
    public void onInterstitialAdClicked() {
      channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdClicked, null);
    }

    @Override
    public void onInterstitialAdClosed() {
      channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdClose, null);
    }

    @Override
    public void onInterstitialAdPlayError(YunTuError yunTuError, String p1) {
      sendError(yunTuError);
    }
  }

  private void sendError(YunTuError yunTuError) {
    Map<String, Object> args = new HashMap<>();
    args.put("code", yunTuError.code);
    args.put("message", yunTuError.msg);
    channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdFailed, args);
  }
}
