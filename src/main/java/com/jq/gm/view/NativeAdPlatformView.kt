/*
 * Hosts a native ad as a Flutter platform view. AdManager loads the ad into a FrameLayout at
 * construction, and dispose only removes its children.
 */
package com.jq.gm.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.jq.gm.manager.AdManager
import io.flutter.plugin.platform.PlatformView

class NativeAdPlatformView(
    private val activity: Activity,
    context: Context,
    private val posId: String,
    private val widthDp: Int,
    private val heightDp: Int
) : PlatformView {
    private val container: FrameLayout = FrameLayout(context)

    init {
        // Time plus hash code makes id collisions unlikely; no close callback is passed here.
        val viewId = "native_${System.currentTimeMillis()}_${this.hashCode()}"
        AdManager.loadNativeAdIntoView(activity, posId, viewId, container, widthDp, heightDp)
    }

    override fun getView(): View = container

    override fun dispose() {
        container.removeAllViews()
    }
}
