// Stand-in for the SSP ad SDK's rewarded-video listener (com.velderio.ssp), an outside ad service
// that is not rebuilt here: an open class whose callbacks do nothing until overridden.
package com.velderio.ssp.ad.listener;

import com.velderio.ssp.ad.bean.SSPAd;

public class RewardVideoAdAdapter {
  /** The ad is loaded and shown: its play starts. */
  public void loadRewardAdSuc(SSPAd ad) {}

  public void loadRewardAdFail(String error) {}

  public void loadRewardVideoFail(int retCode, int errorCode) {}

  /** The play has ended. */
  public void playRewardVideoCompleted(int type) {}

  public void onReward(int type) {}

  public void rewardVideoClosed() {}
}
