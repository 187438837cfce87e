/*
 * Sizes a given container from dp and loads a banner or native ad into it. Each ad listener event
 * becomes a map sent to Dart through CallFlutterManager.onAdCallBack. Every map carries type,
 * viewId, posId and action, and errors add code and message. A banner's close also empties the
 * container and then runs the caller's onClose.
 */
package com.jq.gm.manager

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdLoader
import com.jq.gm.util.StringUtil

/**
 * Loads ads into the views' containers and sends each ad event to Dart through CallFlutterManager.
 */
object AdManager {

    fun loadBannerAdIntoView(
        activity: Activity,
        posId: String,
        viewId: String,
        container: ViewGroup,
        widthDp: Int,
        heightDp: Int,
        onClose: () -> Unit
    ) {
        setSize(activity, container, widthDp, heightDp)
        AdLoader.loadBannerAd(posId, container, listener("bannerAd", posId, viewId) {
            // The closed banner leaves the container before the view is told.
            container.removeAllViews()
            onClose()
        })
    }

    fun loadNativeAdIntoView(
        activity: Activity,
        posId: String,
        viewId: String,
        container: ViewGroup,
        widthDp: Int,
        heightDp: Int
    ) {
        setSize(activity, container, widthDp, heightDp)
        // Native ads get an empty close action, so on close only onAdClose is sent and the
        // container keeps its views.
        AdLoader.loadNativeAd(posId, container, listener("nativeAd", posId, viewId) {})
    }

    /** A side of 0 dp is left to the parent: full width, height of the ad. */
    private fun setSize(activity: Activity, container: ViewGroup, widthDp: Int, heightDp: Int) {
        // A side whose px value is not above 0 falls back below, so a negative dp behaves like 0.
        val width = StringUtil.dip2px(activity, widthDp)
        val height = StringUtil.dip2px(activity, heightDp)
        container.layoutParams = ViewGroup.LayoutParams(
            if (width > 0) width else ViewGroup.LayoutParams.MATCH_PARENT,
            if (height > 0) height else ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun listener(type: String, posId: String, viewId: String, closed: () -> Unit) =
        object : AdLoader.ExpressAdListener {
            // On map +, keys of extra override the base keys, so an extra key named action would
            // replace the action.
            private fun send(action: String, extra: Map<String, Any> = emptyMap()) {
                CallFlutterManager.onAdCallBack(
                    mapOf("type" to type, "viewId" to viewId, "posId" to posId, "action" to action) + extra
                )
            }

            override fun onError(code: Int, message: String) = send("onError", mapOf("code" to code, "message" to message))

            override fun onShow() = send("onAdShow")

            override fun onClick() = send("onAdClick")

            override fun onClose() {
                send("onAdClose")
                closed()
            }
        }
}
