/*
 * Loads splash, interstitial, reward and native ads through the ad SDK and reports their events to
 * Dart as onAdCallback maps on the topon_plugin channel. Each load gets its own AdEvents listener,
 * which turns SDK callbacks into actions; per-type overrides show the ad once it loads, remove the
 * splash container and add the reward events. setupChannel must run before events can reach Dart.
 * Every event is posted to the main looper and dropped if the channel is null when the post runs.
 */
package com.lanvadex.plugin

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATAdListener
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * TopOn广告SDK管理器
 * 单例模式，管理所有广告实例
 */
object ToponAdManager {

    /**
     * Null until setupChannel runs and again after cleanup; callbacks sent meanwhile are dropped.
     */
    private var channel: MethodChannel? = null
    /**
     * Bound to the main looper, so channel calls run on the main thread whichever thread the SDK
     * calls back on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setupChannel(messenger: BinaryMessenger) {
        // A second call replaces the channel; events already posted use whichever channel is set
        // when they run.
        channel = MethodChannel(messenger, "topon_plugin")
    }

    fun cleanup() {
        channel = null
    }

    /**
     * 初始化SDK，返回SDK是否接受了appId
     */
    fun initSdk(activity: Activity, appId: String): Boolean {
        Log.d("ToponAd", "[SDK] 初始化SDK, appId=$appId")
        return ATSDK.init(activity.applicationContext, appId)
    }

    /**
     * 加载开屏广告
     */
    fun loadSplashAd(activity: Activity, adId: String, viewId: String) {
        Log.d("ToponAd", "[开屏] 开始请求广告，adId=$adId, viewId=$viewId")
        // The splash container covers the activity's content until close or error removes it.
        val mainContentView = activity.requireViewById<ViewGroup>(android.R.id.content)
        // A full-size frame added as the last child of the content view, so it draws over what was
        // there.
        val adContainer = FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        mainContentView.addView(adContainer)

        ATSDK.loadSplashAd(adContainer, adId, object : AdEvents(viewId, "splashAd", "开屏") {
            override fun onAdClose(adInfo: ATAdInfo?) {
                Log.d("ToponAd", "[开屏] onAdClose 广告关闭")
                // Removed before super queues onAdClose, so the splash is already gone when Dart
                // hears of it.
                mainContentView.removeView(adContainer)
                super.onAdClose(adInfo)
            }

            override fun onAdFailed(error: AdError?) {
                // A failed load also removes the container, so a failed splash does not leave an
                // empty cover over the content.
                mainContentView.removeView(adContainer)
                super.onAdFailed(error)
            }
        })
    }

    /**
     * 加载插屏广告，加载成功后展示
     */
    fun loadInterstitialAd(activity: Activity, adId: String, viewId: String) {
        Log.d("ToponAd", "[插屏] 开始请求广告，adId=$adId, viewId=$viewId")
        ATSDK.loadInterstitialAd(adId, object : AdEvents(viewId, "interstitialAd", "插屏") {
            override fun onAdLoaded(adInfo: ATAdInfo?) {
                super.onAdLoaded(adInfo)
                // Shows right after onAdLoad is queued to Dart, using the info of the ad that
                // loaded.
                ATSDK.showAd(activity, adInfo)
            }
        })
    }

    /**
     * 加载激励视频广告，加载成功后展示
     */
    fun loadRewardAd(activity: Activity, adId: String, viewId: String, userId: String?, extraInfo: String?) {
        Log.d("ToponAd", "[激励视频] 开始请求广告，adId=$adId, viewId=$viewId, userId=$userId")
        ATSDK.loadRewardVideoAd(adId, userId, extraInfo, object : AdEvents(viewId, "rewardAd", "激励视频") {
            override fun onAdLoaded(adInfo: ATAdInfo?) {
                super.onAdLoaded(adInfo)
                ATSDK.showAd(activity, adInfo)
            }

            // Play start and end are reported as onAdShow and onVideoComplete, as for the other
            // ad SDKs.
            override fun onRewardedVideoStart(adInfo: ATAdInfo?) {
                // The reward listener also inherits onAdShow from AdEvents, so Dart gets onAdShow
                // from both this start callback and the SDK's show callback.
                sendCallback(viewId, "rewardAd", "onAdShow")
            }

            override fun onRewardedVideoEnd(adInfo: ATAdInfo?) {
                sendCallback(viewId, "rewardAd", "onVideoComplete")
            }

            override fun onReward(adInfo: ATAdInfo?) {
                Log.d("ToponAd", "[激励视频] onReward 获得奖励")
                sendCallback(viewId, "rewardAd", "onReward")
            }
        })
    }

    /**
     * 加载信息流广告到容器，广告大小为 width x height 像素
     */
    fun loadNativeAdIntoView(
        @Suppress("UNUSED_PARAMETER") activity: Activity,
        posId: String,
        viewId: String,
        container: ViewGroup,
        width: Int,
        height: Int
    ) {
        Log.d("ToponAd", "[信息流] 开始请求广告，posId=$posId, viewId=$viewId, ${width}x$height")
        // Width and height go to the SDK as given, and the base listener reports every event under
        // type nativeAd.
        ATSDK.loadNativeAd(container, posId, width, height, AdEvents(viewId, "nativeAd", "信息流"))
    }

    /**
     * 把广告事件以 type 发给Flutter；label 是日志里的广告类型
     */
    private open class AdEvents(val viewId: String, val type: String, val label: String) : ATAdListener {
        override fun onAdLoaded(adInfo: ATAdInfo?) {
            sendCallback(viewId, type, "onAdLoad")
        }

        override fun onAdShow(adInfo: ATAdInfo?) {
            sendCallback(viewId, type, "onAdShow")
        }

        override fun onAdClick(adInfo: ATAdInfo?) {
            sendCallback(viewId, type, "onAdClick")
        }

        override fun onAdClose(adInfo: ATAdInfo?) {
            sendCallback(viewId, type, "onAdClose")
        }

        /**
         * A null error is logged as null values and sent by sendError with code -1 and "unknown
         * error".
         */
        override fun onAdFailed(error: AdError?) {
            Log.e("ToponAd", "[$label] onError 广告错误: code=${error?.code}, msg=${error?.desc}")
            sendError(viewId, type, error)
        }
    }

    /**
     * 发送回调到Flutter
     */
    fun sendCallback(
        viewId: String,
        type: String,
        action: String,
        extraData: Map<String, Any?> = emptyMap()
    ) {
        // Base keys go in first and extraData after, so an extra key named type, viewId or action
        // replaces it; sendError adds code and message this way.
        val data = hashMapOf<String, Any?>(
            "type" to type,
            "viewId" to viewId,
            "action" to action
        )
        data.putAll(extraData)
        // Posted so events reach Dart on the main looper, in the order they were raised.
        mainHandler.post {
            channel?.invokeMethod("onAdCallback", data)
        }
    }

    /**
     * A null error still yields an onError event, e.g. {type, viewId, action: onError, code: -1,
     * message: "unknown error"}.
     */
    private fun sendError(viewId: String, type: String, error: AdError?) {
        sendCallback(viewId, type, "onError", mapOf(
            "code" to (error?.code ?: -1),
            "message" to (error?.desc ?: "unknown error")
        ))
    }
}
