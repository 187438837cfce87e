/*
 * Bridges the "velderio_plugin" method channel to VelderioAdManager and registers the native and
 * banner platform view factories. On engine attach it builds the channel, hands it to
 * VelderioAdManager and gives each factory a lambda that reads the activity field when a view is
 * created, not when the factory is registered. The activity callbacks keep that field current.
 * Load requests need an attached activity and fail with NO_ACTIVITY without one, while initSdk
 * needs only the application context.
 */
package com.velderio.plugin

import android.app.Activity
import android.content.Context
import com.velderio.plugin.view.VelderioBannerAdViewFactory
import com.velderio.plugin.view.VelderioNativeAdViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Youxiao广告SDK Flutter插件
 */
class VelderioPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * Assigned in onAttachedToEngine; being lateinit, any use before that throws.
   */
  private lateinit var channel : MethodChannel
  /**
   * Null from a detach until the next attach or reattach; read by onMethodCall and by both factory
   * lambdas.
   */
  private var activity: Activity? = null
  private var context: Context? = null
  private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    this.flutterPluginBinding = flutterPluginBinding
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "velderio_plugin")
    channel.setMethodCallHandler(this)
    context = flutterPluginBinding.applicationContext
    // Shared with VelderioAdManager so it can use the same channel as this plugin.
    VelderioAdManager.channel = channel
    
    // 注册信息流广告PlatformView
    flutterPluginBinding.platformViewRegistry.registerViewFactory(
      "velderio_native_ad_view",
      VelderioNativeAdViewFactory { activity }
    )
    // 注册Banner广告PlatformView
    flutterPluginBinding.platformViewRegistry.registerViewFactory(
      "velderio_banner_ad_view",
      VelderioBannerAdViewFactory { activity }
    )
  }

  /**
   * Each branch answers the result once: initSdk and login pass it on to VelderioAdManager, while
   * the four load branches answer success(true) right after the load call returns.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "initSdk" -> {
        // A missing appId becomes an empty string and is passed on without a check.
        val appId = call.argument<String>("appId") ?: ""
        // This local holds the distribution channel string for initSdk and hides the MethodChannel
        // field inside this branch; it defaults to "ch_official".
        val channel = call.argument<String>("channel") ?: "ch_official"
        val isDebug = call.argument<Boolean>("isDebug") ?: false
        val contextToUse = context
        if (contextToUse != null) {
          VelderioAdManager.initSdk(contextToUse, appId, channel, isDebug, result)
        } else {
          result.error("NO_CONTEXT", "Context is null", null)
        }
      }
      "login" -> {
        // A missing userId falls back to "1".
        val userId = call.argument<String>("userId") ?: "1"
        VelderioAdManager.login(userId, result)
      }
      "loadSplashAd" -> {
        val adId = call.argument<String>("adId") ?: ""
        val viewId = call.argument<String>("viewId") ?: ""
        // Copied to a local because a mutable property cannot be smart-cast after the null check.
        val activityToUse = activity
        if (activityToUse != null) {
          VelderioAdManager.loadSplashAd(activityToUse, adId, viewId)
          result.success(true)
        } else {
          result.error("NO_ACTIVITY", "Activity is null", null)
        }
      }
      "loadRewardAd" -> {
        val adId = call.argument<String>("adId") ?: ""
        val viewId = call.argument<String>("viewId") ?: ""
        val activityToUse = activity
        if (activityToUse != null) {
          VelderioAdManager.loadRewardAd(activityToUse, adId, viewId)
          result.success(true)
        } else {
          result.error("NO_ACTIVITY", "Activity is null", null)
        }
      }
      "loadFullScreenVideoAd" -> {
        val adId = call.argument<String>("adId") ?: ""
        val viewId = call.argument<String>("viewId") ?: ""
        val activityToUse = activity
        if (activityToUse != null) {
          VelderioAdManager.loadFullScreenVideoAd(activityToUse, adId, viewId)
          result.success(true)
        } else {
          result.error("NO_ACTIVITY", "Activity is null", null)
        }
      }
      "loadInterstitialAd" -> {
        val adId = call.argument<String>("adId") ?: ""
        val viewId = call.argument<String>("viewId") ?: ""
        val activityToUse = activity
        if (activityToUse != null) {
          VelderioAdManager.loadInterstitialAd(activityToUse, adId, viewId)
          result.success(true)
        } else {
          result.error("NO_ACTIVITY", "Activity is null", null)
        }
      }
      else -> {
        // Any method name not listed above is reported as not implemented.
        result.notImplemented()
      }
    }
  }

  /**
   * Only the handler is cleared; the channel held by VelderioAdManager and the registered factories
   * are left as they are.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
    // VelderioAdManager receives the same activity; the detach callbacks below clear only this
    // plugin's field and leave the manager's value unchanged.
    VelderioAdManager.activity = binding.activity
  }

  /**
   * The activity is cleared during a configuration change, so load calls fail with NO_ACTIVITY
   * until onReattachedToActivityForConfigChanges sets it again.
   */
  override fun onDetachedFromActivityForConfigChanges() {
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
    VelderioAdManager.activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    activity = null
  }
}
