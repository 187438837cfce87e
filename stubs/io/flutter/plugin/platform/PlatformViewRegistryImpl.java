// Stand-in for the Flutter engine's platform-view registry: keeps each factory by its view type;
// a later registration under the same type is refused (false) and the first one stays.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistryImpl implements PlatformViewRegistry {
  private final Map<String, PlatformViewFactory> factories = new HashMap<>();

  @Override
  public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
    return factories.putIfAbsent(viewTypeId, factory) == null;
  }

  public PlatformViewFactory getFactory(String viewTypeId) {
    return factories.get(viewTypeId);
  }
}
