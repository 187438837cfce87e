// Stand-in for the Flutter engine's BinaryMessenger. Values pass as they are, with no codec: a
// channel's handler is set by name, and a call to Dart is handed over with its method and args.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

  void invokeMethod(String channel, String method, Object arguments);
}
