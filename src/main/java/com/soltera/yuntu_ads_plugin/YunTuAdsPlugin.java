/*
 * Flutter plugin entry point that opens the "com.yuntu.ad" method channel when attached to the
 * engine and routes its calls to a YunTuAdsPluginDelegate once an activity is available. The
 * delegate is made on the first activity attach and kept; attach, reattach and detach, including
 * the config-change detach, are all forwarded to it. The public constants name ad events and the
 * two platform view ids.
 */
package com.soltera.yuntu_ads_plugin;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

public class YunTuAdsPlugin implements FlutterPlugin, ActivityAware {

  /**
   * Names for ad lifecycle events; the two view id constants further down are the keys the
   * delegate registers its banner and feed view factories under.
   */
  public static final String YunTuEventAdVideoComplete = "onVideoComplete";

  public static final String YunTuEventAdSucceed = "onAdSucceed";

  public static final String YunTuEventAdFailed = "onAdFailed";

  public static final String YunTuEventAdRenderSuccess = "onAdRenderSuccess";

  public static final String YunTuEventAdRenderFail = "onAdRenderFail";

  public static final String YunTuEventAdExposure = "onAdExposure";

  public static final String YunTuEventAdClicked = "onAdClicked";

  public static final String YunTuEventAdClose = "onAdClose";

  public static final String YunTuEventAdAutoRefreshFail = "onAdAutoRefreshFail";
  public static final String YunTuEventAdDidDislike = "onAdDidDislike";
  public static final String YunTuEventAdReward = "onAdReward";
  public static final String YunTuEventAdWithdrawClicked = "onWithdrawClicked";
  public static final String YunTuEventAdCollectClicked = "onCollectClicked";
  public static final String YunTuEventAdIncSmallRewardClicked = "onIncSmallRewardClicked";
  public static final String YunTuEventAdIncreaseRewardClicked = "onIncreaseRewardClicked";
  public static final String YunTuEventAdIncreaseRewardClosed = "onIncreaseRewardClosed";
  public static final String YunTuFeedAdViewId = "flutter_yuntu_ads_native";
  public static final String YunTuBannerAdViewId = "flutter_yuntu_ads_banner";
  public static final String YunTuEventAdAutoRefreshed = "onAdAutoRefreshed";

  public static final String YunTuGetRewardAmount = "getRewardAmount";

  public static final String YunTuGetTotalAmount = "getTotalAmount";

  /**
   * Created in onAttachedToEngine but given no call handler until an activity attaches, so calls
   * made before then are not handled by this plugin.
   */
  private MethodChannel channel;

  /**
   * Kept so the delegate, made later at activity attach, can reach the binary messenger and the
   * platform view registry.
   */
  private FlutterPluginBinding flutterPluginBinding;
  private YunTuAdsPluginDelegate delegate;

  @Override
  public void  onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    flutterPluginBinding = binding;
    channel = new MethodChannel(binding.getBinaryMessenger(), "com.yuntu.ad");
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    if (channel != null) {
      // Clearing the handler stops channel calls from reaching the delegate once the engine is
      // gone.
      channel.setMethodCallHandler(null);
    }
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    // One delegate serves the engine; each attach, including reattach after a configuration
    // change, hands it the activity and builds new ad objects.
    if (delegate == null) {
      delegate = new YunTuAdsPluginDelegate(flutterPluginBinding, binding.getActivity());
    }
    channel.setMethodCallHandler(delegate);
    delegate.onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // A config-change detach is handled as a full detach; the reattach then rebuilds everything
    // through onAttachedToActivity.
    onDetachedFromActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    // Reattach repeats the full attach; the view factories registered first stay and read the new
    // ad objects.
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {
    // Relies on onAttachedToActivity having run first, since that is where delegate is made.
    delegate.onDetachedFromActivity();
  }


}
