/*
 * Shows a banner ad inside a transparent FrameLayout. Constructing the view at once creates an
 * ATBannerView for the "adId" creation parameter and starts loading. Listener events go to
 * ToponAdManager.sendCallback tagged with "viewId" and "bannerAd". A missing parameter becomes an
 * empty string. Any exception during setup is reported as onError with code -1.
 */
package com.lanvadex.plugin.view

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.lanvadex.plugin.ToponAdManager
import io.flutter.plugin.platform.PlatformView

class ToponBannerAdPlatformView(
    private val activity: Activity,
    private val creationParams: Map<String, Any>
) : PlatformView {

    private val container: FrameLayout
    private var bannerView: ATBannerView? = null
    private val adId: String = creationParams["adId"] as? String ?: ""
    private val viewId: String = creationParams["viewId"] as? String ?: ""
    private var isAdLoaded = false

    /**
     * Kotlin runs initializers in declaration order, so adId and viewId are already set when this
     * block calls loadBannerAd; moving the block above them would hand it nulls.
     */
    init {
        container = FrameLayout(activity)
        container.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        loadBannerAd()
    }

    private fun loadBannerAd() {
        try {
            val view = ATBannerView(activity)
            view.setPlacementId(adId)
            view.setBannerAdListener(object : ATBannerListener {
                override fun onBannerLoaded() {
                    isAdLoaded = true
                    ToponAdManager.sendCallback(viewId, "bannerAd", "onAdLoad", emptyMap())
                }

                // A null error is still reported, as code -1 with "unknown error".
                override fun onBannerFailed(error: AdError?) {
                    ToponAdManager.sendCallback(viewId, "bannerAd", "onError", mapOf(
                        "code" to (error?.code ?: -1),
                        "message" to (error?.desc ?: "unknown error")
                    ))
                }

                override fun onBannerClicked(entity: ATAdInfo?) {
                    ToponAdManager.sendCallback(viewId, "bannerAd", "onAdClick", emptyMap())
                }

                override fun onBannerShow(entity: ATAdInfo?) {
                    ToponAdManager.sendCallback(viewId, "bannerAd", "onAdShow", emptyMap())
                }

                override fun onBannerClose(entity: ATAdInfo?) {
                    ToponAdManager.sendCallback(viewId, "bannerAd", "onAdClose", emptyMap())
                }

                // Auto-refresh success and failure are not forwarded to Dart.
                override fun onBannerAutoRefreshed(entity: ATAdInfo?) {}
                override fun onBannerAutoRefreshFail(error: AdError?) {}
            })
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // Width fills the container while height wraps the banner's own content.
            container.addView(view, layoutParams)
            view.loadAd()
            bannerView = view
        } catch (e: Exception) {
            // A null exception message is sent as an empty string, keeping the same code/message
            // map shape as onBannerFailed.
            ToponAdManager.sendCallback(viewId, "bannerAd", "onError", mapOf(
                "code" to -1,
                "message" to (e.message ?: "")
            ))
        }
    }

    override fun getView(): View = container

    override fun dispose() {
        // Destroying the SDK view before removing it releases the banner while it is still
        // attached.
        bannerView?.destroy()
        bannerView = null
        container.removeAllViews()
    }
}
