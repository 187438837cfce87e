package com.soltera.yuntu_ads_plugin.reward;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.soltera.yuntu.AdRewardVerify;
import com.soltera.yuntu.YunTuReward;
import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkRewardListener;
import com.soltera.yuntu.req.RewardYunTuRequest;
import com.soltera.yuntu.utils.YunTuLog;
import com.soltera.yuntu_ads_plugin.YunTuAdPrevLoad;
import com.soltera.yuntu_ads_plugin.YunTuAdsPlugin;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Reward ad handler on channel "com.yuntu.ad/reward": shows the preloaded reward ad when it is
 * ready, else loads one and shows it once loaded.
 */
public class RewardVideoAd implements MethodChannel.MethodCallHandler {
  private final Activity activity;
  private final FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
  private MethodChannel channel;
  private YunTuReward rewardAd;

  public RewardVideoAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    this.activity = activity;
    this.flutterPluginBinding = flutterPluginBinding;
  }

  public void onAttachedToEngine() {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.yuntu.ad/reward");
    channel.setMethodCallHandler(this);
  }

  public void onDetachedFromEngine() {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("showRewardAd")) {
      YunTuAdPrevLoad prevLoad = YunTuAdPrevLoad.instance();
      YunTuReward prevRewardAd = prevLoad.getPrevRewardAd();
      if (prevRewardAd != null && prevRewardAd.isReady()) {
        YunTuLog.d("reward: show preloaded ad");
        rewardAd = prevRewardAd;
        rewardAd.setRewardListener(listener);
        rewardAd.showRewardAd();
      } else {
        String adId = call.argument("adId");
        String userId = call.argument("userId");
        if (adId == null) {
          adId = prevLoad.getRewardId();
          userId = prevLoad.getUserId();
        }
        YunTuLog.d("reward: load " + adId);
        rewardAd = new YunTuReward(activity, new RewardYunTuRequest(adId, userId, null), listener);
        rewardAd.loadRewardAd();
      }
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  private final YunTuSdkRewardListener listener = new YunTuSdkRewardListener() {
    @Override
    public void onVideoAdLoadSuccess(String rit) {
      channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdSucceed, null);
      rewardAd.showRewardAd();
    }

    @Override
    public void onVideoAdLoadError(YunTuError yunTuError, String p1) {
      sendError(yunTuError);
    }

    @Override
    public void onVideoAdPlayStart() {
      channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdExposure, null);
    }

    @Override
    public void onVideoAdPlayEnd() {
      channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdVideoComplete, null);
    }

    @Override
    public void onVideoAdPlayError(YunTuError yunTuError, String p1) {
      sendError(yunTuError);
    }

    @Override
    public void onVideoRewarded(String rit, AdRewardVerify rewardVerify) {
      Map<String, Object> args = new HashMap<>();
      args.put("rewardVerify", rewardVerify.isRewardVerify());
      channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdReward, args);
    }

    @Override
    public void onVideoAdClicked() {
      channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdClicked, null);
    }

    @Override
    public void onVideoAdClosed() {
      channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdClose, null);
    }
  };

  private void sendError(YunTuError yunTuError) {
    Map<String, Object> args = new HashMap<>();
    args.put("code", yunTuError.code);
    args.put("message", yunTuError.msg);
    channel.invokeMethod(YunTuAdsPlugin.YunTuEventAdFailed, args);
  }
}
