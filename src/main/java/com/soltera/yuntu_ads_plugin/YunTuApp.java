package com.soltera.yuntu_ads_plugin;

import android.content.Context;

/**
 * Singleton that keeps the application context handed over at init.
 */
public class YunTuApp {
  /**
   * The one instance is made when the class loads.
   */
  private static final YunTuApp mInstance = new YunTuApp();

  /**
   * Set only through setsContext; null until then.
   */
  private Context sContext;

  private YunTuApp() {
  }

  public static YunTuApp getInstance() {
    return mInstance;
  }

  public void setsContext(Context context) {
    this.sContext = context;
  }
}
