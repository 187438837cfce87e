// Stand-in for the Flutter engine's PlatformView: an Android View that Flutter embeds.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
  View getView();

  void dispose();
}
