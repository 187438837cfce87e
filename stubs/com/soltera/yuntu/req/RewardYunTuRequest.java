// Stand-in for the YunTu ad SDK's reward ad request (an ad service, not rebuilt).
package com.soltera.yuntu.req;

public class RewardYunTuRequest {
  public final String adId;
  public final String userId;
  public final String extra;

  public RewardYunTuRequest(String adId, String userId, String extra) {
    this.adId = adId;
    this.userId = userId;
    this.extra = extra;
  }
}
