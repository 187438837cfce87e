/*
 * Answers method-channel calls and owns one handler object per ad type. "init" sets up the ad SDK
 * with the app id from Dart and starts the periodic preloading of reward, interstitial and
 * full-screen ads; "setGDPRStatus" passes the consent choice to the SDK; any other method is
 * reported as not implemented. On activity attach it builds fresh reward, interstitial, splash,
 * banner and native handlers against the engine binding and registers the banner and feed view
 * factories; detach tells each handler to detach.
 */
package com.soltera.yuntu_ads_plugin;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.soltera.yuntu.YunTuSdk;
import com.soltera.yuntu.enums.ConsentStatus;
import com.soltera.yuntu.utils.YunTuLog;
import com.soltera.yuntu_ads_plugin.banner.BannerAd;
import com.soltera.yuntu_ads_plugin.feed.NativeAd;
import com.soltera.yuntu_ads_plugin.interstitial.InterstitialAd;
import com.soltera.yuntu_ads_plugin.reward.RewardVideoAd;
import com.soltera.yuntu_ads_plugin.splash.SplashAd;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class YunTuAdsPluginDelegate implements MethodChannel.MethodCallHandler {
  private final String TAG = "YunTuAdsPluginDelegate";
  private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
  /**
   * Set by the constructor and replaced on every activity attach; init reads it for the
   * application context and as the preload activity.
   */
  private Activity activity;
  private RewardVideoAd rewardVideoAd;
  private InterstitialAd interstitialAd;
  private SplashAd splashAd;
  private BannerAd bannerAd;
  private NativeAd nativeAd;

  public YunTuAdsPluginDelegate(
          FlutterPlugin.FlutterPluginBinding flutterPluginBinding,
          final Activity activity) {
    this.activity = activity;
    this.flutterPluginBinding = flutterPluginBinding;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Any argument the caller did not send comes back as null from call.argument.
    if (call.method.equals("init")) {
      String appId = call.argument("appId");
      String rewardId = call.argument("rewardId");
      String interstitialId = call.argument("interstitialId");
      String fullScreenId = call.argument("fullScreenId");
      String userId = call.argument("userId");

      //设置上下文
      YunTuApp.getInstance().setsContext(activity.getApplicationContext());
      // The debug, personalized advertising and adult content flags are switched on before
      // initialize, on every init call.
      YunTuSdk sdk = YunTuSdk.getInstance();
      sdk.setAdultContentEnabled(true);
      sdk.setPersonalizedAdvertisingEnabled(true);
      sdk.setDebugEnabled(true);
      // The cast holds because an activity's application context is its Application object.
      sdk.initialize((Application) activity.getApplicationContext(), appId);
      YunTuLog.d("rewardId: " + rewardId);
      YunTuLog.d("interstitialId: " + interstitialId);
      YunTuLog.d("fullScreenId: " + fullScreenId);
      YunTuLog.d("userId: " + userId);
      // Preloading keeps the activity current at init time; later attaches do not pass a new one
      // to YunTuAdPrevLoad.
      YunTuAdPrevLoad.instance().startAdPrevLoad(rewardId, interstitialId, fullScreenId, userId, activity);
      // Replies as soon as initialize and preloading have been started, without waiting for any ad
      // to load.
      result.success(null);
    }
    else if(call.method.equals("setGDPRStatus")){
      String status = call.argument("status");
      Log.d("YunTuLog", "GDPR status: " +status);
      // Only "1" sets ACCEPT; any other value, including null, sets DENY.
      if("1".equals(status)) {
        YunTuSdk.getInstance().setGDPRStatus(ConsentStatus.ACCEPT);
      } else {
        YunTuSdk.getInstance().setGDPRStatus(ConsentStatus.DENY);
      }
      result.success(null);
    }
    else {
      result.notImplemented();
    }
  }

  /**
   * Builds a TTAdConfig for the given app id with mediation and multi-process support turned on.
   */
  private static TTAdConfig buildConfig(String appId) {
    return new TTAdConfig.Builder()
            .appId(appId)
            .useMediation(true)
            .supportMultiProcess(true)
            .build();
  }

  /**
   * Each ad type gets its own handler wired to the engine binding before the banner and feed view
   * factories are registered. The registry keeps the first factory for an id, so the factories
   * read the handler and activity of the latest attach when they make a view.
   */
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    this.activity = binding.getActivity();
    this.rewardVideoAd = new RewardVideoAd(activity, flutterPluginBinding);
    rewardVideoAd.onAttachedToEngine();

    this.interstitialAd = new InterstitialAd(activity, flutterPluginBinding);
    interstitialAd.onAttachedToEngine();

    this.splashAd = new SplashAd(activity, flutterPluginBinding);
    splashAd.onAttachedToEngine();

    this.bannerAd = new BannerAd(activity, flutterPluginBinding);
    bannerAd.onAttachedToEngine();

    this.nativeAd = new NativeAd(activity, flutterPluginBinding);
    nativeAd.onAttachedToEngine();

    final PlatformViewRegistry viewRegistry = flutterPluginBinding.getPlatformViewRegistry();
    viewRegistry.registerViewFactory(
            YunTuAdsPlugin.YunTuBannerAdViewId,
            new YunTuNativeAdViewFactory(YunTuAdsPlugin.YunTuBannerAdViewId, () -> bannerAd, () -> activity));
    viewRegistry.registerViewFactory(
            YunTuAdsPlugin.YunTuFeedAdViewId,
            new YunTuNativeAdViewFactory(YunTuAdsPlugin.YunTuFeedAdViewId, () -> nativeAd, () -> activity));
  }

  /**
   * Needs onAttachedToActivity to have run, as that is where each handler field is first assigned;
   * the handlers detached here are replaced by new ones on the next attach.
   */
  public void onDetachedFromActivity() {
    rewardVideoAd.onDetachedFromEngine();
    interstitialAd.onDetachedFromEngine();
    splashAd.onDetachedFromEngine();
    bannerAd.onDetachedFromEngine();
    nativeAd.onDetachedFromEngine();
  }
}
