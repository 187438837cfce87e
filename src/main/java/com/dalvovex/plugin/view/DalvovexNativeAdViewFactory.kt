/*
 * Creates native ad platform views from creation arguments decoded as a map, and treats anything
 * else as an empty map. When both viewId and adId are present it uses the constructor that takes
 * the caller's ids. Otherwise it uses the posId constructor and passes an empty string if posId is
 * absent. Width and height may arrive as numbers or as numeric strings.
 */
package com.dalvovex.plugin.view

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * 信息流广告 PlatformView 工厂
 * 支持两种方式：
 * 1. 旧方式：只传入 posId
 * 2. 新方式：传入 adId 和 viewId
 */
class DalvovexNativeAdViewFactory(
    private val activityProvider: () -> Activity?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Shadows the parameter so the rest of create works with a non-null map.
        val args = (args as? Map<*, *>) ?: emptyMap<String, Any?>()
        
        // 支持两种参数方式
        val posId = args["posId"]?.toString()
        val viewIdStr = args["viewId"]?.toString()
        val adId = args["adId"]?.toString()
        
        // 解析宽高（数字或数字字符串）
        val width = (args["width"] as? Number)?.toInt() 
            ?: args["width"]?.toString()?.toDoubleOrNull()?.toInt() 
            ?: 0
        // Parsed like width: 320 or 320.0 gives 320, "250.7" gives 250, and a missing or
        // non-numeric value gives 0.
        val height = (args["height"] as? Number)?.toInt() 
            ?: args["height"]?.toString()?.toDoubleOrNull()?.toInt() 
            ?: 0
        
        // Unlike the banner factory, a missing Activity throws IllegalStateException here instead
        // of returning a placeholder.
        val activity = activityProvider() 
            ?: throw IllegalStateException("Activity is null when creating DalvovexNativeAdPlatformView")
        
        // Example: {adId, viewId} selects the six-argument constructor even if posId is also sent,
        // while {posId} alone selects the five-argument one.
        return if (viewIdStr != null && adId != null) {
            // 新方式：直接加载广告到容器
            DalvovexNativeAdPlatformView(activity, context, adId, viewIdStr, width, height)
        } else {
            // 旧方式：只传入 posId
            DalvovexNativeAdPlatformView(activity, context, posId ?: "", width, height)
        }
    }
}
