/*
 * Bridges an ad SDK to Flutter. Each load method starts an SDK request for one ad format and
 * registers a listener whose callbacks become maps sent to Dart over the "dalvovex_plugin" method
 * channel. Every event map carries "type", "viewId" and "action", so Dart routes events by the
 * viewId the caller passed in; errors also carry "code" and "message". setupChannel must run
 * before any event can reach Flutter, because sendCallbackInternal skips the call while the
 * channel is null, and cleanup detaches it again. The splash path also adds a full-screen
 * container over the activity content and starts a 5000 ms timeout; on timeout or error it removes
 * the container and the root windows attached since the request.
 */
package com.dalvovex.plugin

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.view.WindowManager
import com.dalvovex.sspad.sdk.YLAdSdk
import com.dalvovex.sspad.sdk.bean.AdInfo
import com.dalvovex.sspad.sdk.listener.YLAdLoadAdapter
import com.dalvovex.sspad.sdk.listener.YLRewardAdAdapter
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * 引力广告SDK管理器
 * 单例模式，管理所有广告实例
 */
object DalvovexAdManager {

    /**
     * Null until setupChannel runs and again after cleanup. sendCallbackInternal reads it only
     * when its posted task runs, so an event posted before cleanup but run after it is dropped.
     */
    private var channel: MethodChannel? = null
    /**
     * Bound to the main looper, so channel invocations happen on the platform thread Flutter
     * expects, whatever thread the SDK listener fires on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 存储nativeAd容器和广告信息
    private val nativeAdContainers = mutableMapOf<String, ViewGroup>()
    private val nativeAdInfos = mutableMapOf<String, AdInfo>()

    /**
     * Replaces any earlier channel. Events from ads already loading, posted after this call, go to
     * the new messenger.
     */
    fun setupChannel(messenger: BinaryMessenger) {
        channel = MethodChannel(messenger, "dalvovex_plugin")
    }

    fun cleanup() {
        // Pending SDK listeners are not cancelled here; their later events meet a null channel and
        // are discarded without error.
        channel = null
        // Clearing drops the view and ad-info references this singleton holds, so they do not
        // outlive the engine through it.
        nativeAdContainers.clear()
        nativeAdInfos.clear()
    }

    /**
     * 初始化SDK
     */
    fun initSdk(activity: Activity, mediaId: String, isDebug: Boolean) {
        Log.d("DalvovexAd", "[SDK] 初始化引力SDK, mediaId=$mediaId, isDebug=$isDebug")
        // Only the application context is handed to the SDK here, not the activity itself.
        YLAdSdk.init(activity.applicationContext, mediaId, isDebug)
    }

    /**
     * 加载激励视频广告
     */
    fun loadRewardAd(activity: Activity, adId: String, viewId: String) {
        Log.d("DalvovexAd", "[激励视频] 开始请求广告，adId=$adId, viewId=$viewId")
        // The listener captures viewId and echoes it in every event, which lets Dart match events
        // to this request; adId goes only to the SDK.
        YLAdSdk.loadRewardAd(activity, adId, object : YLRewardAdAdapter() {
            override fun onAdLoad(adInfo: AdInfo?) {
                Log.d("DalvovexAd", "[激励视频] onAdLoad 广告加载成功")
                sendCallbackInternal(hashMapOf(
                    "type" to "rewardAd",
                    "viewId" to viewId,
                    "action" to "onAdLoad"
                ))
            }

            // The SDK's start event is reported as onAdShow, the same action name the other
            // formats use for display.
            override fun onAdStart(adInfo: AdInfo?) {
                Log.d("DalvovexAd", "[激励视频] onAdStart 广告开始播放")
                sendCallbackInternal(hashMapOf(
                    "type" to "rewardAd",
                    "viewId" to viewId,
                    "action" to "onAdShow"
                ))
            }

            // Playback end is sent as onVideoComplete, separate from onReward, so completion and
            // the reward decision reach Dart as two events.
            override fun onAdEnd(adInfo: AdInfo?) {
                Log.d("DalvovexAd", "[激励视频] onAdEnd 广告播放结束")
                sendCallbackInternal(hashMapOf(
                    "type" to "rewardAd",
                    "viewId" to viewId,
                    "action" to "onVideoComplete"
                ))
            }

            // Only isRewardValid is forwarded, under the key "isReward"; rewardInfo and adInfo are
            // not sent.
            override fun onReward(adInfo: AdInfo?, isRewardValid: Boolean, rewardInfo: MutableMap<String, Any>?) {
                Log.d("DalvovexAd", "[激励视频] onReward 获得奖励，isReward=$isRewardValid")
                sendCallbackInternal(hashMapOf(
                    "type" to "rewardAd",
                    "viewId" to viewId,
                    "action" to "onReward",
                    "isReward" to isRewardValid
                ))
            }

            override fun onAdClick(adInfo: AdInfo?) {
                Log.d("DalvovexAd", "[激励视频] onAdClick 广告点击")
                sendCallbackInternal(hashMapOf(
                    "type" to "rewardAd",
                    "viewId" to viewId,
                    "action" to "onAdClick"
                ))
            }

            override fun onAdClose(adInfo: AdInfo?) {
                Log.d("DalvovexAd", "[激励视频] onAdClose 广告关闭")
                sendCallbackInternal(hashMapOf(
                    "type" to "rewardAd",
                    "viewId" to viewId,
                    "action" to "onAdClose"
                ))
            }

            // A null SDK message becomes "unknown error", so "message" is always a String for
            // Dart; the code passes through unchanged.
            override fun onError(errorCode: Int, errorMsg: String?) {
                Log.e("DalvovexAd", "[激励视频] onError 广告错误: code=$errorCode, msg=$errorMsg")
                sendCallbackInternal(hashMapOf(
                    "type" to "rewardAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to errorCode,
                    "message" to (errorMsg ?: "unknown error")
                ))
            }
        })
    }

    /**
     * 加载插屏广告
     */
    fun loadInterstitialAd(activity: Activity, adId: String, viewId: String) {
        Log.d("DalvovexAd", "[插屏] 开始请求广告，adId=$adId, viewId=$viewId")
        // Interstitials use the SDK's interaction-ad loader with the plain load adapter; only the
        // five overridden events below reach Dart.
        YLAdSdk.loadInteractionAd(activity, adId, object : YLAdLoadAdapter() {
            override fun onAdLoad(adInfo: AdInfo?) {
                Log.d("DalvovexAd", "[插屏] onAdLoad 广告加载成功")
                sendCallbackInternal(hashMapOf(
                    "type" to "interstitialAd",
                    "viewId" to viewId,
                    "action" to "onAdLoad"
                ))
            }

            override fun onAdShow(adInfo: AdInfo?) {
                Log.d("DalvovexAd", "[插屏] onAdShow 广告展示")
                sendCallbackInternal(hashMapOf(
                    "type" to "interstitialAd",
                    "viewId" to viewId,
                    "action" to "onAdShow"
                ))
            }

            override fun onAdClose(adInfo: AdInfo?) {
                Log.d("DalvovexAd", "[插屏] onAdClose 广告关闭")
                sendCallbackInternal(hashMapOf(
                    "type" to "interstitialAd",
                    "viewId" to viewId,
                    "action" to "onAdClose"
                ))
            }

            override fun onAdClick(adInfo: AdInfo?) {
                Log.d("DalvovexAd", "[插屏] onAdClick 广告点击")
                sendCallbackInternal(hashMapOf(
                    "type" to "interstitialAd",
                    "viewId" to viewId,
                    "action" to "onAdClick"
                ))
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                Log.e("DalvovexAd", "[插屏] onError 广告错误: code=$errorCode, msg=$errorMsg")
                sendCallbackInternal(hashMapOf(
                    "type" to "interstitialAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to errorCode,
                    "message" to (errorMsg ?: "unknown error")
                ))
            }
        })
    }

    /**
     * 加载开屏广告
     */
    fun loadSplashAd(activity: Activity, adId: String, viewId: String) {
        Log.d("DalvovexAd", "[开屏] 开始请求广告，adId=$adId, viewId=$viewId")

        // android.R.id.content is the activity's content FrameLayout. The container is added as
        // its last child, so it draws above the existing content.
        val mainContentView = activity.findViewById<ViewGroup>(android.R.id.content)
        val adContainer = FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // From here on every ending path must take the container out again; onAdClose, onError and
        // the timeout each remove it.
        mainContentView.addView(adContainer)

        Log.d("DalvovexAd", "[开屏] 广告容器已添加")

        // Root windows already attached when the ad is requested, such as dialogs or other
        // activities; the sweeps below leave them in place.
        val windowsBefore = try {
            val windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal")
            val mViewsField = windowManagerGlobalClass.getDeclaredField("mViews").apply { isAccessible = true }
            // The snapshot is copied, so windows attached later do not show up in it. If the
            // hidden class, field or method cannot be reached, the snapshot is empty, and the
            // sweeps then remove every attached root view other than the activity decor.
            ArrayList(mViewsField.get(windowManagerGlobalClass.getDeclaredMethod("getInstance").invoke(null)) as List<*>)
        } catch (e: Exception) {
            emptyList<Any?>()
        }

        // isHandled is set by load, show, close and error but not by click. Both flags are locals
        // captured by the runnable and the listener, so each splash request has its own pair.
        var isHandled = false
        // Set once the timeout has reported its error; SDK callbacks that come later are dropped.
        var isTimedOut = false
        // The timeout runs on the main thread, where removeView and the window sweep have to run.
        val timeoutHandler = Handler(Looper.getMainLooper())
        val timeoutRunnable = Runnable {
            // Example: if none of load, show, close or error arrives within 5000 ms, the runnable
            // marks the request timed out, removes the container, queues the window sweep for 100
            // ms later, and sends onError with code -1 and message "timeout".
            if (!isHandled) {
                isTimedOut = true
                Log.w("DalvovexAd", "[开屏] 超时保护触发，强制移除容器")
                try {
                    mainContentView.removeView(adContainer)
                    Log.d("DalvovexAd", "[开屏] 已移除广告容器")
                } catch (e: Exception) {
                    Log.e("DalvovexAd", "[开屏] 移除容器失败: ${e.message}")
                }

                // The sweep is posted to the decor view's queue with a 100 ms delay. If the window
                // or decor view is null, the lambda is never posted and no window is removed.
                activity.window?.decorView?.postDelayed({
                    try {
                        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as? WindowManager

                        // mDecor is read by reflection to get the activity's own root view, which
                        // the sweep must keep. If the window class has no such field, the
                        // exception skips the whole sweep through the catch below.
                        val windowField = activity.window.javaClass.getDeclaredField("mDecor")
                        windowField.isAccessible = true
                        val mainDecorView = windowField.get(activity.window) as? View

                        val windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal")
                        val getInstanceMethod = windowManagerGlobalClass.getDeclaredMethod("getInstance")
                        val windowManagerGlobal = getInstanceMethod.invoke(null)
                        val mViewsField = windowManagerGlobalClass.getDeclaredField("mViews")
                        mViewsField.isAccessible = true
                        // This is the live list of root views attached in this process. If the
                        // cast fails it is null and nothing is removed.
                        val rootViews = mViewsField.get(windowManagerGlobal) as? java.util.ArrayList<*>

                        rootViews?.let { viewList ->
                            @Suppress("UNCHECKED_CAST")
                            val views = viewList as java.util.ArrayList<View>
                            // The loop walks a copy, because removeViewImmediate can change the
                            // live list while it is being iterated.
                            val viewsCopy = java.util.ArrayList(views)

                            // Only root views attached since the request are removed; the activity
                            // decor and windows that were already open, such as dialogs or popups
                            // from other code in the same process, stay.
                            viewsCopy.forEach { windowView ->
                                if (windowView != mainDecorView && windowView.parent != null && windowView !in windowsBefore) {
                                    // A window that fails to detach is skipped without logging, so
                                    // the remaining windows are still tried.
                                    try {
                                        windowManager?.removeViewImmediate(windowView)
                                        Log.d("DalvovexAd", "[开屏] (超时)已移除Window: ${windowView.javaClass.simpleName}")
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("DalvovexAd", "[开屏] (超时)反射移除Window失败: ${e.message}")
                    }

                    try {
                        // After windows above it are removed, the main window is asked to lay out
                        // and redraw again; a failure here is only logged.
                        activity.window?.decorView?.requestLayout()
                        activity.window?.decorView?.postInvalidate()
                        Log.d("DalvovexAd", "[开屏] (超时)已刷新主窗口布局")
                    } catch (e: Exception) {
                        Log.e("DalvovexAd", "[开屏] (超时)刷新窗口失败: ${e.message}")
                    }
                }, 100)

                // The timeout error is sent at once, not after the delayed sweep, so Dart can
                // receive it while windows are still attached.
                sendCallbackInternal(hashMapOf(
                    "type" to "splashAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to -1,
                    "message" to "timeout"
                ))
            }
        }
        // The timer starts before the SDK call, so it also covers a request that never calls back
        // at all.
        timeoutHandler.postDelayed(timeoutRunnable, 5000)

        // The SDK renders into adContainer. Every callback below first checks isTimedOut, so after
        // a timeout Dart gets no more splash events for this viewId, not even a late load or
        // close.
        YLAdSdk.loadSplashAd(activity, adContainer, adId, object : YLAdLoadAdapter() {
            override fun onAdLoad(adInfo: AdInfo?) {
                if (isTimedOut) return
                isHandled = true
                // Once load arrives the timeout is cancelled; from then on only the SDK's close or
                // error callbacks remove the container.
                timeoutHandler.removeCallbacks(timeoutRunnable)
                Log.d("DalvovexAd", "[开屏] onAdLoad 广告加载成功")
                sendCallbackInternal(hashMapOf(
                    "type" to "splashAd",
                    "viewId" to viewId,
                    "action" to "onAdLoad"
                ))
            }

            override fun onAdShow(adInfo: AdInfo?) {
                if (isTimedOut) return
                isHandled = true
                timeoutHandler.removeCallbacks(timeoutRunnable)
                Log.d("DalvovexAd", "[开屏] onAdShow 广告展示")
                sendCallbackInternal(hashMapOf(
                    "type" to "splashAd",
                    "viewId" to viewId,
                    "action" to "onAdShow"
                ))
            }

            override fun onAdClose(adInfo: AdInfo?) {
                if (isTimedOut) return
                isHandled = true
                timeoutHandler.removeCallbacks(timeoutRunnable)
                Log.d("DalvovexAd", "[开屏] onAdClose 广告关闭")
                try {
                    // If this is already the UI thread, the removal runs at once inside the try.
                    // Otherwise it runs later, outside the try, which then only covers the
                    // posting.
                    activity.runOnUiThread { mainContentView.removeView(adContainer) }
                } catch (e: Exception) {
                    Log.e("DalvovexAd", "[开屏] 移除容器失败: ${e.message}")
                }
                sendCallbackInternal(hashMapOf(
                    "type" to "splashAd",
                    "viewId" to viewId,
                    "action" to "onAdClose"
                ))
            }

            // A click neither sets isHandled nor cancels the timer, so a click alone does not stop
            // the timeout.
            override fun onAdClick(adInfo: AdInfo?) {
                if (isTimedOut) return
                Log.d("DalvovexAd", "[开屏] onAdClick 广告点击")
                sendCallbackInternal(hashMapOf(
                    "type" to "splashAd",
                    "viewId" to viewId,
                    "action" to "onAdClick"
                ))
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                if (isTimedOut) return
                isHandled = true
                timeoutHandler.removeCallbacks(timeoutRunnable)
                Log.e("DalvovexAd", "[开屏] onError 广告错误: code=$errorCode, msg=$errorMsg")

                try {
                    activity.runOnUiThread { mainContentView.removeView(adContainer) }
                    Log.d("DalvovexAd", "[开屏] 已移除广告容器")
                } catch (e: Exception) {
                    Log.e("DalvovexAd", "[开屏] 移除容器失败: ${e.message}")
                }

                // This sweep matches the timeout one and uses the same windowsBefore snapshot:
                // root views attached since the request are removed, and earlier windows and the
                // decor stay.
                activity.window?.decorView?.postDelayed({
                    try {
                        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as? WindowManager

                        val windowField = activity.window.javaClass.getDeclaredField("mDecor")
                        windowField.isAccessible = true
                        val mainDecorView = windowField.get(activity.window) as? View

                        val windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal")
                        val getInstanceMethod = windowManagerGlobalClass.getDeclaredMethod("getInstance")
                        val windowManagerGlobal = getInstanceMethod.invoke(null)
                        val mViewsField = windowManagerGlobalClass.getDeclaredField("mViews")
                        mViewsField.isAccessible = true
                        val rootViews = mViewsField.get(windowManagerGlobal) as? java.util.ArrayList<*>

                        rootViews?.let { viewList ->
                            @Suppress("UNCHECKED_CAST")
                            val views = viewList as java.util.ArrayList<View>
                            val viewsCopy = java.util.ArrayList(views)

                            viewsCopy.forEach { windowView ->
                                if (windowView != mainDecorView && windowView.parent != null && windowView !in windowsBefore) {
                                    try {
                                        windowManager?.removeViewImmediate(windowView)
                                        Log.d("DalvovexAd", "[开屏] (onError)已移除Window: ${windowView.javaClass.simpleName}")
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("DalvovexAd", "[开屏] (onError)反射移除Window失败: ${e.message}")
                    }

                    try {
                        activity.window?.decorView?.requestLayout()
                        activity.window?.decorView?.postInvalidate()
                        Log.d("DalvovexAd", "[开屏] (onError)已刷新主窗口布局")
                    } catch (e: Exception) {
                        Log.e("DalvovexAd", "[开屏] (onError)刷新窗口失败: ${e.message}")
                    }
                }, 100)

                // The error goes out with the SDK's own code, unlike the timeout's fixed -1.
                sendCallbackInternal(hashMapOf(
                    "type" to "splashAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to errorCode,
                    "message" to (errorMsg ?: "unknown error")
                ))
            }
        })

        // This is logged as soon as the SDK call returns. Callbacks can still come later, so the
        // log does not mean the ad loaded.
        Log.d("DalvovexAd", "[开屏] loadSplashAd 已调用")
    }

    /**
     * 加载信息流广告
     */
    fun loadNativeAdIntoView(
        activity: Activity,
        adId: String,
        viewId: String,
        container: ViewGroup,
        @Suppress("UNUSED_PARAMETER") width: Int = 0,
        @Suppress("UNUSED_PARAMETER") height: Int = 0
    ) {
        Log.d("DalvovexAd", "[信息流] 开始请求广告，adId=$adId, viewId=$viewId")

        // The SDK renders into the caller's container. Unlike the splash path there is no timeout,
        // and nothing here adds or removes the container, so its lifecycle stays with the caller.
        YLAdSdk.loadExpressAd(activity, container, adId, object : YLAdLoadAdapter() {
            override fun onAdLoad(adInfo: AdInfo?) {
                Log.d("DalvovexAd", "[信息流] onAdLoad 广告加载成功")
                // These diagnostics read the container's state at load time; its width and height
                // can still be 0 if it has not been laid out.
                Log.d("DalvovexAd", "[信息流] 容器子View数量: ${container.childCount}")
                Log.d("DalvovexAd", "[信息流] 容器尺寸: ${container.width}x${container.height}")
                Log.d("DalvovexAd", "[信息流] 容器可见性: ${container.visibility}")
                sendCallbackInternal(hashMapOf(
                    "type" to "nativeAd",
                    "viewId" to viewId,
                    "action" to "onAdLoad"
                ))
            }

            override fun onAdShow(adInfo: AdInfo?) {
                Log.d("DalvovexAd", "[信息流] onAdShow 广告展示")
                // Only the first child is treated as the ad view. With no children the layout
                // request is skipped, but onAdShow is still sent.
                if (container.childCount > 0) {
                    val adView = container.getChildAt(0)
                    Log.d("DalvovexAd", "[信息流] 广告View: ${adView.javaClass.simpleName}, 初始尺寸=${adView.width}x${adView.height}")
                    // The layout requests run on the ad view's message queue after this callback
                    // returns. The size logged above is the one before that re-layout.
                    adView.post {
                        adView.requestLayout()
                        container.requestLayout()
                        Log.d("DalvovexAd", "[信息流] 已请求重新布局")
                    }
                }
                sendCallbackInternal(hashMapOf(
                    "type" to "nativeAd",
                    "viewId" to viewId,
                    "action" to "onAdShow"
                ))
            }

            override fun onAdClick(adInfo: AdInfo?) {
                Log.d("DalvovexAd", "[信息流] onAdClick 广告点击")
                sendCallbackInternal(hashMapOf(
                    "type" to "nativeAd",
                    "viewId" to viewId,
                    "action" to "onAdClick"
                ))
            }

            override fun onAdClose(adInfo: AdInfo?) {
                Log.d("DalvovexAd", "[信息流] onAdClose 广告关闭")
                sendCallbackInternal(hashMapOf(
                    "type" to "nativeAd",
                    "viewId" to viewId,
                    "action" to "onAdClose"
                ))
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                Log.e("DalvovexAd", "[信息流] onError 广告错误: code=$errorCode, msg=$errorMsg")
                sendCallbackInternal(hashMapOf(
                    "type" to "nativeAd",
                    "viewId" to viewId,
                    "action" to "onError",
                    "code" to errorCode,
                    "message" to (errorMsg ?: "unknown error")
                ))
            }
        })

        Log.d("DalvovexAd", "[信息流] loadExpressAd 已调用")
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
        // The fixed keys are written first and putAll runs after them, so an extraData entry named
        // type, viewId or action wins. Example: sendCallback("v1", "nativeAd", "onAdShow",
        // mapOf("action" to "x")) sends action "x".
        val data = hashMapOf<String, Any?>(
            "type" to type,
            "viewId" to viewId,
            "action" to action
        )
        data.putAll(extraData)
        sendCallbackInternal(data)
    }

    /**
     * 内部发送回调
     */
    private fun sendCallbackInternal(data: Map<String, Any?>) {
        // Every event is posted, even from the main thread, so events reach Dart in the order they
        // were posted, each on the main thread.
        mainHandler.post {
            channel?.invokeMethod("onAdCallback", data)
        }
    }
}
