/*
 * Connects Flutter to ToponAdManager: attaching to the engine opens the "topon_plugin" method
 * channel, gives the manager the same messenger, and registers the native and banner platform view
 * factories. The activity lifecycle callbacks keep the activity field current. The factories read
 * that field through a lambda, and onMethodCall needs it before handling any call. Each call
 * checks its string arguments, forwards them to ToponAdManager and replies with success or
 * INVALID_PARAMS.
 */
package com.lanvadex.plugin

import android.app.Activity
import com.lanvadex.plugin.view.ToponBannerAdViewFactory
import com.lanvadex.plugin.view.ToponNativeAdViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class ToponPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  private lateinit var channel: MethodChannel
  private var activity: Activity? = null
  private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    this.flutterPluginBinding = flutterPluginBinding
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "topon_plugin")
    channel.setMethodCallHandler(this)
    // The manager gets the binary messenger once on each engine attach, before any method call can
    // reach it.
    ToponAdManager.setupChannel(flutterPluginBinding.binaryMessenger)
    // 注册 PlatformView factory
    flutterPluginBinding
      .platformViewRegistry
      .registerViewFactory(
          "topon_native_ad_view",
          ToponNativeAdViewFactory({ activity })
      )
    // As with the native factory above, the lambda reads the activity field each time a view is
    // created rather than capturing it now, so a view built after a configuration change gets the
    // reattached activity.
    flutterPluginBinding
      .platformViewRegistry
      .registerViewFactory(
          "topon_banner_ad_view",
          ToponBannerAdViewFactory({ activity })
      )
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // The activity check runs before the method name is looked at, so with no activity even an
    // unknown method gets NO_ACTIVITY instead of notImplemented.
    val currentActivity = activity
    if (currentActivity == null) {
      result.error("NO_ACTIVITY", "Activity is null", null)
      return
    }

    when (call.method) {
      "initSdk" -> {
        val appId = call.argument<String>("appId")
        if (appId != null) {
          // Whatever initSdk returns is wrapped as {"status": status} for the Dart side.
          val status = ToponAdManager.initSdk(currentActivity, appId)
          result.success(mapOf("status" to status))
        } else {
          result.error("INVALID_PARAMS", "appId is required", null)
        }
      }
      "loadSplashAd" -> {
        val adId = call.argument<String>("adId")
        val viewId = call.argument<String>("viewId")
        if (adId != null && viewId != null) {
          ToponAdManager.loadSplashAd(currentActivity, adId, viewId)
          // The reply only confirms that loading started; this reply carries no ad outcome.
          result.success(null)
        } else {
          result.error("INVALID_PARAMS", "adId and viewId are required", null)
        }
      }
      "loadInterstitialAd" -> {
        val adId = call.argument<String>("adId")
        val viewId = call.argument<String>("viewId")
        if (adId != null && viewId != null) {
          ToponAdManager.loadInterstitialAd(currentActivity, adId, viewId)
          result.success(null)
        } else {
          result.error("INVALID_PARAMS", "adId and viewId are required", null)
        }
      }
      "loadRewardAd" -> {
        val adId = call.argument<String>("adId")
        val viewId = call.argument<String>("viewId")
        // userId and extraInfo are optional and are passed on as null when absent; only adId and
        // viewId are required.
        val userId = call.argument<String>("userId")
        val extraInfo = call.argument<String>("extraInfo")
        if (adId != null && viewId != null) {
          ToponAdManager.loadRewardAd(currentActivity, adId, viewId, userId, extraInfo)
          result.success(null)
        } else {
          result.error("INVALID_PARAMS", "adId and viewId are required", null)
        }
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Removing the handler first stops new calls from reaching the manager after cleanup.
    channel.setMethodCallHandler(null)
    ToponAdManager.cleanup()
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  /**
   * Cleared during a configuration change so no stale activity is used;
   * onReattachedToActivityForConfigChanges restores it.
   */
  override fun onDetachedFromActivityForConfigChanges() {
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    activity = null
  }
}
