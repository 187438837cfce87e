/*
 * Builds banner platform views and reads the Activity through the provider at creation time. If an
 * Activity is attached and the arguments decode to a map, a real banner view is returned;
 * otherwise a transparent placeholder is returned.
 */
package com.dalvovex.plugin.view

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Banner 广告 PlatformView 工厂
 */
class DalvovexBannerAdViewFactory(
    private val activityProvider: () -> Activity?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // A non-map argument gives null here; for a map, the key and value types are not checked
        // at runtime.
        @Suppress("UNCHECKED_CAST")
        val params = args as? Map<String, Any>
        val activity = activityProvider()

        return if (activity != null && params != null) {
            DalvovexBannerAdPlatformView(activity, params)
        } else {
            // This branch is also taken when no Activity is attached, so Dart still gets a view,
            // just an empty one.
            EmptyBannerAdPlatformView(context!!)
        }
    }
}
