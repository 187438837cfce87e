/*
 * Connects a Flutter method channel named "dalvovex_plugin" to DalvovexAdManager and registers two
 * platform view factories, one for native ads and one for banners. Attaching to the engine creates
 * the channel, hands the messenger to the manager and registers the factories; the activity
 * callbacks later set or clear the current Activity. Each incoming call is rejected with
 * NO_ACTIVITY until an Activity is attached; after that its arguments are checked and forwarded to
 * the manager. The factories get a lambda rather than the Activity itself, so each view reads
 * whichever Activity is attached when it is created.
 */
package com.dalvovex.plugin

import com.dalvovex.plugin.view.DalvovexBannerAdViewFactory
import com.dalvovex.plugin.view.DalvovexNativeAdViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Bridges the Dart channel "dalvovex_plugin" to the ad manager and registers the native and banner
 * platform views. All ad calls need an attached Activity.
 */
class DalvovexPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Created in onAttachedToEngine; because it is lateinit, onDetachedFromEngine throws if it
     * runs without that attach having happened.
     */
    private lateinit var channel : MethodChannel
    /**
     * Shared with both view factories through the lambdas below; null before the first activity
     * attach, after a detach, and across configuration changes until reattach.
     */
    private var activity: android.app.Activity? = null
    private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        this.flutterPluginBinding = flutterPluginBinding
        
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "dalvovex_plugin")
        channel.setMethodCallHandler(this)
        
        // 设置 MethodChannel 到广告管理器
        DalvovexAdManager.setupChannel(flutterPluginBinding.binaryMessenger)
        
        // 注册 PlatformView Factory
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "dalvovex_native_ad_view",
            DalvovexNativeAdViewFactory { activity }
        )
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "dalvovex_banner_ad_view",
            DalvovexBannerAdViewFactory { activity }
        )
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Read once into a local so Kotlin can smart-cast it to non-null for every branch below.
        val currentActivity = activity
        if (currentActivity == null) {
            result.error("NO_ACTIVITY", "Activity is null", null)
            return
        }
        
        // Each load branch replies success(null) as soon as the manager call returns, so the reply
        // only confirms that the request was passed on, not that an ad loaded.
        when (call.method) {
            "initSdk" -> {
                val appId = call.argument<String>("appId")
                // A missing isDebug defaults to false, while a missing appId is reported as
                // INVALID_PARAMS.
                val isDebug = call.argument<Boolean>("isDebug") ?: false
                if (appId != null) {
                    DalvovexAdManager.initSdk(currentActivity, appId, isDebug)
                    // initSdk is the only method that answers with a map, {status: true}, and it
                    // is sent only if the manager call returns without throwing.
                    result.success(mapOf("status" to true))
                } else {
                    result.error("INVALID_PARAMS", "appId is required", null)
                }
            }
            "loadSplashAd" -> {
                val adId = call.argument<String>("adId")
                val viewId = call.argument<String>("viewId")
                // Both adId and viewId must be present; the interstitial and reward branches below
                // apply the same check and error text.
                if (adId != null && viewId != null) {
                    DalvovexAdManager.loadSplashAd(currentActivity, adId, viewId)
                    result.success(null)
                } else {
                    result.error("INVALID_PARAMS", "adId and viewId are required", null)
                }
            }
            "loadInterstitialAd" -> {
                val adId = call.argument<String>("adId")
                val viewId = call.argument<String>("viewId")
                if (adId != null && viewId != null) {
                    DalvovexAdManager.loadInterstitialAd(currentActivity, adId, viewId)
                    result.success(null)
                } else {
                    result.error("INVALID_PARAMS", "adId and viewId are required", null)
                }
            }
            "loadRewardAd" -> {
                val adId = call.argument<String>("adId")
                val viewId = call.argument<String>("viewId")
                if (adId != null && viewId != null) {
                    DalvovexAdManager.loadRewardAd(currentActivity, adId, viewId)
                    result.success(null)
                } else {
                    result.error("INVALID_PARAMS", "adId and viewId are required", null)
                }
            }
            else -> {
                // Unknown method names get notImplemented only once an Activity is attached;
                // without one they get NO_ACTIVITY from the check above.
                result.notImplemented()
            }
        }
    }

    /**
     * The handler is cleared before the manager cleanup, so no new channel call reaches this
     * instance while that cleanup runs.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        DalvovexAdManager.cleanup()
    }
    
    override fun onAttachedToActivity(binding: io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding) {
        activity = binding.activity
    }
    
    /**
     * While a configuration change is in progress, calls fail with NO_ACTIVITY, and factories see
     * a null Activity until onReattachedToActivityForConfigChanges runs.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }
    
    override fun onReattachedToActivityForConfigChanges(binding: io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding) {
        activity = binding.activity
    }
    
    override fun onDetachedFromActivity() {
        activity = null
    }
}
