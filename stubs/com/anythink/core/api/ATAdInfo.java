// Stand-in for the ad SDK's ad info (com.anythink, an ad service that no registry serves): handed
// with each ad callback. A loaded interstitial or reward ad's own info is what ATSDK.showAd shows.
package com.anythink.core.api;

public class ATAdInfo {
  final String placementId;
  final ATAdListener listener;
  final boolean rewarded;
  final String userId;
  final String extraInfo;

  public ATAdInfo(String placementId) {
    this(placementId, null, false, null, null);
  }

  ATAdInfo(String placementId, ATAdListener listener, boolean rewarded, String userId, String extraInfo) {
    this.placementId = placementId;
    this.listener = listener;
    this.rewarded = rewarded;
    this.userId = userId;
    this.extraInfo = extraInfo;
  }
}
