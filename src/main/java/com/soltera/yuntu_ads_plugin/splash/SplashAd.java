package com.soltera.yuntu_ads_plugin.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.soltera.yuntu.YunTuSplash;
import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkSplashListener;
import com.soltera.yuntu_ads_plugin.YunTuAdsPlugin;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Splash ad handler on channel "com.yuntu.ad/splash": shows the splash in a container over the
 * activity's content and removes the container on close or failure.
 */
public class SplashAd implements MethodChannel.MethodCallHandler {
  private final Activity activity;
  private final FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
  private MethodChannel channel;

  public SplashAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    this.activity = activity;
    this.flutterPluginBinding = flutterPluginBinding;
  }

  public void onAttachedToEngine() {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.yuntu.ad/splash");
    channel.setMethodCallHandler(this);
  }

  public void onDetachedFromEngine() {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("showSplashAd")) {
      String adId = call.argument("adId");
      FrameLayout container = new FrameLayout(activity);
      ViewGroup content = activity.findViewById(android.R.id.content);
      content.addView(container, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      new YunTuSplash(adId, new YunTuSdkSplashListener() {
        @Override
        public void onSplashAdLoadSuccess(String rit) {
          channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdSucceed, null);
        }

        @Override
        public void onSplashAdLoadError(YunTuError yunTuError, String rit) {
          content.removeView(container);
          Map<String, Object> args = new HashMap<>();
          args.put("code", yunTuError.code);
          args.put("message", yunTuError.msg);
          channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdFailed, args);
        }

        @Override
        public void onSplashAdShow() {
          channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdExposure, null);
        }

        @Override
        public void onSplashAdClicked() {
          channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdClicked, null);
        }

        @Override
        public void onSplashAdClosed() {
          content.removeView(container);
          channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdClose, null);
        }
      }).loadSplashAd(container);
      result.success(null);
    } else {
      result.notImplemented();
    }
  }
}
