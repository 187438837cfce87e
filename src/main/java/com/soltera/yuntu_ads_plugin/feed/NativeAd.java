/*
 * Loads a feed ad for one platform view into its container and forwards the feed listener's six
 * events on the handler's channel. Each event carries a map holding the view's viewId. A load
 * error also adds the error's code and message. Unlike the banner, a feed view reports render
 * success and dislike, and there is no close event here.
 */
package com.soltera.yuntu_ads_plugin.feed;

import android.app.Activity;
import android.view.ViewGroup;

import com.soltera.yuntu.YunTuFeed;
import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkFeedListener;
import com.soltera.yuntu_ads_plugin.YunTuAdHandler;
import com.soltera.yuntu_ads_plugin.YunTuAdsPlugin;
import com.soltera.yuntu_ads_plugin.YunTuNativeAdViewFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Feed ad handler on channel "com.yuntu.ad/native": loads a feed ad into each
 * flutter_yuntu_ads_native view; the view's events carry its viewId.
 */
public class NativeAd extends YunTuAdHandler implements YunTuNativeAdViewFactory.ViewAd {
  public NativeAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    super(activity, flutterPluginBinding, "com.yuntu.ad/native");
  }

  @Override
  public void loadAd(ViewGroup container, int viewId, String adId) {
    // Each loadAd call makes its own feed ad and listener; the captured viewId tells Dart which
    // view an event belongs to.
    new YunTuFeed(adId, new YunTuSdkFeedListener() {
      @Override
      public void onFeedAdLoadSuccess(String rit) {
        send(YunTuAdsPlugin.YunTuEventAdSucceed, "viewId", viewId, null);
      }

      @Override
      public void onFeedAdLoadError(YunTuError yunTuError, String rit) {
        // Only the load error passes the error, so its map holds code and message next to viewId.
        send(YunTuAdsPlugin.YunTuEventAdFailed, "viewId", viewId, yunTuError);
      }

      @Override
      public void onFeedAdRenderSuccess() {
        send(YunTuAdsPlugin.YunTuEventAdRenderSuccess, "viewId", viewId, null);
      }

      @Override
      public void onFeedAdShow() {
        send(YunTuAdsPlugin.YunTuEventAdExposure, "viewId", viewId, null);
      }

      @Override
      public void onFeedAdClicked() {
        send(YunTuAdsPlugin.YunTuEventAdClicked, "viewId", viewId, null);
      }

      @Override
      public void onFeedAdDislike() {
        send(YunTuAdsPlugin.YunTuEventAdDidDislike, "viewId", viewId, null);
      }
    }).loadFeedAd(container);
  }
}
