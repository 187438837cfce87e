// Stand-in for the YunTu ad SDK's reward verdict (an ad service, not rebuilt).
package com.soltera.yuntu;

public class AdRewardVerify {
  private final boolean rewardVerify;

  AdRewardVerify(boolean rewardVerify) {
    this.rewardVerify = rewardVerify;
  }

  public boolean isRewardVerify() {
    return rewardVerify;
  }
}
