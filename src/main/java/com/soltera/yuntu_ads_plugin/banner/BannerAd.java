/*
 * Loads a banner ad for one platform view into its container and forwards the banner listener's
 * five events on the handler's channel. Each event carries a map holding the view's viewId. A load
 * error also adds the error's code and message. Each listener captures its own viewId, so events
 * from several views stay apart on the one channel.
 */
package com.soltera.yuntu_ads_plugin.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.soltera.yuntu.YunTuBanner;
import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkBannerListener;
import com.soltera.yuntu_ads_plugin.YunTuAdHandler;
import com.soltera.yuntu_ads_plugin.YunTuAdsPlugin;
import com.soltera.yuntu_ads_plugin.YunTuNativeAdViewFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Banner ad handler on channel "com.yuntu.ad/banner": loads a banner into each
 * flutter_yuntu_ads_banner view; the view's events carry its viewId.
 */
public class BannerAd extends YunTuAdHandler implements YunTuNativeAdViewFactory.ViewAd {
  public BannerAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    super(activity, flutterPluginBinding, "com.yuntu.ad/banner");
  }

  @Override
  public void loadAd(ViewGroup container, int viewId, String adId) {
    // Each loadAd call makes its own banner and listener; only the listener's captured viewId ties
    // events back to the view.
    new YunTuBanner(adId, new YunTuSdkBannerListener() {
      @Override
      public void onBannerAdLoadSuccess(String rit) {
        send(YunTuAdsPlugin.YunTuEventAdSucceed, "viewId", viewId, null);
      }

      @Override
      public void onBannerAdLoadError(YunTuError yunTuError, String rit) {
        // Only the error event passes the error, so its map holds code and message next to viewId.
        send(YunTuAdsPlugin.YunTuEventAdFailed, "viewId", viewId, yunTuError);
      }

      @Override
      public void onBannerAdShow() {
        send(YunTuAdsPlugin.YunTuEventAdExposure, "viewId", viewId, null);
      }

      @Override
      public void onBannerAdClicked() {
        send(YunTuAdsPlugin.YunTuEventAdClicked, "viewId", viewId, null);
      }

      @Override
      public void onBannerAdClosed() {
        send(YunTuAdsPlugin.YunTuEventAdClose, "viewId", viewId, null);
      }
    }).loadBannerAd(container);
  }
}
