/*
 * Builds banner platform views. Creation args are cast to a string-keyed map, or an empty map if
 * they are not one. The activity is fetched from the provider at creation time, and with no
 * activity the factory throws IllegalStateException.
 */
package com.lanvadex.plugin.view

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ToponBannerAdViewFactory(
    private val activityProvider: () -> Activity?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        @Suppress("UNCHECKED_CAST")
        val creationParams = args as? Map<String, Any> ?: emptyMap()
        val activity = activityProvider() ?: throw IllegalStateException("Activity is null when creating ToponBannerAdPlatformView")
        return ToponBannerAdPlatformView(activity, creationParams)
    }
}
