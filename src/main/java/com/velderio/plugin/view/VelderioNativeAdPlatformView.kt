/*
 * Gives Flutter a FrameLayout container and, during construction, has VelderioAdManager load a
 * native ad into it, sized in pixels from the dp values. VelderioNativeAdViewFactory supplies the
 * activity, id and size. Flutter shows the container through getView and calls dispose when the
 * view goes away.
 */
package com.velderio.plugin.view

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velderio.plugin.VelderioAdManager
import io.flutter.plugin.platform.PlatformView

/**
 * 信息流广告 PlatformView
 * 负责在Flutter中展示广告
 */
class VelderioNativeAdPlatformView(
    private val activity: Activity,
    context: Context,
    private val posId: String,
    private val widthDp: Int,
    private val heightDp: Int
) : PlatformView {

    /**
     * Matches the size of the Flutter platform view; the ad is loaded into this container.
     */
    private val container: FrameLayout = FrameLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    init {
        Log.d("VelderioAd", "[PlatformView] 创建信息流广告容器，posId=$posId, width=$widthDp, height=$heightDp")

        // If posId is empty, only an error is logged, and the view stays blank.
        if (posId.isNotEmpty()) {
            // 宽高转像素
            val metrics = context.resources.displayMetrics
            // Truncating multiply by density: 300 dp at density 3.0 gives 900 px, and 0 dp stays
            // 0.
            val widthPx = (widthDp * metrics.density).toInt()
            val heightPx = (heightDp * metrics.density).toInt()

            // 为每个视图生成唯一ID
            val uniqueViewId = "native_${System.currentTimeMillis()}_${this.hashCode()}"
            // The id combines the current time and this instance's hash code, so views built in
            // the same millisecond still differ unless their hashes collide.
            Log.d("VelderioAd", "[PlatformView] 调用loadNativeAdIntoView，viewId=$uniqueViewId, posId=$posId, widthPx=$widthPx, heightPx=$heightPx")

            // 传递外部容器和尺寸参数
            VelderioAdManager.loadNativeAdIntoView(activity, posId, uniqueViewId, container, widthPx, heightPx)
        } else {
            Log.e("VelderioAd", "[PlatformView] 错误：广告ID为空！")
        }
    }

    override fun getView(): View = container

    override fun dispose() {
        // Clears the container's children; VelderioAdManager is not told that the view is gone.
        container.removeAllViews()
    }
}
