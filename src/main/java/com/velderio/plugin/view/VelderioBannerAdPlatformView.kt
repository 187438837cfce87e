/*
 * Builds a FrameLayout and, during construction, asks VelderioAdManager to load a banner into it
 * at the requested size converted from dp to pixels. VelderioBannerAdViewFactory creates it.
 * Flutter embeds the container through getView and calls dispose when the view is torn down.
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
 * Banner广告 PlatformView
 */
class VelderioBannerAdPlatformView(
    private val activity: Activity,
    context: Context,
    private val posId: String,
    private val widthDp: Int,
    private val heightDp: Int
) : PlatformView {

    /**
     * Fills the space Flutter gives the platform view; the loaded banner is added into it.
     */
    private val container: FrameLayout = FrameLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    init {
        Log.d("VelderioAd", "[BannerPlatformView] 创建Banner广告容器，posId=$posId, width=$widthDp, height=$heightDp")
        // With an empty posId nothing is requested, and the container stays empty.
        if (posId.isNotEmpty()) {
            val metrics = context.resources.displayMetrics
            // The dp value is multiplied by the screen density and truncated; for example, 320 dp
            // at density 2.75 gives 880 px.
            val widthPx = (widthDp * metrics.density).toInt()
            val heightPx = (heightDp * metrics.density).toInt()
            // Time plus hash code, so two views created in the same millisecond differ unless
            // their hash codes also match.
            val viewId = "banner_${System.currentTimeMillis()}_${this.hashCode()}"
            Log.d("VelderioAd", "[BannerPlatformView] 调用loadBannerAdIntoView，viewId=$viewId, posId=$posId, widthPx=$widthPx, heightPx=$heightPx")
            VelderioAdManager.loadBannerAdIntoView(activity, posId, viewId, container, widthPx, heightPx)
        } else {
            Log.e("VelderioAd", "[BannerPlatformView] 错误：广告ID为空！")
        }
    }

    override fun getView(): View = container

    override fun dispose() {
        // Only drops the child views; no call is made to VelderioAdManager.
        container.removeAllViews()
    }
}
