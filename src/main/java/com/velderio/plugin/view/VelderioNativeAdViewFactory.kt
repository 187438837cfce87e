/*
 * Reads the Dart creation arguments, decoded with StandardMessageCodec, and builds a
 * VelderioNativeAdPlatformView for the currently attached activity.
 */
package com.velderio.plugin.view

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * 信息流广告 PlatformView 工厂
 * 负责创建广告View
 */
class VelderioNativeAdViewFactory(
    private val activityProvider: () -> Activity?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Arguments that are null or not a map are treated as an empty map, so the view gets an
        // empty posId and a size of 0.
        val params = args as? Map<*, *> ?: emptyMap<Any?, Any?>()
        
        // 支持 posId 或 adId 两种key名，优先 posId，其次 adId
        val posId = params["posId"]?.toString() ?: params["adId"]?.toString() ?: ""
        
        android.util.Log.d("VelderioAd", "[ViewFactory] 创建PlatformView，params=$params")
        android.util.Log.d("VelderioAd", "[ViewFactory] 提取的adId=$posId")
        
        // A Number is truncated and a string is parsed as a double first: 180.6 gives 180, "120.2"
        // gives 120, and unparsable or absent values give 0.
        val width = (params["width"] as? Number)?.toInt()
            ?: (params["width"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0)
        val height = (params["height"] as? Number)?.toInt()
            ?: (params["height"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0)
        // An exception is thrown when no activity is attached, so the view is never built without
        // one.
        val activity = activityProvider() ?: throw IllegalStateException("Activity is null when creating VelderioNativeAdPlatformView")
        
        return VelderioNativeAdPlatformView(activity, context, posId, width, height)
    }
}
