/*
 * Drives DalvovexPlugin through a recording DartMessenger in Robolectric tests. Dart calls go in
 * with callFromDart on "dalvovex_plugin", and each message the plugin sends back is kept as a map
 * in events. Helpers start the activity and plugin and init the SDK, run the main looper, find and
 * tap views by text, and drain recorded actions. The tests cover argument and activity errors,
 * splash overlay lifetime and timeout, interstitial and reward events, and native and banner
 * platform views made from the registry.
 */
package com.dalvovex.plugin

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dalvovex.plugin.view.EmptyBannerAdPlatformView
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewRegistryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DalvovexPluginTest {
    private val events = mutableListOf<Map<*, *>>()
    /**
     * Every message sent back is cast to a Map, so a message without a map argument fails the test
     * with a ClassCastException.
     */
    private val messenger = DartMessenger { _, call -> events.add(call.arguments as Map<*, *>) }
    private val registry = PlatformViewRegistryImpl()
    private val plugin = DalvovexPlugin()
    private lateinit var activity: Activity
    private lateinit var content: ViewGroup

    /**
     * The engine binding comes first and the activity second, and init with appId "app" must
     * answer status=true before any test goes on.
     */
    private fun start() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity, messenger, registry))
        plugin.onAttachedToActivity { activity }
        assertEquals("success {status=true}", call("initSdk", mapOf("appId" to "app")))
    }

    /**
     * Advances the main looper clock by ms and runs what falls due; the default 0 runs only tasks
     * already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Returns "success <result>", the bare error code, or "notImplemented"; an empty string means
     * no answer came after idling.
     */
    private fun call(method: String, args: Any? = null): String {
        var out = ""
        messenger.callFromDart("dalvovex_plugin", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { out = "success $result" }
            override fun error(code: String, message: String?, details: Any?) { out = code }
            override fun notImplemented() { out = "notImplemented" }
        })
        idle()
        return out
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text exactly.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    private fun tap(v: View, text: String) {
        val t = find(v, text)!!
        (if (t.isClickable) t else t.parent as View).performClick()
        idle()
    }

    /**
     * Returns the action of each recorded event in order and clears the list, so each assertion
     * sees only events since the last drain.
     */
    private fun actions() = events.map { it["action"] }.also { events.clear() }

    /**
     * Creating the view alone must send nothing; it is then added to content at 300 by 200 px and
     * idled so it attaches and lays out.
     */
    private fun view(type: String, args: Any?): PlatformView {
        val pv = registry.getFactory(type).create(activity, 0, args)
        idle()
        assertEquals(emptyList<Any>(), actions())
        content.addView(pv.view, FrameLayout.LayoutParams(300, 200))
        idle()
        return pv
    }

    @Test
    fun initRefusalAndCallErrors() {
        start()
        // An empty appId is not answered with an error here; the refusal shows up as a single
        // onError event on the next load.
        call("initSdk", mapOf("appId" to ""))
        call("loadInterstitialAd", mapOf("adId" to "i", "viewId" to "v"))
        val e = events.single()
        assertEquals("onError", e["action"])
        assertTrue(e["code"] is Int && e["message"] is String)
        // A missing appId, a missing viewId and a missing adId each give INVALID_PARAMS.
        assertEquals("INVALID_PARAMS", call("initSdk", mapOf("isDebug" to true)))
        assertEquals("INVALID_PARAMS", call("loadSplashAd", mapOf("adId" to "s")))
        assertEquals("INVALID_PARAMS", call("loadRewardAd", mapOf("viewId" to "v")))
        assertEquals("notImplemented", call("showAd"))
        plugin.onDetachedFromActivity()
        // Even an unknown method gives NO_ACTIVITY after detach, so the activity check comes
        // before method dispatch.
        assertEquals("NO_ACTIVITY", call("showAd"))
        assertEquals("NO_ACTIVITY", call("initSdk", mapOf("appId" to "app")))
        // Banner arguments without a viewId give the empty banner view.
        val banner = registry.getFactory("dalvovex_banner_ad_view").create(activity, 0, mapOf("adId" to "b"))
        assertTrue(banner is EmptyBannerAdPlatformView)
    }

    @Test
    fun splashShowsOverContentAndGoesOnCloseOrError() {
        start()
        val before = content.childCount
        call("loadSplashAd", mapOf("adId" to "s", "viewId" to "v1"))
        assertEquals(listOf("onAdLoad", "onAdShow"), actions())
        assertEquals(before + 1, content.childCount)
        tap(content, "Ad s")
        tap(content, "Close")
        assertEquals(listOf("onAdClick", "onAdClose"), actions())
        assertEquals(before, content.childCount)
        call("loadSplashAd", mapOf("adId" to "s", "viewId" to "v3"))
        // The close button is held before the container is emptied, so it can still be clicked
        // once detached.
        val close = find(content, "Close")!!
        (content.getChildAt(before) as ViewGroup).removeAllViews()
        idle(100)
        // Clicking from a background thread must still lead to onAdClose, removal of the overlay
        // and no layout left pending on content.
        Thread { close.performClick() }.apply { start(); join() }
        idle(100)
        assertEquals(listOf("onAdLoad", "onAdShow", "onAdClose"), actions())
        assertEquals(before, content.childCount)
        assertFalse(content.isLayoutRequested)
        // The open dialog shows that splash cleanup leaves other windows attached.
        val dialog = Dialog(activity).apply { show() }
        // An empty adId gives onError without adding any overlay.
        call("loadSplashAd", mapOf("adId" to "", "viewId" to "v2"))
        assertEquals("onError", events.single()["action"])
        assertEquals(before, content.childCount)
        // Running past the timeout seen in the next test shows that no late timeout error follows
        // a failure already reported.
        idle(6000)
        assertEquals(1, events.size)
        assertTrue(dialog.window!!.decorView.isAttachedToWindow)
    }

    @Test
    fun splashTimesOutWhenNeverLaidOut() {
        start()
        // With content gone the overlay is never laid out, which is what triggers the timeout.
        content.visibility = View.GONE
        val dialog = Dialog(activity).apply { show() }
        val before = content.childCount
        call("loadSplashAd", mapOf("adId" to "s", "viewId" to "v"))
        val adContainer = content.getChildAt(before)
        idle(4900)
        assertEquals(emptyList<Any>(), events)
        // Nothing arrives by 4.9 s, and by 5.2 s exactly one timeout error with code -1 arrives
        // and the overlay is gone.
        idle(300)
        assertEquals(mapOf("type" to "splashAd", "viewId" to "v", "action" to "onError", "code" to -1, "message" to "timeout"), events.single())
        assertEquals(before, content.childCount)
        assertTrue(dialog.window!!.decorView.isAttachedToWindow)
        // A layout pass after the timeout must not send a second event.
        adContainer.layout(0, 0, 100, 100)
        content.viewTreeObserver.dispatchOnGlobalLayout()
        idle()
        assertEquals(1, events.size)
    }

    @Test
    fun interstitialAndRewardEvents() {
        start()
        call("loadInterstitialAd", mapOf("adId" to "i", "viewId" to "v"))
        tap(content, "Ad i")
        tap(content, "Close")
        assertEquals(listOf("onAdLoad", "onAdShow", "onAdClick", "onAdClose"), actions())
        call("loadRewardAd", mapOf("adId" to "r", "viewId" to "v"))
        // Completion and reward are reported during the load call, before any tap, and the last
        // event carries isReward true.
        assertEquals(true, events.last()["isReward"])
        tap(content, "Ad r")
        tap(content, "Close")
        assertEquals(listOf("onAdLoad", "onAdShow", "onVideoComplete", "onReward", "onAdClick", "onAdClose"), actions())
        assertNull(find(content, "Close"))
        call("loadRewardAd", mapOf("adId" to "", "viewId" to "v"))
        val e = events.single()
        assertTrue(e["action"] == "onError" && e["code"] is Int && e["message"] is String)
    }

    @Test
    fun nativeAndBannerViews() {
        start()
        val old = view("dalvovex_native_ad_view", mapOf("posId" to "n", "width" to 300, "height" to 200))
        // Native arguments with posId but no viewId give events whose viewId starts with
        // "native_".
        assertTrue(events.all { (it["viewId"] as String).startsWith("native_") })
        assertEquals(listOf("onAdLoad", "onAdShow"), actions())
        tap(old.view, "Close")
        assertEquals(listOf("onAdClose"), actions())
        val new = view("dalvovex_native_ad_view", mapOf("adId" to "n", "viewId" to "v7", "width" to 300, "height" to 200))
        tap(new.view, "Ad n")
        // With viewId "v7" given, every native event carries that id.
        assertEquals(listOf("v7"), events.map { it["viewId"] }.distinct())
        assertEquals(listOf("onAdLoad", "onAdShow", "onAdClick"), actions())
        val banner = registry.getFactory("dalvovex_banner_ad_view").create(activity, 0, mapOf("adId" to "b", "viewId" to "v8"))
        idle()
        tap(banner.view, "Close")
        assertEquals(listOf("onAdLoad", "onAdShow", "onAdClose"), actions())
        // A non-map argument also gives the empty banner view.
        assertTrue(registry.getFactory("dalvovex_banner_ad_view").create(activity, 0, "x") is EmptyBannerAdPlatformView)
    }
}
