// Stand-in for the ad SDK's ad listener (com.anythink, an ad service that no registry serves): what
// a splash, interstitial, reward or native ad reports, on the main looper. A reward ad reports its
// play start, play end and reward in place of a plain show.
package com.anythink.core.api;

public interface ATAdListener {
  default void onAdLoaded(ATAdInfo adInfo) {}

  default void onAdShow(ATAdInfo adInfo) {}

  default void onAdClick(ATAdInfo adInfo) {}

  default void onAdClose(ATAdInfo adInfo) {}

  default void onAdFailed(AdError error) {}

  default void onRewardedVideoStart(ATAdInfo adInfo) {}

  default void onRewardedVideoEnd(ATAdInfo adInfo) {}

  default void onReward(ATAdInfo adInfo) {}
}
