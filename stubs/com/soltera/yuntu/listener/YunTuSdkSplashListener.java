// Stand-in for the YunTu ad SDK's splash ad listener (an ad service, not rebuilt).
package com.soltera.yuntu.listener;

import com.soltera.yuntu.domain.YunTuError;

public interface YunTuSdkSplashListener {
  void onSplashAdLoadSuccess(String rit);

  void onSplashAdLoadError(YunTuError error, String rit);

  void onSplashAdShow();

  void onSplashAdClicked();

  void onSplashAdClosed();
}
