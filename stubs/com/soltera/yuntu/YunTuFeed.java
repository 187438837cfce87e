// Stand-in for the YunTu ad SDK's feed (native express) ad (an ad service, not rebuilt): loads and
// renders the placeholder creative for the ad id into the container it is handed; its "Close" is
// the user's dislike.
package com.soltera.yuntu;

import android.view.ViewGroup;

import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.listener.YunTuSdkFeedListener;

import standin.ads.PlaceholderAd;

public class YunTuFeed {
  private final String adId;
  private final YunTuSdkFeedListener listener;

  public YunTuFeed(String adId, YunTuSdkFeedListener listener) {
    this.adId = adId;
    this.listener = listener;
  }

  public void loadFeedAd(ViewGroup container) {
    YunTuError error = YunTuSdk.getInstance().loadError(adId);
    if (error != null) {
      PlaceholderAd.post(() -> listener.onFeedAdLoadError(error, adId));
      return;
    }
    PlaceholderAd.post(() -> listener.onFeedAdLoadSuccess(adId));
    PlaceholderAd.showIn(container, adId, PlaceholderAd.listener(() -> {
      listener.onFeedAdRenderSuccess();
      listener.onFeedAdShow();
    }, listener::onFeedAdClicked, listener::onFeedAdDislike));
  }
}
