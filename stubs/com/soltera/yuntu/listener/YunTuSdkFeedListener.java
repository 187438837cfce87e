// Stand-in for the YunTu ad SDK's feed (native express) ad listener (an ad service, not rebuilt).
package com.soltera.yuntu.listener;

import com.soltera.yuntu.domain.YunTuError;

public interface YunTuSdkFeedListener {
  void onFeedAdLoadSuccess(String rit);

  void onFeedAdLoadError(YunTuError error, String rit);

  void onFeedAdRenderSuccess();

  void onFeedAdShow();

  void onFeedAdClicked();

  void onFeedAdDislike();
}
