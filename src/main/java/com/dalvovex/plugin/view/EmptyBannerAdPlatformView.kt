/*
 * Transparent, empty FrameLayout that the banner factory returns when it cannot build a real
 * banner; it loads nothing, and dispose just clears the container.
 */
package com.dalvovex.plugin.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import io.flutter.plugin.platform.PlatformView

/**
 * 空 PlatformView 占位
 */
class EmptyBannerAdPlatformView(context: Context) : PlatformView {

    private val container: FrameLayout = FrameLayout(context).apply {
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun getView(): View = container

    override fun dispose() {
        container.removeAllViews()
    }
}
