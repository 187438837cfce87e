/*
 * Hosts a banner ad inside a transparent FrameLayout that is shown as a Flutter platform view.
 * Construction reads adId and viewId from the creation parameters and immediately asks
 * YLAdSdk.loadBannerAd to fill the container. Every listener event, and any exception thrown while
 * starting the load, is forwarded through DalvovexAdManager.sendCallback, tagged with viewId and
 * the type "bannerAd".
 */
package com.dalvovex.plugin.view

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.dalvovex.plugin.DalvovexAdManager
import com.dalvovex.sspad.sdk.YLAdSdk
import com.dalvovex.sspad.sdk.bean.AdInfo
import com.dalvovex.sspad.sdk.listener.YLAdLoadAdapter
import io.flutter.plugin.platform.PlatformView

/**
 * Banner 广告 PlatformView 实现
 */
class DalvovexBannerAdPlatformView(
    private val activity: Activity,
    private val creationParams: Map<String, Any>
) : PlatformView {

    private val container: FrameLayout = FrameLayout(activity).apply {
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Missing or non-string values become empty strings, and the load still runs with them.
     */
    private val adId: String = creationParams["adId"] as? String ?: ""
    private val viewId: String = creationParams["viewId"] as? String ?: ""

    /**
     * Set to true when the SDK reports onAdLoad.
     */
    private var isAdLoaded = false

    /**
     * Loading starts in the constructor, so the SDK receives the container before Flutter has
     * attached it to a window.
     */
    init {
        loadBannerAd()
    }

    private fun loadBannerAd() {
        try {
            YLAdSdk.loadBannerAd(
                activity,
                container,
                adId,
                object : YLAdLoadAdapter() {
                    override fun onAdLoad(adInfo: AdInfo?) {
                        isAdLoaded = true
                        DalvovexAdManager.sendCallback(viewId, "bannerAd", "onAdLoad", emptyMap())
                    }

                    override fun onAdShow(adInfo: AdInfo?) {
                        DalvovexAdManager.sendCallback(viewId, "bannerAd", "onAdShow", emptyMap())
                    }

                    override fun onAdClick(adInfo: AdInfo?) {
                        DalvovexAdManager.sendCallback(viewId, "bannerAd", "onAdClick", emptyMap())
                    }

                    override fun onAdClose(adInfo: AdInfo?) {
                        DalvovexAdManager.sendCallback(viewId, "bannerAd", "onAdClose", emptyMap())
                    }

                    // A null message is replaced with "unknown error"; the payload carries the
                    // SDK's numeric code unchanged.
                    override fun onError(code: Int, message: String?) {
                        DalvovexAdManager.sendCallback(
                            viewId,
                            "bannerAd",
                            "onError",
                            mapOf("code" to code, "message" to (message ?: "unknown error"))
                        )
                    }
                }
            )
        } catch (e: Exception) {
            // An exception thrown while starting the load is reported under the same "onError"
            // event, with code -1 and the exception message, or an empty string if it has none.
            DalvovexAdManager.sendCallback(
                viewId,
                "bannerAd",
                "onError",
                mapOf("code" to -1, "message" to (e.message ?: ""))
            )
        }
    }

    override fun getView(): View = container

    /**
     * Removes whatever views the SDK added to the container.
     */
    override fun dispose() {
        container.removeAllViews()
    }
}
