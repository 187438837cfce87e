// Stand-in for the ad SDK's banner view (com.anythink, an ad service that no registry serves): it
// loads the placeholder creative (standin.ads.PlaceholderAd) into itself and, while shown, swaps
// in a fresh one every 30 s (an auto-refresh). A load before a good init, or with an empty
// placement id, gets onBannerFailed.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import standin.ads.PlaceholderAd;

public class ATBannerView extends FrameLayout {
  private static final long REFRESH_MS = 30_000;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable refresh = () -> {
    removeAllViews();
    show(true);
  };
  private String placementId = "";
  private ATBannerListener listener;
  private boolean destroyed;

  public ATBannerView(Context context) {
    super(context);
  }

  public void setPlacementId(String placementId) {
    this.placementId = placementId;
  }

  public void setBannerAdListener(ATBannerListener listener) {
    this.listener = listener;
  }

  public void loadAd() {
    AdError error = ATSDK.loadError(placementId);
    if (error != null) {
      PlaceholderAd.post(() -> listener.onBannerFailed(error));
      return;
    }
    show(false);
  }

  public void destroy() {
    destroyed = true;
    handler.removeCallbacks(refresh);
    removeAllViews();
  }

  private void show(boolean refreshed) {
    ATAdInfo info = new ATAdInfo(placementId);
    PlaceholderAd.showIn(this, placementId, new PlaceholderAd.Listener() {
      @Override
      public void onShow(View creative) {
        if (destroyed) {
          removeView(creative);
          return;
        }
        if (refreshed) {
          listener.onBannerAutoRefreshed(info);
        } else {
          listener.onBannerLoaded();
          listener.onBannerShow(info);
        }
        handler.postDelayed(refresh, REFRESH_MS);
      }

      @Override
      public void onClick() {
        listener.onBannerClicked(info);
      }

      @Override
      public void onClose() {
        handler.removeCallbacks(refresh);
        listener.onBannerClose(info);
      }
    });
  }
}
