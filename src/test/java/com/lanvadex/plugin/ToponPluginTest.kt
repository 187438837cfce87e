/*
 * Tests ToponPlugin over the "topon_plugin" channel in Robolectric, keeping only the onAdCallback
 * maps the plugin sends to Dart. Before each test the plugin is bound to engine and activity and
 * init with appId "app" must answer status true. Helpers find and tap views by text and list the
 * actions for one viewId and ad type. The tests cover init answers and errors, splash,
 * interstitial and reward flows, native view size, banner refresh, and onError for empty ids and a
 * failed init.
 */
package com.lanvadex.plugin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewRegistryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ToponPluginTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
    private val content = activity.requireViewById<ViewGroup>(android.R.id.content)
    private val events = mutableListOf<Map<*, *>>()
    private val registry = PlatformViewRegistryImpl()
    /**
     * Messages on other channels or with other methods are dropped.
     */
    private val messenger = DartMessenger { channel, call ->
        if (channel == "topon_plugin" && call.method == "onAdCallback") events += call.arguments as Map<*, *>
    }
    private val plugin = ToponPlugin()

    @Before
    fun attach() {
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger, registry))
        plugin.onAttachedToActivity { activity }
        assertEquals(mapOf("status" to true), call("initSdk", mapOf("appId" to "app")))
    }

    /**
     * Gives the success value itself, the error code or "notImplemented", and null if no answer
     * came.
     */
    private fun call(method: String, args: Any? = null): Any? {
        var out: Any? = null
        messenger.callFromDart("topon_plugin", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { out = result }
            override fun error(code: String, message: String?, details: Any?) { out = code }
            override fun notImplemented() { out = "notImplemented" }
        })
        idle()
        return out
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Added at full width and wrap-content height, then idled so it attaches and lays out.
     */
    private fun view(type: String, args: Map<String, Any>): PlatformView =
        registry.getFactory(type).create(activity, 0, args).also {
            content.addView(it.view, FrameLayout.LayoutParams(-1, -2))
            idle()
        }

    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    private fun tap(text: String) {
        val v = find(content, text)!!
        (if (text == "Close") v else v.parent as View).performClick()
        idle()
    }

    /**
     * Does not clear events, so each list covers everything since the test began.
     */
    private fun actions(viewId: String, type: String) =
        events.filter { it["viewId"] == viewId && it["type"] == type }.map { it["action"] }

    @Test
    fun initStatusParamsNoActivityAndUnknownMethod() {
        // An empty appId answers status false rather than an error, while a missing appId is
        // INVALID_PARAMS.
        assertEquals(mapOf("status" to false), call("initSdk", mapOf("appId" to "")))
        assertEquals("INVALID_PARAMS", call("initSdk", emptyMap<String, Any>()))
        // A reward load without a viewId is refused.
        assertEquals("INVALID_PARAMS", call("loadRewardAd", mapOf("adId" to "r")))
        assertEquals("notImplemented", call("showAd"))
        plugin.onDetachedFromActivity()
        assertEquals("NO_ACTIVITY", call("initSdk", mapOf("appId" to "app")))
        // After detach even an unknown method gives NO_ACTIVITY.
        assertEquals("NO_ACTIVITY", call("showAd"))
    }

    @Test
    fun splashFillsOverlayUntilClosed() {
        val before = content.childCount
        // The splash call answers null, and its results come only as events.
        assertNull(call("loadSplashAd", mapOf("adId" to "s1", "viewId" to "1")))
        assertEquals(listOf("onAdLoad", "onAdShow"), actions("1", "splashAd"))
        assertEquals(before + 1, content.childCount)
        tap("Ad s1")
        tap("Close")
        assertEquals(listOf("onAdLoad", "onAdShow", "onAdClick", "onAdClose"), actions("1", "splashAd"))
        assertEquals(before, content.childCount)
    }

    @Test
    fun interstitialShownOverContentOnceLoaded() {
        call("loadInterstitialAd", mapOf("adId" to "i1", "viewId" to "2"))
        assertEquals(listOf("onAdLoad", "onAdShow"), actions("2", "interstitialAd"))
        assertNotNull(find(content, "Ad i1"))
        tap("Ad i1")
        tap("Close")
        assertEquals(listOf("onAdLoad", "onAdShow", "onAdClick", "onAdClose"), actions("2", "interstitialAd"))
        // The closed interstitial's text is gone from content.
        assertNull(find(content, "Ad i1"))
    }

    @Test
    fun rewardReportsPlayAndRewardWhileShown() {
        // Completion and reward are reported during the load call, before any tap.
        call("loadRewardAd", mapOf("adId" to "r1", "viewId" to "3", "userId" to "u7", "extraInfo" to "lv3"))
        assertEquals(listOf("onAdLoad", "onAdShow", "onVideoComplete", "onReward"), actions("3", "rewardAd"))
        tap("Close")
        assertEquals("onAdClose", actions("3", "rewardAd").last())
    }

    @Test
    fun nativeViewHoldsAdAtGivenSize() {
        val v = view("topon_native_ad_view", mapOf("posId" to "n1", "width" to 300, "height" to 150)).view
        val creative = find(v, "Ad n1")!!.parent as View
        val density = activity.resources.displayMetrics.density
        // dp are scaled by density and truncated to whole px.
        assertEquals((300 * density).toInt(), creative.width)
        assertEquals((150 * density).toInt(), creative.height)
        assertEquals(listOf("onAdLoad", "onAdShow"), events.filter { it["type"] == "nativeAd" }.map { it["action"] })
    }

    @Test
    fun bannerViewEventsAndSilentAutoRefresh() {
        val banner = view("topon_banner_ad_view", mapOf("adId" to "b1", "viewId" to "5"))
        assertEquals(listOf("onAdLoad", "onAdShow"), actions("5", "bannerAd"))
        // Advancing 65 seconds leaves the count at two, so any refresh sends nothing to Dart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65))
        assertEquals(2, actions("5", "bannerAd").size)
        tap("Ad b1")
        tap("Close")
        assertEquals(listOf("onAdLoad", "onAdShow", "onAdClick", "onAdClose"), actions("5", "bannerAd"))
        banner.dispose()
    }

    @Test
    fun emptyAdIdAndLoadBeforeGoodInitReachOnError() {
        val before = content.childCount
        call("loadSplashAd", mapOf("adId" to "", "viewId" to "6"))
        assertEquals(before, content.childCount)
        call("loadInterstitialAd", mapOf("adId" to "", "viewId" to "7"))
        view("topon_banner_ad_view", mapOf("adId" to "", "viewId" to "8"))
        // After an init that answers status false, the next reward load reports onError.
        call("initSdk", mapOf("appId" to ""))
        call("loadRewardAd", mapOf("adId" to "r1", "viewId" to "9"))
        val errors = events.filter { it["action"] == "onError" }
        // Errors arrive in call order, each with the viewId and type of its request.
        assertEquals(listOf("6", "7", "8", "9"), errors.map { it["viewId"] })
        assertEquals(listOf("splashAd", "interstitialAd", "bannerAd", "rewardAd"), errors.map { it["type"] })
        errors.forEach { assertNotNull(it["code"] as Int); assertNotNull(it["message"] as String) }
        // The four errors share just two distinct messages.
        assertEquals(2, errors.map { it["message"] }.toSet().size)
    }
}
