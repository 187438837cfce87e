// Stand-in for the YunTu ad SDK's interstitial / full-screen ad listener (an ad service, not rebuilt).
package com.soltera.yuntu.listener;

import com.soltera.yuntu.domain.YunTuError;

public interface YunTuSdkInterstitialListener {
  void onInterstitialAdLoadSuccess(String rit);

  void onInterstitialAdLoadError(YunTuError error, String rit);

  void onInterstitialAdPlayStart();

  void onInterstitialAdPlayEnd();

  void onInterstitialAdClicked();

  void onInterstitialAdClosed();

  void onInterstitialAdPlayError(YunTuError error, String rit);
}
