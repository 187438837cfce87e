/*
 * Answers the Flutter "showSplashAd" call by adding a full-size FrameLayout to the activity's
 * content view and having a YunTuSplash load into it, so the splash draws over the Flutter UI. The
 * listener forwards each SDK callback as a plugin event and removes the container again on load
 * error or on close, which returns the content view to its earlier children. The call is answered
 * with success at once, and the load result reaches Dart only as events.
 */
package com.soltera.yuntu_ads_plugin.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.soltera.yuntu.YunTuSplash;
import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkSplashListener;
import com.soltera.yuntu_ads_plugin.YunTuAdHandler;
import com.soltera.yuntu_ads_plugin.YunTuAdsPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Splash ad handler on channel "com.yuntu.ad/splash": shows the splash in a container over the
 * activity's content and removes the container on close or failure.
 */
public class SplashAd extends YunTuAdHandler {
  public SplashAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    super(activity, flutterPluginBinding, "com.yuntu.ad/splash");
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("showSplashAd")) {
      String adId = call.argument("adId");
      // A new container is made on each call, so two calls before a close stack two overlays.
      FrameLayout container = new FrameLayout(activity);
      ViewGroup content = activity.findViewById(android.R.id.content);
      // MATCH_PARENT in both directions makes the overlay cover the whole content area.
      content.addView(container, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      // The listener captures this call's content and container, so each splash removes only its
      // own overlay.
      new YunTuSplash(adId, new YunTuSdkSplashListener() {
        @Override
        public void onSplashAdLoadSuccess(String rit) {
          send(YunTuAdsPlugin.YunTuEventAdSucceed);
        }

        @Override
        public void onSplashAdLoadError(YunTuError yunTuError, String rit) {
          // Removal on failure as well as on close keeps an empty overlay from staying over the
          // Flutter UI.
          content.removeView(container);
          send(YunTuAdsPlugin.YunTuEventAdFailed, null, null, yunTuError);
        }

        @Override
        public void onSplashAdShow() {
          send(YunTuAdsPlugin.YunTuEventAdExposure);
        }

        @Override
        public void onSplashAdClicked() {
          send(YunTuAdsPlugin.YunTuEventAdClicked);
        }

        @Override
        public void onSplashAdClosed() {
          content.removeView(container);
          send(YunTuAdsPlugin.YunTuEventAdClose);
        }
      }).loadSplashAd(container);
      result.success(null);
    } else {
      result.notImplemented();
    }
  }
}
