// Stand-in for the ad SDK's banner listener (com.anythink, an ad service that no registry serves):
// what a banner reports, on the main looper, including its auto-refreshes.
package com.anythink.banner.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATBannerListener {
  void onBannerLoaded();

  void onBannerFailed(AdError error);

  void onBannerClicked(ATAdInfo entity);

  void onBannerShow(ATAdInfo entity);

  void onBannerClose(ATAdInfo entity);

  void onBannerAutoRefreshed(ATAdInfo entity);

  void onBannerAutoRefreshFail(AdError error);
}
