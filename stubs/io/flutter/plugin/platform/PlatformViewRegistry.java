// Stand-in for the Flutter engine's PlatformViewRegistry: factories kept by view type.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
  boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
