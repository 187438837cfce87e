// Stand-in for the ad SDK's load listener (an ad service that is not rebuilt here): an open class
// whose callbacks do nothing until overridden.
package com.dalvovex.sspad.sdk.listener;

import com.dalvovex.sspad.sdk.bean.AdInfo;

public class YLAdLoadAdapter {
  public void onAdLoad(AdInfo adInfo) {}

  public void onAdShow(AdInfo adInfo) {}

  public void onAdClick(AdInfo adInfo) {}

  public void onAdClose(AdInfo adInfo) {}

  public void onError(int errorCode, String errorMsg) {}
}
