// Stand-in for the ad SDK's rewarded-video listener (an ad service that is not rebuilt here): an
// open class whose callbacks do nothing until overridden.
package com.dalvovex.sspad.sdk.listener;

import com.dalvovex.sspad.sdk.bean.AdInfo;
import java.util.Map;

public class YLRewardAdAdapter {
  public void onAdLoad(AdInfo adInfo) {}

  public void onAdStart(AdInfo adInfo) {}

  public void onAdEnd(AdInfo adInfo) {}

  public void onReward(AdInfo adInfo, boolean isRewardValid, Map<String, Object> rewardInfo) {}

  public void onAdClick(AdInfo adInfo) {}

  public void onAdClose(AdInfo adInfo) {}

  public void onError(int errorCode, String errorMsg) {}
}
