/*
 * Connects an ad SDK to a Flutter MethodChannel. Each load method builds an AdClient for the given
 * activity and requests one ad format. It then turns that request's listener callbacks into event
 * maps and passes them to sendCallback. initSdk and login answer through the MethodChannel.Result
 * they are given, not through events. Every event map carries a type naming the format, the
 * caller's viewId so Flutter can match it to its request, and an action. The splash path adds a
 * 5-second timeout and a reflective cleanup of new root windows, coordinated by two flags shared
 * between the timeout and the callbacks.
 */
package com.velderio.plugin

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.velderio.ssp.ad.bean.SSPAd
import com.velderio.ssp.ad.core.AdClient
import com.velderio.ssp.ad.listener.AdLoadAdapter
import com.velderio.ssp.ad.listener.RewardVideoAdAdapter
import com.velderio.ssp.base.listener.LoginCallback
import com.velderio.ssp.core.SSPSdk
import io.flutter.plugin.common.MethodChannel

/**
 * SSP 统一管理单例
 *
 * 负责所有 SSP SDK 的调用和回调分发。
 */
object VelderioAdManager {

    /**
     * Shared by login and sendCallback so replies and events reach Flutter on the main thread;
     * loadSplashAd makes its own local handler for its timeout instead.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Assigned by code outside this object; sendCallback reads it only inside its posted runnable,
     * not when the event is built.
     */
    var channel: MethodChannel? = null
    var activity: Activity? = null
    /**
     * Becomes true only after SSPSdk.init and setReqPermission both return without throwing, so
     * after a failed init, initSdk can be called again.
     */
    private var isInitialized = false

    // ==================== SDK 初始化 ====================

    fun initSdk(context: Context, appId: String, channelName: String, debug: Boolean, result: MethodChannel.Result) {
        // A second call reports success with a different message and does not run init again, even
        // if appId, channelName or debug differ.
        if (isInitialized) {
            result.success(mapOf("status" to true, "message" to "already initialized"))
            return
        }

        // If init throws, setReqPermission is skipped and the flag stays false.
        try {
            SSPSdk.init(context, appId, channelName, debug)
            SSPSdk.setReqPermission(true)
            isInitialized = true
            result.success(mapOf("status" to true, "message" to "success"))
        } catch (e: Exception) {
            // Failures are delivered through result.success with status false, not result.error,
            // so Flutter gets a map either way; message may be null when the exception has none.
            result.success(mapOf("status" to false, "message" to e.message))
        }
    }

    // ==================== 用户登录 ====================

    fun login(userId: String, result: MethodChannel.Result) {
        // login returns before the callback fires; the result is answered later, from inside suc
        // or fail.
        SSPSdk.login(userId, object : LoginCallback {
            override fun suc(uid: String?) {
                // Posting keeps the reply on the main thread whichever thread the SDK calls back
                // on; Flutter expects MethodChannel.Result to be used there.
                mainHandler.post { result.success(mapOf("status" to true, "uid" to uid)) }
            }

            override fun fail(message: String?) {
                mainHandler.post { result.success(mapOf("status" to false, "message" to message)) }
            }
        })
    }

    // ==================== 激励视频 ====================

    fun loadRewardAd(activity: Activity, adId: String, viewId: String) {
        // A new AdClient is made for each request, and this object keeps no reference to it.
        val adClient = AdClient(activity)
        // Every event from this listener has type rewardAd and the caller's viewId; Flutter gets
        // onAdLoad and onAdShow together on success, then onVideoComplete, onReward and onAdClose
        // as the SDK reports them, or onError from either failure callback.
        adClient.requestRewardAd(adId, object : RewardVideoAdAdapter() {
            override fun loadRewardAdSuc(ad: SSPAd?) {
                super.loadRewardAdSuc(ad)
                // 加载成功时同时通知 Flutter 侧加载与展示事件
                sendCallback(hashMapOf("type" to "rewardAd", "viewId" to viewId, "action" to "onAdLoad"))
                sendCallback(hashMapOf("type" to "rewardAd", "viewId" to viewId, "action" to "onAdShow"))
            }

            override fun playRewardVideoCompleted(type: Int) {
                super.playRewardVideoCompleted(type)
                Log.d("VelderioAd", "[激励视频] playRewardVideoCompleted type=$type")
                // videoType passes the SDK's int through unchanged; it is not interpreted here.
                sendCallback(hashMapOf("type" to "rewardAd", "viewId" to viewId, "action" to "onVideoComplete", "videoType" to type))
            }

            override fun onReward(type: Int) {
                super.onReward(type)
                Log.d("VelderioAd", "[激励视频] onReward 获得奖励，type=$type")
                // isReward is always true in this event; rewardType is the SDK's int passed
                // through.
                sendCallback(hashMapOf("type" to "rewardAd", "viewId" to viewId, "action" to "onReward", "isReward" to true, "rewardType" to type))
            }

            override fun rewardVideoClosed() {
                super.rewardVideoClosed()
                Log.d("VelderioAd", "[激励视频] rewardVideoClosed")
                sendCallback(hashMapOf("type" to "rewardAd", "viewId" to viewId, "action" to "onAdClose"))
            }

            override fun loadRewardAdFail(error: String?) {
                super.loadRewardAdFail(error)
                // A null error becomes the fixed text load ad failed, so message is never null
                // here.
                sendCallback(hashMapOf("type" to "rewardAd", "viewId" to viewId, "action" to "onError", "message" to (error ?: "load ad failed")))
            }

            override fun loadRewardVideoFail(retCode: Int, errorCode: Int) {
                super.loadRewardVideoFail(retCode, errorCode)
                // Both codes are folded into the message string, e.g. retCode 1 and errorCode 2
                // give video load failed: 1, 2; no separate code key is sent, unlike the splash
                // error events.
                sendCallback(hashMapOf("type" to "rewardAd", "viewId" to viewId, "action" to "onError", "message" to "video load failed: $retCode, $errorCode"))
            }
        })
    }

    // ==================== 开屏广告 ====================

    fun loadSplashAd(activity: Activity, adId: String, viewId: String) {
        Log.d("VelderioAd", "[开屏] 开始请求广告，adId=$adId, viewId=$viewId")

        // 在 activity 的根视图上创建广告容器，使广告成为独立覆盖层
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
        val adContainer = FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Added as the last child, the container draws above the existing content until one of the
        // removal paths below takes it out.
        rootView.addView(adContainer)
        Log.d("VelderioAd", "[开屏] 广告容器已添加")

        // Root windows already attached when the ad is requested, such as dialogs, popups or other
        // activities; the window cleanups below leave them in place.
        val windowsBefore = try {
            // WindowManagerGlobal.mViews is a hidden platform field listing the root view of each
            // window the process has attached. If any reflective step throws, the empty list means
            // no window counts as already open.
            val wmGlobalClass = Class.forName("android.view.WindowManagerGlobal")
            val mViewsField = wmGlobalClass.getDeclaredField("mViews").apply { isAccessible = true }
            // The copy stops later additions to mViews from showing up in this snapshot; the later
            // membership test compares the view objects themselves.
            ArrayList(mViewsField.get(wmGlobalClass.getDeclaredMethod("getInstance").invoke(null)) as List<*>)
        } catch (e: Exception) {
            emptyList<Any?>()
        }

        // 标记是否已收到 SDK 回调，收到后超时保护不再生效
        var isCallbackFired = false
        // Set once the timeout has reported its error; SDK callbacks that come later are dropped.
        var isTimedOut = false
        // A separate handler from the object-level mainHandler, so the callbacks below must cancel
        // the timeout on this one, not on the shared one.
        val mainHandler = Handler(Looper.getMainLooper())

        // 定义超时保护 Runnable
        val timeoutRunnable = Runnable {
            // Runs on the main thread after 5000 ms unless a callback removed it first; the flag
            // check also covers a callback that set the flag just as the runnable was about to
            // run.
            if (!isCallbackFired) {
                // Set before any cleanup, so callbacks that arrive during or after it return
                // early.
                isTimedOut = true
                Log.w("VelderioAd", "[开屏] 超时保护触发，强制移除容器")
                // 先移除自定义容器
                try {
                    // This already runs on the main thread, so the container is removed directly.
                    rootView.removeView(adContainer)
                    Log.d("VelderioAd", "[开屏] 已移除广告容器")
                } catch (e: Exception) {
                    Log.e("VelderioAd", "[开屏] 移除容器失败: ${e.message}")
                }

                // 额外：移除所有独立的 Window Decor View（保留主 Activity Window）
                activity.window?.decorView?.postDelayed({
                    // Runs 100 ms later on the decor view's thread; if the window or decor view is
                    // null the whole delayed cleanup is skipped, but the error event below is
                    // still sent.
                    try {
                        val windowManager = activity.getSystemService(android.content.Context.WINDOW_SERVICE) as? android.view.WindowManager

                        // 获取主 Activity Window 的 Decor View
                        val windowClass = activity.window.javaClass
                        // mDecor is a private field of the window's runtime class. It is read to
                        // find the activity's own decor view so that view is never removed. If the
                        // field is missing, the outer catch logs the failure and the layout
                        // refresh still runs.
                        val mDecorField = windowClass.getDeclaredField("mDecor")
                        mDecorField.isAccessible = true
                        val mainWindowDecorView = mDecorField.get(activity.window) as? View

                        // 反射获取 WindowManagerGlobal 的 mViews 列表
                        val wmGlobalClass = Class.forName("android.view.WindowManagerGlobal")
                        val windowManagerGlobal = wmGlobalClass.getDeclaredMethod("getInstance")
                            .invoke(null)
                        val mViewsField = wmGlobalClass.getDeclaredField("mViews")
                        mViewsField.isAccessible = true
                        @Suppress("UNCHECKED_CAST")
                        val viewList = mViewsField.get(windowManagerGlobal) as? ArrayList<View>
                        viewList?.let {
                            // The loop walks a copy because removeViewImmediate can take entries
                            // out of mViews while it runs.
                            val snapshot = ArrayList(it)
                            for (window in snapshot) {
                                // 跳过主 Activity Window，只处理仍挂载着的 View
                                if (window != mainWindowDecorView && window.parent != null && window !in windowsBefore) {
                                    try {
                                        // Only root views attached since the request are removed;
                                        // windows that were already open stay. A failure on one
                                        // window is ignored so the rest are still tried.
                                        windowManager?.removeViewImmediate(window)
                                        Log.d("VelderioAd", "[开屏] (超时)已移除Window: ${window.javaClass.simpleName}")
                                    } catch (e: Exception) {
                                        // 忽略移除过程中的异常
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("VelderioAd", "[开屏] (超时)反射移除Window失败: ${e.message}")
                    }

                    // 强制刷新主窗口的布局
                    try {
                        // Asks the activity window to measure and draw again once the other
                        // windows are gone; both calls are null-safe on the window and decor view.
                        activity.window?.decorView?.requestLayout()
                        activity.window?.decorView?.postInvalidate()
                        Log.d("VelderioAd", "[开屏] (超时)已刷新主窗口布局")
                    } catch (e: Exception) {
                        Log.e("VelderioAd", "[开屏] (超时)刷新窗口失败: ${e.message}")
                    }
                }, 100)

                // Sent at once, before the delayed window cleanup runs; the code is -1 for the
                // timeout, while onError forwards the SDK's own code.
                sendCallback(hashMapOf("type" to "splashAd", "viewId" to viewId, "action" to "onError", "code" to -1, "message" to "timeout"))
            }
        }
        // The 5000 ms countdown starts before requestSplashAd is called, so it includes the time
        // the SDK needs to start the request.
        mainHandler.postDelayed(timeoutRunnable, 5000)

        val adClient = AdClient(activity)
        // The container is handed to the SDK as the parent of the splash view; each callback below
        // first checks isTimedOut, so after the timeout's onError nothing more is reported.
        adClient.requestSplashAd(adContainer, adId, object : AdLoadAdapter() {
            override fun onAdLoad(ad: SSPAd?) {
                super.onAdLoad(ad)
                // Loading sends no event to Flutter; it only cancels the timeout, so an ad that
                // loads but shows late is not reported as a timeout.
                if (isTimedOut) return
                isCallbackFired = true
                mainHandler.removeCallbacks(timeoutRunnable)
                Log.d("VelderioAd", "[开屏] onAdLoad 广告加载成功")
            }

            override fun onAdShow(ad: SSPAd?) {
                super.onAdShow(ad)
                if (isTimedOut) return
                isCallbackFired = true
                mainHandler.removeCallbacks(timeoutRunnable)
                Log.d("VelderioAd", "[开屏] onAdShow 广告展示")
                sendCallback(hashMapOf("type" to "splashAd", "viewId" to viewId, "action" to "onAdShow"))
            }

            override fun onAdDismiss(ad: SSPAd?) {
                super.onAdDismiss(ad)
                if (isTimedOut) return
                isCallbackFired = true
                mainHandler.removeCallbacks(timeoutRunnable)
                Log.d("VelderioAd", "[开屏] onAdDismiss 广告关闭")
                try {
                    // removeView on a view that is no longer a child does nothing, so this is
                    // harmless if the timeout already removed the container. The removal runs on
                    // the main thread, whichever thread the SDK calls back on.
                    activity.runOnUiThread { rootView.removeView(adContainer) }
                } catch (e: Exception) {
                    Log.e("VelderioAd", "[开屏] 移除容器失败: ${e.message}")
                }
                // onAdClose is sent without waiting for the posted container removal to run.
                sendCallback(hashMapOf("type" to "splashAd", "viewId" to viewId, "action" to "onAdClose"))
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                if (isTimedOut) return
                isCallbackFired = true
                mainHandler.removeCallbacks(timeoutRunnable)
                Log.e("VelderioAd", "[开屏] onError 广告错误: code=$code, msg=$msg")
                try {
                    // runOnUiThread runs the removal at once if already on the main thread and
                    // otherwise posts it, so the log below can come before the container is
                    // actually gone.
                    activity.runOnUiThread { rootView.removeView(adContainer) }
                    Log.d("VelderioAd", "[开屏] 已移除广告容器")
                } catch (e: Exception) {
                    Log.e("VelderioAd", "[开屏] 移除容器失败: ${e.message}")
                }

                // 额外：移除所有独立的 Window 内容（保留主 Activity Window）
                activity.window?.decorView?.postDelayed({
                    // Does the same steps as the timeout cleanup: the same 100 ms delay, the same
                    // filters on the main decor view, attached state and windowsBefore, and the
                    // same catch-and-log handling.
                    try {
                        // 获取 WindowManager
                        val windowManager = activity.getSystemService(android.content.Context.WINDOW_SERVICE) as? android.view.WindowManager

                        // 获取主 Activity Window 的 Decor View
                        val windowClass = activity.window.javaClass
                        val mDecorField = windowClass.getDeclaredField("mDecor")
                        mDecorField.isAccessible = true
                        val mainWindowDecorViewInError = mDecorField.get(activity.window) as? View

                        // 通过反射获取 WindowManagerGlobal 的 mViews 列表
                        val wmGlobalClass = Class.forName("android.view.WindowManagerGlobal")
                        val windowManagerGlobal = wmGlobalClass.getDeclaredMethod("getInstance")
                            .invoke(null)
                        val mViewsField = wmGlobalClass.getDeclaredField("mViews")
                        mViewsField.isAccessible = true
                        @Suppress("UNCHECKED_CAST")
                        val viewList = mViewsField.get(windowManagerGlobal) as? ArrayList<View>
                        viewList?.let {
                            val snapshot = ArrayList(it)
                            for (window in snapshot) {
                                // 跳过主窗口，只移除其他仍挂载着的独立 Window
                                if (window != mainWindowDecorViewInError && window.parent != null && window !in windowsBefore) {
                                    try {
                                        windowManager?.removeViewImmediate(window)
                                        Log.d("VelderioAd", "[开屏] (onError)已移除Window: ${window.javaClass.simpleName}")
                                    } catch (e: Exception) {
                                        // 忽略移除过程中的异常
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("VelderioAd", "[开屏] (onError)反射移除Window失败: ${e.message}")
                    }

                    // 强制刷新主窗口的布局
                    try {
                        activity.window?.decorView?.requestLayout()
                        activity.window?.decorView?.postInvalidate()
                        Log.d("VelderioAd", "[开屏] (onError)已刷新主窗口布局")
                    } catch (e: Exception) {
                        Log.e("VelderioAd", "[开屏] (onError)刷新窗口失败: ${e.message}")
                    }
                }, 100)

                // Forwards the SDK's code and replaces a null msg with unknown error.
                sendCallback(hashMapOf("type" to "splashAd", "viewId" to viewId, "action" to "onError", "code" to code, "message" to (msg ?: "unknown error")))
            }

            override fun onAdClick(ad: SSPAd?) {
                super.onAdClick(ad)
                // A click passes the isTimedOut check but neither sets isCallbackFired nor cancels
                // the timeout, so a click alone does not stop the timeout from firing.
                if (isTimedOut) return
                Log.d("VelderioAd", "[开屏] onAdClick 广告点击")
                sendCallback(hashMapOf("type" to "splashAd", "viewId" to viewId, "action" to "onAdClick"))
            }
        })
        Log.d("VelderioAd", "[开屏] requestSplashAd 已调用")
    }

    // ==================== 插屏广告 ====================

    fun loadInterstitialAd(activity: Activity, adId: String, viewId: String) {
        // One mutable map serves every callback of this request; each callback writes action, and
        // sendCallback copies the map at that moment, so events already sent do not change.
        val callbackBase = hashMapOf<String, Any?>("type" to "interstitialAd", "viewId" to viewId)

        val adClient = AdClient(activity)
        // Unlike the splash path there is no timeout and no container, and onAdLoad is not
        // overridden, so Flutter's first event is onAdShow or onError.
        adClient.requestInteractionAd(adId, object : AdLoadAdapter() {
            override fun onAdShow(ad: SSPAd?) {
                super.onAdShow(ad)
                callbackBase["action"] = "onAdShow"
                sendCallback(callbackBase)
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                callbackBase["action"] = "onError"
                callbackBase["code"] = code
                // A null msg becomes unknown error.
                callbackBase["message"] = msg ?: "unknown error"
                sendCallback(callbackBase)
            }

            override fun onAdDismiss(ad: SSPAd?) {
                super.onAdDismiss(ad)
                callbackBase["action"] = "onAdClose"
                sendCallback(callbackBase)
            }

            override fun onAdClick(ad: SSPAd?) {
                super.onAdClick(ad)
                callbackBase["action"] = "onAdClick"
                sendCallback(callbackBase)
            }
        })
    }

    // ==================== 全屏视频广告 ====================

    fun loadFullScreenVideoAd(activity: Activity, adId: String, viewId: String) {
        // Uses the same map-reuse pattern as the interstitial request, with type
        // fullScreenVideoAd.
        val callbackBase = hashMapOf<String, Any?>("type" to "fullScreenVideoAd", "viewId" to viewId)

        val adClient = AdClient(activity)
        // This listener matches the interstitial one callback for callback; only the request call
        // and the type differ.
        adClient.requestFullScreenVideoAd(adId, object : AdLoadAdapter() {
            override fun onAdShow(ad: SSPAd?) {
                super.onAdShow(ad)
                callbackBase["action"] = "onAdShow"
                sendCallback(callbackBase)
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                callbackBase["action"] = "onError"
                callbackBase["code"] = code
                callbackBase["message"] = msg ?: "unknown error"
                sendCallback(callbackBase)
            }

            override fun onAdDismiss(ad: SSPAd?) {
                super.onAdDismiss(ad)
                callbackBase["action"] = "onAdClose"
                sendCallback(callbackBase)
            }

            override fun onAdClick(ad: SSPAd?) {
                super.onAdClick(ad)
                callbackBase["action"] = "onAdClick"
                sendCallback(callbackBase)
            }
        })
    }

    // ==================== 信息流广告 ====================

    fun loadNativeAdIntoView(activity: Activity, adId: String, viewId: String, container: ViewGroup, width: Int = 0, height: Int = 0) {
        Log.d("VelderioAd", "[信息流] 开始请求广告，adId=$adId, viewId=$viewId, width=$width, height=$height")
        
        // 设置容器尺寸（如果指定了宽高）
        if (width > 0 || height > 0) {
            // Plain ViewGroup.LayoutParams replace whatever params the container had, so any
            // margins on the old params are dropped.
            container.layoutParams = ViewGroup.LayoutParams(
                if (width > 0) width else ViewGroup.LayoutParams.MATCH_PARENT,
                if (height > 0) height else ViewGroup.LayoutParams.WRAP_CONTENT
            )
            Log.d("VelderioAd", "[信息流] 设置容器尺寸: width=$width, height=$height")
        }
        
        val adClient = AdClient(activity)
        // The SDK is given the container to place the ad view in; onAdLoad only logs, so Flutter's
        // first event is onAdShow or onError.
        adClient.requestExpressAd(container, adId, object : AdLoadAdapter() {
            override fun onAdLoad(ad: SSPAd?) {
                super.onAdLoad(ad)
                Log.d("VelderioAd", "[信息流] onAdLoad 广告加载成功")
            }

            override fun onAdShow(ad: SSPAd?) {
                super.onAdShow(ad)
                Log.d("VelderioAd", "[信息流] onAdShow 广告展示")
                
                // 广告展示后，如果容器有子View，触发重新测量
                if (container.childCount > 0) {
                    val adView = container.getChildAt(0)
                    Log.d("VelderioAd", "[信息流] 广告View: ${adView.javaClass.simpleName}, 初始尺寸=${adView.width}x${adView.height}")
                    
                    // 使用post延迟，确保在View完成绘制后调用
                    adView.post {
                        adView.requestLayout()
                        container.requestLayout()
                        Log.d("VelderioAd", "[信息流] 已请求重新布局")
                    }
                }
                
                // Sent at once, before the posted relayout runs.
                sendCallback(hashMapOf("type" to "nativeAdView", "viewId" to viewId, "action" to "onAdShow"))
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                Log.e("VelderioAd", "[信息流] onError 广告错误: code=$code, msg=$msg")
                sendCallback(hashMapOf("type" to "nativeAdView", "viewId" to viewId, "action" to "onError", "code" to code, "message" to (msg ?: "unknown error")))
            }

            override fun onAdClick(ad: SSPAd?) {
                super.onAdClick(ad)
                Log.d("VelderioAd", "[信息流] onAdClick 广告点击")
                sendCallback(hashMapOf("type" to "nativeAdView", "viewId" to viewId, "action" to "onAdClick"))
            }
        })
        Log.d("VelderioAd", "[信息流] requestExpressAd 已调用")
    }

    // ==================== Banner 广告 ====================

    fun loadBannerAdIntoView(activity: Activity, adId: String, viewId: String, container: ViewGroup, width: Int = 0, height: Int = 0) {
        Log.d("VelderioAd", "[Banner] 开始请求广告，adId=$adId, viewId=$viewId, width=$width, height=$height")
        
        // 设置容器尺寸（如果指定了宽高）
        if (width > 0 || height > 0) {
            container.layoutParams = ViewGroup.LayoutParams(
                if (width > 0) width else ViewGroup.LayoutParams.MATCH_PARENT,
                if (height > 0) height else ViewGroup.LayoutParams.WRAP_CONTENT
            )
            Log.d("VelderioAd", "[Banner] 设置容器尺寸: width=$width, height=$height")
        }
        
        val adClient = AdClient(activity)
        // The banner flow matches the native ad flow except for the request method and the
        // bannerAdView type.
        adClient.requestBannerAd(container, adId, object : AdLoadAdapter() {
            override fun onAdLoad(ad: SSPAd?) {
                super.onAdLoad(ad)
                Log.d("VelderioAd", "[Banner] onAdLoad 广告加载成功")
            }

            override fun onAdShow(ad: SSPAd?) {
                super.onAdShow(ad)
                Log.d("VelderioAd", "[Banner] onAdShow 广告展示")
                
                // 广告展示后，如果容器有子View，触发重新测量
                if (container.childCount > 0) {
                    val adView = container.getChildAt(0)
                    Log.d("VelderioAd", "[Banner] 广告View: ${adView.javaClass.simpleName}, 初始尺寸=${adView.width}x${adView.height}")
                    
                    // 使用post延迟，确保在View完成绘制后调用
                    adView.post {
                        adView.requestLayout()
                        container.requestLayout()
                        Log.d("VelderioAd", "[Banner] 已请求重新布局")
                    }
                }
                
                sendCallback(hashMapOf("type" to "bannerAdView", "viewId" to viewId, "action" to "onAdShow"))
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                Log.e("VelderioAd", "[Banner] onError 广告错误: code=$code, msg=$msg")
                sendCallback(hashMapOf("type" to "bannerAdView", "viewId" to viewId, "action" to "onError", "code" to code, "message" to (msg ?: "unknown error")))
            }

            override fun onAdClick(ad: SSPAd?) {
                super.onAdClick(ad)
                Log.d("VelderioAd", "[Banner] onAdClick 广告点击")
                sendCallback(hashMapOf("type" to "bannerAdView", "viewId" to viewId, "action" to "onAdClick"))
            }
        })
        Log.d("VelderioAd", "[Banner] requestBannerAd 已调用")
    }

    // ==================== 内部回调分发 ====================

    /**
     * 将广告回调事件通过 MethodChannel 的 "onAdCallback" 方法名分发给 Flutter 端
     */
    private fun sendCallback(data: Map<String, Any?>) {
        // If no channel is attached when this runs, the event is dropped silently. The map is
        // copied when sendCallback is called, so later changes to it do not reach this event.
        val event = HashMap(data)
        // Posting keeps invokeMethod on the main thread, which MethodChannel expects, whichever
        // thread the SDK listener runs on.
        mainHandler.post {
            // No reply handler is passed, so nothing Flutter returns, including errors, is seen
            // here.
            channel?.invokeMethod("onAdCallback", event)
        }
    }
}
