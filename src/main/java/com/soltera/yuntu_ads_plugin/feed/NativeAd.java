package com.soltera.yuntu_ads_plugin.feed;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.soltera.yuntu.YunTuFeed;
import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkFeedListener;
import com.soltera.yuntu_ads_plugin.YunTuAdsPlugin;
import com.soltera.yuntu_ads_plugin.YunTuNativeAdViewFactory;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Feed ad handler on channel "com.yuntu.ad/native": loads a feed ad into each
 * flutter_yuntu_ads_native view; the view's events carry its viewId.
 */
public class NativeAd implements MethodChannel.MethodCallHandler, YunTuNativeAdViewFactory.ViewAd {
  private final FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
  private MethodChannel channel;

  public NativeAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    this.flutterPluginBinding = flutterPluginBinding;
  }

  public void onAttachedToEngine() {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.yuntu.ad/native");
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
    new YunTuFeed(adId, new YunTuSdkFeedListener() {
      @Override
      public void onFeedAdLoadSuccess(String rit) {
        send(YunTuAdsPlugin.YunTuEventAdSucceed, viewId, null);
      }

      @Override
      public void onFeedAdLoadError(YunTuError yunTuError, String rit) {
        send(YunTuAdsPlugin.YunTuEventAdFailed, viewId, yunTuError);
      }

      @Override
      public void onFeedAdRenderSuccess() {
        send(YunTuAdsPlugin.YunTuEventAdRenderSuccess, viewId, null);
      }

      @Override
      public void onFeedAdShow() {
        send(YunTuAdsPlugin.YunTuEventAdExposure, viewId, null);
      }

      @Override
      public void onFeedAdClicked() {
        send(YunTuAdsPlugin.YunTuEventAdClicked, viewId, null);
      }

      @Override
      public void onFeedAdDislike() {
        send(YunTuAdsPlugin.YunTuEventAdDidDislike, viewId, null);
      }
    }).loadFeedAd(container);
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
