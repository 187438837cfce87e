package com.soltera.yuntu_ads_plugin;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.soltera.yuntu.domain.YunTuError;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Base of the ad type handlers: opens the type's channel with the handler set on attach, clears
 * the handler on detach, and sends the ad's events on the channel.
 */
public abstract class YunTuAdHandler implements MethodChannel.MethodCallHandler {
  protected final Activity activity;
  private final FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
  private final String channelName;
  private MethodChannel channel;

  protected YunTuAdHandler(Activity activity,
      FlutterPlugin.FlutterPluginBinding flutterPluginBinding, String channelName) {
    this.activity = activity;
    this.flutterPluginBinding = flutterPluginBinding;
    this.channelName = channelName;
  }

  public void onAttachedToEngine() {
    // channel stays null until this runs, so send must not be called before attach.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), channelName);
    channel.setMethodCallHandler(this);
  }

  public void onDetachedFromEngine() {
    // Only the handler is cleared; the channel is kept, so send still reaches Dart after detach.
    channel.setMethodCallHandler(null);
  }

  /** No methods by default. */
  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    result.notImplemented();
  }

  /** Sends event with no arguments. */
  protected void send(String event) {
    channel.invokeMethod(event, null);
  }

  /**
   * Sends event with a map of key to value (when key is not null) and the error's code and message
   * (when yunTuError is not null).
   */
  protected void send(String event, String key, Object value, YunTuError yunTuError) {
    // Example: send(e, "viewId", 3, err) sends viewId 3 with err's code and message. key is stored
    // even when value is null, and a key named "code" or "message" is overwritten by the error.
    Map<String, Object> args = new HashMap<>();
    if (key != null) {
      args.put(key, value);
    }
    if (yunTuError != null) {
      args.put("code", yunTuError.code);
      args.put("message", yunTuError.msg);
    }
    channel.invokeMethod(event, args);
  }
}
