// Stand-in for the YunTu ad SDK's rewarded video ad (an ad service, not rebuilt): loads the
// placeholder creative for the request's ad id and shows it over the Activity's content, reporting
// play start, play end and a valid reward while shown.
package com.soltera.yuntu;

import android.app.Activity;

import com.soltera.yuntu.listener.YunTuSdkRewardListener;
import com.soltera.yuntu.req.RewardYunTuRequest;

import standin.ads.PlaceholderAd;

public class YunTuReward extends YunTuScreenAd {
  private YunTuSdkRewardListener listener;

  public YunTuReward(Activity activity, RewardYunTuRequest request, YunTuSdkRewardListener listener) {
    super(activity, request.adId);
    this.listener = listener;
  }

  public void setRewardListener(YunTuSdkRewardListener listener) {
    this.listener = listener;
  }

  public void loadRewardAd() {
    load(error -> listener.onVideoAdLoadError(error, adId),
        () -> listener.onVideoAdLoadSuccess(adId));
  }

  public boolean isReady() {
    return ready();
  }

  public void showRewardAd() {
    show(error -> listener.onVideoAdPlayError(error, adId), PlaceholderAd.listener(() -> {
      listener.onVideoAdPlayStart();
      PlaceholderAd.post(() -> {
        listener.onVideoAdPlayEnd();
        listener.onVideoRewarded(adId, new AdRewardVerify(true));
      });
    }, () -> listener.onVideoAdClicked(), () -> listener.onVideoAdClosed()));
  }
}
