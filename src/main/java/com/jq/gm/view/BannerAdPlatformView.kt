/*
 * Hosts a banner ad as a Flutter platform view. AdManager loads the banner into a FrameLayout
 * during construction. A method channel named after the posId tells Dart when the ad closes.
 * Dispose only clears the container's children.
 */
package com.jq.gm.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.jq.gm.manager.AdManager
import com.jq.gm.manager.CallFlutterManager
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class BannerAdPlatformView(
    private val activity: Activity,
    context: Context,
    private val posId: String,
    private val widthDp: Int,
    private val heightDp: Int
) : PlatformView {
    private val container: FrameLayout = FrameLayout(context)
    /**
     * Timestamp plus hash code makes id collisions unlikely between views sharing a posId.
     */
    private val viewId: String = "banner_${System.currentTimeMillis()}_${this.hashCode()}"

    private var methodChannel: MethodChannel? = null

    init {
        if (CallFlutterManager.binaryMessenger != null) {
            // Stays null when no messenger is set, so the close callback then does nothing.
            methodChannel = MethodChannel(CallFlutterManager.binaryMessenger!!, "com.gromore/banner_$posId")
        }

        AdManager.loadBannerAdIntoView(
            activity,
            posId,
            viewId,
            container,
            widthDp,
            heightDp
        ) {
            methodChannel?.invokeMethod("onAdClose", null)
        }
    }

    override fun getView(): View = container

    override fun dispose() {
        container.removeAllViews()
    }
}
