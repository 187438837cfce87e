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
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setupChannel(messenger: BinaryMessenger) {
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
        val adContainer = FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        mainContentView.addView(adContainer)

        ATSDK.loadSplashAd(adContainer, adId, object : ATAdListener {
            override fun onAdLoaded(adInfo: ATAdInfo?) {
                sendCallback(viewId, "splashAd", "onAdLoad")
            }

            override fun onAdShow(adInfo: ATAdInfo?) {
                sendCallback(viewId, "splashAd", "onAdShow")
            }

            override fun onAdClick(adInfo: ATAdInfo?) {
                sendCallback(viewId, "splashAd", "onAdClick")
            }

            override fun onAdClose(adInfo: ATAdInfo?) {
                Log.d("ToponAd", "[开屏] onAdClose 广告关闭")
                mainContentView.removeView(adContainer)
                sendCallback(viewId, "splashAd", "onAdClose")
            }

            override fun onAdFailed(error: AdError?) {
                Log.e("ToponAd", "[开屏] onError 广告错误: code=${error?.code}, msg=${error?.desc}")
                mainContentView.removeView(adContainer)
                sendError(viewId, "splashAd", error)
            }
        })
    }

    /**
     * 加载插屏广告，加载成功后展示
     */
    fun loadInterstitialAd(activity: Activity, adId: String, viewId: String) {
        Log.d("ToponAd", "[插屏] 开始请求广告，adId=$adId, viewId=$viewId")
        ATSDK.loadInterstitialAd(adId, object : ATAdListener {
            override fun onAdLoaded(adInfo: ATAdInfo) {
                sendCallback(viewId, "interstitialAd", "onAdLoad")
                ATSDK.showAd(activity, adInfo)
            }

            override fun onAdShow(adInfo: ATAdInfo?) {
                sendCallback(viewId, "interstitialAd", "onAdShow")
            }

            override fun onAdClick(adInfo: ATAdInfo?) {
                sendCallback(viewId, "interstitialAd", "onAdClick")
            }

            override fun onAdClose(adInfo: ATAdInfo?) {
                sendCallback(viewId, "interstitialAd", "onAdClose")
            }

            override fun onAdFailed(error: AdError?) {
                Log.e("ToponAd", "[插屏] onError 广告错误: code=${error?.code}, msg=${error?.desc}")
                sendError(viewId, "interstitialAd", error)
            }
        })
    }

    /**
     * 加载激励视频广告，加载成功后展示
     */
    fun loadRewardAd(activity: Activity, adId: String, viewId: String, userId: String?, extraInfo: String?) {
        Log.d("ToponAd", "[激励视频] 开始请求广告，adId=$adId, viewId=$viewId, userId=$userId")
        ATSDK.loadRewardVideoAd(adId, userId, extraInfo, object : ATAdListener {
            override fun onAdLoaded(adInfo: ATAdInfo) {
                sendCallback(viewId, "rewardAd", "onAdLoad")
                ATSDK.showAd(activity, adInfo)
            }

            // Play start and end are reported as onAdShow and onVideoComplete, as for the other
            // ad SDKs.
            override fun onRewardedVideoStart(adInfo: ATAdInfo?) {
                sendCallback(viewId, "rewardAd", "onAdShow")
            }

            override fun onRewardedVideoEnd(adInfo: ATAdInfo?) {
                sendCallback(viewId, "rewardAd", "onVideoComplete")
            }

            override fun onReward(adInfo: ATAdInfo?) {
                Log.d("ToponAd", "[激励视频] onReward 获得奖励")
                sendCallback(viewId, "rewardAd", "onReward")
            }

            override fun onAdClick(adInfo: ATAdInfo?) {
                sendCallback(viewId, "rewardAd", "onAdClick")
            }

            override fun onAdClose(adInfo: ATAdInfo?) {
                sendCallback(viewId, "rewardAd", "onAdClose")
            }

            override fun onAdFailed(error: AdError?) {
                Log.e("ToponAd", "[激励视频] onError 广告错误: code=${error?.code}, msg=${error?.desc}")
                sendError(viewId, "rewardAd", error)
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
        ATSDK.loadNativeAd(container, posId, width, height, object : ATAdListener {
            override fun onAdLoaded(adInfo: ATAdInfo?) {
                sendCallback(viewId, "nativeAd", "onAdLoad")
            }

            override fun onAdShow(adInfo: ATAdInfo?) {
                sendCallback(viewId, "nativeAd", "onAdShow")
            }

            override fun onAdClick(adInfo: ATAdInfo?) {
                sendCallback(viewId, "nativeAd", "onAdClick")
            }

            override fun onAdClose(adInfo: ATAdInfo?) {
                sendCallback(viewId, "nativeAd", "onAdClose")
            }

            override fun onAdFailed(error: AdError?) {
                Log.e("ToponAd", "[信息流] onError 广告错误: code=${error?.code}, msg=${error?.desc}")
                sendError(viewId, "nativeAd", error)
            }
        })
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

    private fun sendError(viewId: String, type: String, error: AdError?) {
        sendCallback(viewId, type, "onError", mapOf(
            "code" to (error?.code ?: -1),
            "message" to (error?.desc ?: "unknown error")
        ))
    }
}
