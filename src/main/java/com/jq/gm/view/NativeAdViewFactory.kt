/*
 * Creates native ad platform views from Dart's creation parameters. It reads posId, width and
 * height with lenient parsing and requires an Activity from the provider.
 */
package com.jq.gm.view

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class NativeAdViewFactory(
    private val activityProvider: () -> Activity?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, params: Any?): PlatformView {
        // Anything other than a map yields an empty map, leaving posId empty and both sizes 0.
        val paramMap: Map<*, *> = when (params) {
            is Map<*, *> -> params
            else -> emptyMap<Any, Any>()
        }
        val posId = paramMap["posId"]?.toString() ?: ""
        // A Number is truncated to Int; otherwise its text is parsed as a double, so "250.9"
        // becomes 250, and failure gives 0.
        val width = (paramMap["width"] as? Number)?.toInt() ?: ((paramMap["width"]?.toString()?.toDoubleOrNull())?.toInt() ?: 0)
        val height = (paramMap["height"] as? Number)?.toInt() ?: ((paramMap["height"]?.toString()?.toDoubleOrNull())?.toInt() ?: 0)

        // Throws instead of returning a view when the provider has no Activity.
        val activity = activityProvider() ?: throw IllegalStateException("Activity is null when creating NativeAdPlatformView")
        return NativeAdPlatformView(activity, context, posId, width, height)
    }
}
