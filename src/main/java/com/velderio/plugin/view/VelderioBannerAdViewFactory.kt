/*
 * Turns the creation arguments sent from Dart, decoded with StandardMessageCodec, into a
 * VelderioBannerAdPlatformView, using the activity attached when create runs.
 */
package com.velderio.plugin.view

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Banner广告 PlatformView 工厂
 */
class VelderioBannerAdViewFactory(
    private val activityProvider: () -> Activity?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Null or non-map arguments become an empty map, giving an empty posId and a size of 0 by
        // 0.
        val params = args as? Map<*, *> ?: emptyMap<Any?, Any?>()
        // 支持 posId 或 adId 两种key名，优先 posId，其次 adId
        val posId = params["posId"]?.toString() ?: params["adId"]?.toString() ?: ""
        android.util.Log.d("VelderioAd", "[BannerViewFactory] 创建PlatformView，params=$params")
        android.util.Log.d("VelderioAd", "[BannerViewFactory] 提取的adId=$posId")
        // Accepts a number or a numeric string: 320.9 becomes 320, "250.7" becomes 250, and "abc"
        // or a missing key becomes 0.
        val width = (params["width"] as? Number)?.toInt()
            ?: params["width"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
        val height = (params["height"] as? Number)?.toInt()
            ?: params["height"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
        // With no attached activity, creation fails with an exception instead of building an empty
        // view.
        val activity = activityProvider() ?: throw IllegalStateException("Activity is null when creating VelderioBannerAdPlatformView")

        return VelderioBannerAdPlatformView(activity, context, posId, width, height)
    }
}
