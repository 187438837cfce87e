package com.soltera.yuntu_ads_plugin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.function.Supplier;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Platform-view factory for the banner and feed views: each view loads its ad, through the ad
 * type's handler, into its own container.
 */
public class YunTuNativeAdViewFactory extends PlatformViewFactory {

  /** An ad type's handler that loads the ad adId (from the view's args) into the view's container. */
  public interface ViewAd {
    void loadAd(ViewGroup container, int viewId, String adId);
  }

  private final Supplier<ViewAd> ad;
  private final Supplier<Activity> activity;

  /** ad and activity are read each time a view is made. */
  public YunTuNativeAdViewFactory(String viewTypeId, Supplier<ViewAd> ad, Supplier<Activity> activity) {
    // The creation args are decoded with StandardMessageCodec, so a map from Dart arrives as a
    // Map.
    super(StandardMessageCodec.INSTANCE);
    this.ad = ad;
    this.activity = activity;
  }

  @Override
  public PlatformView create(Context context, int viewId, Object args) {
    // The container is built on the current Activity, not on the context Flutter passes in.
    FrameLayout container = new FrameLayout(activity.get());
    // adId is null when the args are not a map or hold no adId; a non-string adId throws
    // ClassCastException.
    ad.get().loadAd(container, viewId, args instanceof Map ? (String) ((Map<?, ?>) args).get("adId") : null);
    return new PlatformView() {
      @Override
      public View getView() {
        return container;
      }

      @Override
      public void dispose() {
        // Only the container is emptied; the ad's listener can still send events with this viewId.
        container.removeAllViews();
      }
    };
  }
}
