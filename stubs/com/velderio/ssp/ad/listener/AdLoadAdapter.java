// Stand-in for the SSP ad SDK's load listener (com.velderio.ssp), an outside ad service that is
// not rebuilt here: an open class whose callbacks do nothing until overridden.
package com.velderio.ssp.ad.listener;

import com.velderio.ssp.ad.bean.SSPAd;

public class AdLoadAdapter {
  public void onAdLoad(SSPAd ad) {}

  public void onAdShow(SSPAd ad) {}

  public void onAdClick(SSPAd ad) {}

  public void onAdDismiss(SSPAd ad) {}

  public void onError(int code, String msg) {}
}
