// Stand-in for the Flutter engine's own messenger: the part of the engine that routes method
// channels. A call from Dart goes to the handler set for its channel (notImplemented where none is
// set); every call that the project makes to Dart goes to the Dart-side listener.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartMessenger implements BinaryMessenger {
  /** The Dart side: what it is sent by the project. */
  public interface DartListener {
    void onMethodCall(String channel, MethodCall call);
  }

  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  private final DartListener dart;

  public DartMessenger(DartListener dart) {
    this.dart = dart;
  }

  @Override
  public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  @Override
  public void invokeMethod(String channel, String method, Object arguments) {
    dart.onMethodCall(channel, new MethodCall(method, arguments));
  }

  /** Dart calls a method on a channel; the answer comes through result. */
  public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      result.notImplemented();
    } else {
      // The handler runs at once on the caller's thread; Flutter runs it on the platform thread.
      handler.onMethodCall(new MethodCall(method, arguments), result);
    }
  }
}
