/*
 * Connects the ad plugin to Flutter. On engine attach it hands the messenger to CallFlutterManager
 * and registers the banner and native view factories. The activity field follows attach, reattach
 * and both detach callbacks. Each factory gets a lambda that reads this field rather than the
 * Activity itself, so it sees later attaches and detaches, and gets null while detached.
 */
package com.jq.gm

import android.app.Activity
import com.jq.gm.manager.CallFlutterManager
import com.jq.gm.view.BannerAdViewFactory
import com.jq.gm.view.NativeAdViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/**
 * Flutter plugin entry point: hands the messenger to CallFlutterManager and registers the banner
 * and native ad platform views.
 */
class GmAdPlugin : FlutterPlugin, ActivityAware {
    private var activity: Activity? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        CallFlutterManager.binaryMessenger = binding.binaryMessenger
        binding.platformViewRegistry.registerViewFactory("com.gromore/banner", BannerAdViewFactory { activity })
        binding.platformViewRegistry.registerViewFactory("com.gromore/native", NativeAdViewFactory { activity })
    }

    /**
     * Nothing is released on engine detach; the messenger and the factories stay as set.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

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
