/*
 * Provides a native ad platform view whose container is filled by
 * DalvovexAdManager.loadNativeAdIntoView. Two constructors cover two argument styles: one takes
 * only a position id and builds its own viewId, and the other takes adId and viewId from the
 * caller. Both convert the requested dp size to pixels. Both wait until the container has been
 * laid out with a non-zero size, then remove their layout listener so the load runs at most once.
 * dispose only clears the container's children.
 */
package com.dalvovex.plugin.view

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.dalvovex.plugin.DalvovexAdManager
import io.flutter.plugin.platform.PlatformView

/**
 * 信息流广告 PlatformView
 * 支持旧方式和新方式
 */
class DalvovexNativeAdPlatformView : PlatformView {
    
    // Activity 和 Context
    private val activity: Activity
    /**
     * Used for the screen density and to build the container; the Activity is what gets passed to
     * the manager.
     */
    private val context: Context
    
    // 原生 View 容器（两个版本都需要）
    private val container: FrameLayout
    
    /**
     * 旧方式构造函数
     */
    constructor(activity: Activity, context: Context, posId: String, width: Int, height: Int) {
        // There is no primary constructor, so each secondary constructor has to assign all three
        // vals itself.
        this.activity = activity
        this.context = context
        // MATCH_PARENT lets the container take the size Flutter gives the platform view; the
        // layout check below waits for that size, not for width and height.
        this.container = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        
        // 初始化旧方式
        initOldWay(posId, width, height)
    }
    
    /**
     * 新方式构造函数
     */
    constructor(activity: Activity, context: Context, adId: String, viewId: String, width: Int, height: Int) {
        this.activity = activity
        this.context = context
        this.container = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        
        // 初始化新方式（直接在容器中加载）
        initNewWay(adId, viewId, width, height)
    }
    
    /**
     * 旧方式初始化（使用 loadNativeAdIntoView，viewId 自动生成）
     */
    private fun initOldWay(posId: String, width: Int, height: Int) {
        Log.d("DalvovexAd", "[PlatformView-旧] ========== 创建信息流广告容器 ==========")
        Log.d("DalvovexAd", "[PlatformView-旧] posId=$posId")
        Log.d("DalvovexAd", "[PlatformView-旧] 传入尺寸: width=${width}dp, height=${height}dp")
        
        // 将 dp 转换为 px
        val density = context.resources.displayMetrics.density
        // Example: 320dp at density 2.75 gives 880px, and fractions are truncated, so 50dp gives
        // 137px; a width of 0 stays 0px and is still passed on.
        val widthPx = (width * density).toInt()
        val heightPx = (height * density).toInt()
        Log.d("DalvovexAd", "[PlatformView-旧] 转换后尺寸: width=${widthPx}px, height=${heightPx}px")
        
        // 生成唯一的 viewId
        val viewId = "native_${System.currentTimeMillis()}_${this.hashCode()}"
        
        // 等待容器布局完成后再加载广告
        container.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Global layout can fire before Flutter has sized the view, so the load waits
                    // until both dimensions are positive; a container that never gets a size never
                    // loads.
                    if (container.width > 0 && container.height > 0) {
                        // Removing the listener first makes this the only load; later layout
                        // passes, such as resizes, do not trigger another.
                        container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        Log.d("DalvovexAd", "[PlatformView-旧] 容器实际尺寸: ${container.width}x${container.height}px")
                        // The requested pixel size, not the measured container size, is passed to
                        // the manager; the measured size is only logged.
                        DalvovexAdManager.loadNativeAdIntoView(
                            activity,
                            posId,
                            viewId,
                            container,
                            widthPx,
                            heightPx
                        )
                    }
                }
            }
        )
    }
    
    /**
     * 新方式初始化（直接加载）
     */
    private fun initNewWay(adId: String, viewId: String, width: Int, height: Int) {
        Log.d("DalvovexAd", "[PlatformView-新] ========== 直接在容器中加载广告 ==========")
        Log.d("DalvovexAd", "[PlatformView-新] adId=$adId, viewId=$viewId")
        Log.d("DalvovexAd", "[PlatformView-新] 传入尺寸: width=${width}dp, height=${height}dp")
        
        // 将 dp 转换为 px
        val density = context.resources.displayMetrics.density
        // Same truncating conversion as the old way: for example, 300dp at density 3.0 gives
        // 900px.
        val widthPx = (width * density).toInt()
        val heightPx = (height * density).toInt()
        
        // 等待容器布局完成后再加载广告
        container.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Same positive-size gate and one-time listener removal as the old way, but
                    // here the caller's viewId is used unchanged.
                    if (container.width > 0 && container.height > 0) {
                        container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        Log.d("DalvovexAd", "[PlatformView-新] 容器已在视图树中，实际尺寸: ${container.width}x${container.height}px")
                        // 新方式直接在容器中加载广告
                        DalvovexAdManager.loadNativeAdIntoView(
                            activity,
                            adId,
                            viewId,
                            container,
                            widthPx,
                            heightPx
                        )
                    }
                }
            }
        )
    }
    
    override fun getView(): View {
        return container
    }
    
    /**
     * Removes the ad views the manager placed in the container.
     */
    override fun dispose() {
        container.removeAllViews()
    }
}
