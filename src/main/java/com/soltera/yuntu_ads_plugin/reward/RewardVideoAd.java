/*
 * Answers the Flutter "showRewardAd" call by showing a preloaded reward ad if one is ready, or
 * else by building a new request and loading it. Both paths use one listener that forwards each
 * SDK callback to Dart through send, and that shows the ad as soon as a load succeeds. The
 * rewardAd field holds the ad the listener acts on. The call is answered with success at once, and
 * every outcome reaches Dart only as an event.
 */
package com.soltera.yuntu_ads_plugin.reward;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.soltera.yuntu.AdRewardVerify;
import com.soltera.yuntu.YunTuReward;
import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkRewardListener;
import com.soltera.yuntu.req.RewardYunTuRequest;
import com.soltera.yuntu.utils.YunTuLog;
import com.soltera.yuntu_ads_plugin.YunTuAdHandler;
import com.soltera.yuntu_ads_plugin.YunTuAdPrevLoad;
import com.soltera.yuntu_ads_plugin.YunTuAdsPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Reward ad handler on channel "com.yuntu.ad/reward": shows the preloaded reward ad when it is
 * ready, else loads one and shows it once loaded.
 */
public class RewardVideoAd extends YunTuAdHandler {
  /**
   * Replaced on every showRewardAd call; the load-success callback shows whatever ad this field
   * holds when it fires.
   */
  private YunTuReward rewardAd;

  public RewardVideoAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    super(activity, flutterPluginBinding, "com.yuntu.ad/reward");
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("showRewardAd")) {
      YunTuAdPrevLoad prevLoad = YunTuAdPrevLoad.instance();
      YunTuReward prevRewardAd = prevLoad.getPrevRewardAd();
      // A preloaded ad that exists but is not ready is passed over, and a fresh load runs instead.
      if (prevRewardAd != null && prevRewardAd.isReady()) {
        YunTuLog.d("reward: show preloaded ad");
        rewardAd = prevRewardAd;
        // The listener is attached before showing so that play, reward, click and close callbacks
        // from the preloaded ad reach this channel.
        rewardAd.setRewardListener(listener);
        rewardAd.showRewardAd();
      } else {
        String adId = call.argument("adId");
        String userId = call.argument("userId");
        // Only a missing adId switches to the preload store, and then userId comes from there too,
        // replacing any userId passed; for example {userId: "u1"} with no adId uses the store's
        // reward id and user id.
        if (adId == null) {
          adId = prevLoad.getRewardId();
          userId = prevLoad.getUserId();
        }
        YunTuLog.d("reward: load " + adId);
        rewardAd = new YunTuReward(activity, new RewardYunTuRequest(adId, userId, null), listener);
        rewardAd.loadRewardAd();
      }
      // Sent without waiting for load or show on either path.
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  private final YunTuSdkRewardListener listener = new YunTuSdkRewardListener() {
    @Override
    public void onVideoAdLoadSuccess(String rit) {
      send(YunTuAdsPlugin.YunTuEventAdSucceed);
      // Loading and showing are chained, so Dart gets the succeed event just before the show
      // starts.
      rewardAd.showRewardAd();
    }

    @Override
    public void onVideoAdLoadError(YunTuError yunTuError, String rit) {
      send(YunTuAdsPlugin.YunTuEventAdFailed, null, null, yunTuError);
    }

    @Override
    public void onVideoAdPlayStart() {
      send(YunTuAdsPlugin.YunTuEventAdExposure);
    }

    @Override
    public void onVideoAdPlayEnd() {
      send(YunTuAdsPlugin.YunTuEventAdVideoComplete);
    }

    @Override
    public void onVideoAdPlayError(YunTuError yunTuError, String rit) {
      send(YunTuAdsPlugin.YunTuEventAdFailed, null, null, yunTuError);
    }

    @Override
    public void onVideoRewarded(String rit, AdRewardVerify rewardVerify) {
      // The verify flag travels under the key "rewardVerify", with no error.
      send(YunTuAdsPlugin.YunTuEventAdReward, "rewardVerify", rewardVerify.isRewardVerify(), null);
    }

    @Override
    public void onVideoAdClicked() {
      send(YunTuAdsPlugin.YunTuEventAdClicked);
    }

    @Override
    public void onVideoAdClosed() {
      send(YunTuAdsPlugin.YunTuEventAdClose);
    }
  };
}
