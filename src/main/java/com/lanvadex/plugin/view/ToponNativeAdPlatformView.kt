/*
 * Hosts a native ad in a container that fills its parent. On construction it converts the
 * requested dp size to pixels and asks ToponAdManager to load a native ad into that container
 * under a generated id. dispose only empties the container.
 */
package com.lanvadex.plugin.view

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanvadex.plugin.ToponAdManager
import io.flutter.plugin.platform.PlatformView

class ToponNativeAdPlatformView(
    private val activity: Activity,
    context: Context,
    private val posId: String,
    private val widthDp: Int,
    private val heightDp: Int
) : PlatformView {

    private val container: FrameLayout = FrameLayout(context).also {
        it.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    init {
        Log.d("ToponAd", "[PlatformView] 创建信息流广告容器，posId=$posId, width=$widthDp, height=$heightDp")

        // 将 dp 转换为像素（密度无关像素）
        val density = context.resources.displayMetrics.density
        // toInt truncates: 50 dp at density 2.75 gives 137.5, which becomes 137 px.
        val widthPx = (widthDp * density).toInt()
        val heightPx = (heightDp * density).toInt()

        // 生成唯一的视图ID
        val viewId = "native_${System.currentTimeMillis()}_${hashCode()}"

        // 使用 ToponAdManager 加载广告并装载到容器
        ToponAdManager.loadNativeAdIntoView(
            activity,
            posId,
            viewId,
            container,
            widthPx,
            heightPx
        )
    }

    override fun getView(): View {
        return container
    }

    override fun dispose() {
        Log.d("ToponAd", "[PlatformView] 销毁信息流广告容器")
        container.removeAllViews()
    }
}
