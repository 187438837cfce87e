// Stand-in for the Flutter engine's ActivityPluginBinding: the Activity the engine is attached to.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
  Activity getActivity();
}
