// Stand-in for the YunTu ad SDK's reward ad listener (an ad service, not rebuilt).
package com.soltera.yuntu.listener;

import com.soltera.yuntu.AdRewardVerify;
import com.soltera.yuntu.domain.YunTuError;

public interface YunTuSdkRewardListener {
  void onVideoAdLoadSuccess(String rit);

  void onVideoAdLoadError(YunTuError error, String rit);

  void onVideoAdPlayStart();

  void onVideoAdPlayEnd();

  void onVideoAdPlayError(YunTuError error, String rit);

  void onVideoRewarded(String rit, AdRewardVerify rewardVerify);

  void onVideoAdClicked();

  void onVideoAdClosed();
}
