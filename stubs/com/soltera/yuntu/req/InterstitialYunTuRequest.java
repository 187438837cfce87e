// Stand-in for the YunTu ad SDK's interstitial / full-screen ad request (an ad service, not rebuilt).
package com.soltera.yuntu.req;

public class InterstitialYunTuRequest {
  public final String adId;
  public final String userId;
  public final String extra;

  public InterstitialYunTuRequest(String adId, String userId, String extra) {
    this.adId = adId;
    this.userId = userId;
    this.extra = extra;
  }
}
