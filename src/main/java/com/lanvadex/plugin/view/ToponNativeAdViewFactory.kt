/*
 * Builds native ad platform views from loosely typed creation args. posId is taken as a string,
 * and width and height as whole dp values, each defaulting when missing. The activity is read from
 * the provider when the view is made, and with no activity the factory throws.
 */
package com.lanvadex.plugin.view

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ToponNativeAdViewFactory(
    private val activityProvider: () -> Activity?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        @Suppress("UNCHECKED_CAST")
        val creationParams = args as? Map<String, Any> ?: emptyMap()
        // toString lets a numeric posId through as text; a missing posId becomes an empty string.
        val posId = creationParams["posId"]?.toString() ?: ""
        // A Number is truncated directly, and a numeric string is parsed first: "320.7" becomes
        // 320. Missing or unparseable values give 0.
        val width = (creationParams["width"] as? Number)?.toInt()
            ?: creationParams["width"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
        val height = (creationParams["height"] as? Number)?.toInt()
            ?: creationParams["height"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
        val activity = activityProvider() ?: throw IllegalStateException("Activity is null when creating ToponNativeAdPlatformView")
        return ToponNativeAdPlatformView(activity, context, posId, width, height)
    }
}
