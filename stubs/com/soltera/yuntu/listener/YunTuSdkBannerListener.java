// Stand-in for the YunTu ad SDK's banner ad listener (an ad service, not rebuilt).
package com.soltera.yuntu.listener;

import com.soltera.yuntu.domain.YunTuError;

public interface YunTuSdkBannerListener {
  void onBannerAdLoadSuccess(String rit);

  void onBannerAdLoadError(YunTuError error, String rit);

  void onBannerAdShow();

  void onBannerAdClicked();

  void onBannerAdClosed();
}
