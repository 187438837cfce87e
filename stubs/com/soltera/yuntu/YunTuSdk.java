// Stand-in for the YunTu ad SDK's entry point (an ad service, not rebuilt): keeps the app id and
// the settings it is given. An empty app id is refused, and until a good initialize every load
// fails through the ad's error callback; an empty ad id fails the same way.
package com.soltera.yuntu;

import android.app.Application;
import android.text.TextUtils;

import com.soltera.yuntu.domain.YunTuError;
import com.soltera.yuntu.enums.ConsentStatus;
import com.soltera.yuntu.utils.YunTuLog;

public class YunTuSdk {
  private static final YunTuSdk INSTANCE = new YunTuSdk();

  private Application application;
  private String appId;
  private boolean adultContentEnabled;
  private boolean personalizedAdvertisingEnabled;
  private boolean debugEnabled;
  private ConsentStatus gdprStatus;

  private YunTuSdk() {}

  public static YunTuSdk getInstance() {
    return INSTANCE;
  }

  public void setAdultContentEnabled(boolean enabled) {
    adultContentEnabled = enabled;
  }

  public void setPersonalizedAdvertisingEnabled(boolean enabled) {
    personalizedAdvertisingEnabled = enabled;
  }

  public void setDebugEnabled(boolean enabled) {
    debugEnabled = enabled;
  }

  public boolean isDebugEnabled() {
    return debugEnabled;
  }

  public void initialize(Application application, String appId) {
    if (TextUtils.isEmpty(appId)) {
      this.application = null;
      this.appId = null;
      YunTuLog.e("initialize refused: empty app id");
      return;
    }
    this.application = application;
    this.appId = appId;
    YunTuLog.d("initialized with app id " + appId);
  }

  public void setGDPRStatus(ConsentStatus status) {
    gdprStatus = status;
    YunTuLog.d("GDPR consent status: " + status);
  }

  /** Why a load of adId cannot start, or null when it can. */
  YunTuError loadError(String adId) {
    if (appId == null) {
      return new YunTuError(40001, "SDK not initialized");
    }
    if (TextUtils.isEmpty(adId)) {
      return new YunTuError(40002, "empty ad id");
    }
    return null;
  }
}
