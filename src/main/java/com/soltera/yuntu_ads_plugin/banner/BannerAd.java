package com.soltera.yuntu_ads_plugin.banner;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.soltera.yuntu.YunTuBanner;
import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkBannerListener;
import com.soltera.yuntu_ads_plugin.YunTuAdsPlugin;
import com.soltera.yuntu_ads_plugin.YunTuNativeAdViewFactory;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Banner ad handler on channel "com.yuntu.ad/banner": loads a banner into each
 * flutter_yuntu_ads_banner view; the view's events carry its viewId.
 */
public class BannerAd implements MethodChannel.MethodCallHandler, YunTuNativeAdViewFactory.ViewAd {
  private final FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
  private MethodChannel channel;

  public BannerAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    this.flutterPluginBinding = flutterPluginBinding;
  }

  public void onAttachedToEngine() {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.yuntu.ad/banner");
    channel.setMethodCallHandler(this);
  }

  public void onDetachedFromEngine() {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    result.notImplemented();
  }

  @Override
  public void loadAd(ViewGroup container, int viewId, Object args) {
    String adId = args instanceof Map ? (String) ((Map<?, ?>) args).get("adId") : null;
    new YunTuBanner(adId, new YunTuSdkBannerListener() {
      @Override
      public void onBannerAdLoadSuccess(String rit) {
        send(YunTuAdsPlugin.YunTuEventAdSucceed, viewId, null);
      }

      @Override
      public void onBannerAdLoadError(YunTuError yunTuError, String rit) {
        send(YunTuAdsPlugin.YunTuEventAdFailed, viewId, yunTuError);
      }

      @Override
      public void onBannerAdShow() {
        send(YunTuAdsPlugin.YunTuEventAdExposure, viewId, null);
      }

      @Override
      public void onBannerAdClicked() {
        send(YunTuAdsPlugin.YunTuEventAdClicked, viewId, null);
      }

      @Override
      public void onBannerAdClosed() {
        send(YunTuAdsPlugin.YunTuEventAdClose, viewId, null);
      }
    }).loadBannerAd(container);
  }

  private void send(String event, int viewId, YunTuError yunTuError) {
    Map<String, Object> args = new HashMap<>();
    args.put("viewId", viewId);
    if (yunTuError != null) {
      args.put("code", yunTuError.code);
      args.put("message", yunTuError.msg);
    }
    channel.invokeMethod(event, args);
  }
}
