// Stand-in for the YunTu ad SDK's rewarded video ad (an ad service, not rebuilt): loads the
// placeholder creative for the request's ad id and shows it over the Activity's content, reporting
// play start, play end and a valid reward while shown.
package com.soltera.yuntu;

import android.app.Activity;
import android.view.View;

import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkRewardListener;
import com.soltera.yuntu.req.RewardYunTuRequest;

import standin.ads.PlaceholderAd;

public class YunTuReward {
  private final Activity activity;
  private final RewardYunTuRequest request;
  private YunTuSdkRewardListener listener;
  private boolean loaded;
  private boolean shown;

  public YunTuReward(Activity activity, RewardYunTuRequest request, YunTuSdkRewardListener listener) {
    this.activity = activity;
    this.request = request;
    this.listener = listener;
  }

  public void setRewardListener(YunTuSdkRewardListener listener) {
    this.listener = listener;
  }

  public void loadRewardAd() {
    YunTuError error = YunTuSdk.getInstance().loadError(request.adId);
    PlaceholderAd.post(() -> {
      if (error != null) {
        listener.onVideoAdLoadError(error, request.adId);
        return;
      }
      loaded = true;
      listener.onVideoAdLoadSuccess(request.adId);
    });
  }

  public boolean isReady() {
    return loaded && !shown;
  }

  public void showRewardAd() {
    if (!isReady()) {
      PlaceholderAd.post(() ->
          listener.onVideoAdPlayError(new YunTuError(40003, "ad not ready"), request.adId));
      return;
    }
    shown = true;
    PlaceholderAd.showOverContent(activity, request.adId, new PlaceholderAd.Listener() {
      @Override
      public void onShow(View creative) {
        listener.onVideoAdPlayStart();
        PlaceholderAd.post(() -> {
          listener.onVideoAdPlayEnd();
          listener.onVideoRewarded(request.adId, new AdRewardVerify(true));
        });
      }

      @Override
      public void onClick() {
        listener.onVideoAdClicked();
      }

      @Override
      public void onClose() {
        listener.onVideoAdClosed();
      }
    });
  }
}
