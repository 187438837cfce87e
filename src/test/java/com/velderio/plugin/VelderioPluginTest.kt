/*
 * Drives VelderioPlugin over the "velderio_plugin" channel and its two platform-view factories
 * under Robolectric, keeping the arguments map of every message sent to Dart. Each event map
 * carries the ad type, the caller's viewId, an action and, for errors, a code and message. Tests
 * load ads, tap their text views in the window, advance the main looper clock to fire callbacks
 * and timeouts, then check the action order and the content view's children.
 */
package com.velderio.plugin

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velderio.ssp.core.SSPSdk
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistryImpl
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VelderioPluginTest {
    private val events = mutableListOf<Map<*, *>>()
    /**
     * Copies each outgoing call's arguments; the channel and method name are dropped, so events
     * are told apart only by their map.
     */
    private val messenger = DartMessenger { _, c -> events += (c.arguments as Map<*, *>).toMap() }
    private val registry = PlatformViewRegistryImpl()
    private val plugin = VelderioPlugin()
    private lateinit var activity: Activity
    private lateinit var content: ViewGroup

    // The SDK and the manager keep process-wide state: every test starts from a fresh app.
    private fun freshApp() {
        VelderioAdManager::class.java.getDeclaredField("isInitialized").apply { isAccessible = true }.set(null, false)
        SSPSdk::class.java.getDeclaredField("appId").apply { isAccessible = true }.set(null, null)
    }

    @Before
    fun setUp() {
        freshApp()
        activity = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        plugin.onAttachedToEngine(FlutterPluginBinding(activity.applicationContext, messenger, registry))
        plugin.onAttachedToActivity(ActivityPluginBinding { activity })
    }

    /**
     * Advances the main looper clock by ms and runs every task due by then; the default 0 runs
     * only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun call(method: String, args: Map<String, Any?>? = null): Any? {
        var out: Any? = null
        messenger.callFromDart("velderio_plugin", method, args, object : MethodChannel.Result {
            override fun success(r: Any?) { out = r }
            override fun error(code: String, m: String?, d: Any?) { out = code }
            override fun notImplemented() { out = "notImplemented" }
        })
        idle()
        return out
    }

    private fun init() = call("initSdk", mapOf("appId" to "app1", "channel" to "c", "isDebug" to true))
    /**
     * Every load passes viewId "v", which comes back in each event of that ad.
     */
    private fun load(method: String, id: String) = call(method, mapOf("adId" to id, "viewId" to "v"))

    /**
     * Returns the action of each event in order and clears the list.
     */
    private fun actions() = events.map { it["action"] }.also { events.clear() }

    /**
     * Searches depth-first, in child order, for the first TextView whose text is exactly text.
     */
    private fun find(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }

    /**
     * With block, clicks the text's parent, the ad's body, instead of the text view itself.
     */
    private fun tap(text: String, block: Boolean = false) {
        val v = find(activity.window.decorView, text)!!
        (if (block) v.parent as View else v).performClick()
        idle()
    }

    @Test
    fun initAndLogin() {
        // An empty appId is refused with status false and a message; once initialised, a second
        // initSdk reports "already initialized" with status true.
        val refused = call("initSdk", mapOf("appId" to "")) as Map<*, *>
        assertEquals(false, refused["status"])
        assertNotNull(refused["message"])
        assertEquals(mapOf("status" to true, "message" to "success"), init())
        assertEquals(mapOf("status" to true, "message" to "already initialized"), init())
        // login returns a non-empty uid for a user id and status false for an empty one.
        val ok = call("login", mapOf("userId" to "u1")) as Map<*, *>
        assertEquals(true, ok["status"])
        assertTrue((ok["uid"] as String).isNotEmpty())
        assertEquals(false, (call("login", mapOf("userId" to "")) as Map<*, *>)["status"])
    }

    @Test
    fun splash() {
        init()
        val before = content.childCount
        assertEquals(true, load("loadSplashAd", "s1"))
        assertEquals(listOf("onAdShow"), actions())
        tap("Ad s1", block = true)
        tap("Close")
        assertEquals(listOf("onAdClick", "onAdClose"), actions())
        assertEquals(before, content.childCount)
        // The close button is found first, then the splash container is emptied and the button is
        // clicked from another thread; the close must still be reported once, the container
        // removed and content left with no layout request pending.
        load("loadSplashAd", "s3")
        val close = find(content, "Close")!!
        (content.getChildAt(before) as ViewGroup).removeAllViews()
        idle(100)
        Thread { close.performClick() }.apply { start(); join() }
        idle(100)
        assertEquals(listOf("onAdShow", "onAdClose"), actions())
        assertEquals(before, content.childCount)
        assertFalse(content.isLayoutRequested)
        // An empty id reports a single onError with a code, adds no container and leaves an open
        // dialog attached.
        val dialog = Dialog(activity).apply { show() }
        load("loadSplashAd", "")
        idle(200)
        assertEquals("onError", events.single()["action"])
        assertNotNull(events.single()["code"])
        assertEquals(before, content.childCount)
        assertTrue(dialog.window!!.decorView.isAttachedToWindow)
        events.clear()
        // With content GONE the splash container is added but never laid out; idling 5.2 s passes
        // the plugin's timeout, which reports code -1 "timeout", removes the container and leaves
        // the dialog.
        content.visibility = View.GONE
        load("loadSplashAd", "s2")
        val adContainer = content.getChildAt(before)
        idle(5200)
        assertEquals(mapOf("type" to "splashAd", "viewId" to "v", "action" to "onError", "code" to -1, "message" to "timeout"), events.single())
        assertEquals(before, content.childCount)
        assertTrue(dialog.window!!.decorView.isAttachedToWindow)
        // A layout that arrives after the timeout must not start the ad or send another event.
        adContainer.layout(0, 0, 100, 100)
        content.viewTreeObserver.dispatchOnGlobalLayout()
        idle()
        assertEquals(1, events.size)
    }

    @Test
    fun reward() {
        init()
        // A reward ad loads and shows at once; tapping Close reports the rest in this order, with
        // isReward true on onReward.
        assertEquals(true, load("loadRewardAd", "r1"))
        assertTrue(find(content, "Ad r1") != null)
        tap("Close")
        assertEquals(true, events.single { it["action"] == "onReward" }["isReward"])
        assertEquals(listOf("onAdLoad", "onAdShow", "onVideoComplete", "onReward", "onAdClose"), actions())
        load("loadRewardAd", "")
        assertEquals("onError", events.single()["action"])
    }

    @Test
    fun fullScreenAndInterstitial() {
        init()
        // Full-screen video and interstitial share one flow: show, click on the ad body, close,
        // and an empty id gives one onError with a code.
        for ((method, type) in listOf("loadFullScreenVideoAd" to "fullScreenVideoAd", "loadInterstitialAd" to "interstitialAd")) {
            assertEquals(true, load(method, "a1"))
            assertTrue(find(content, "Ad a1") != null)
            tap("Ad a1", block = true)
            tap("Close")
            assertTrue(events.all { it["type"] == type })
            assertEquals(listOf("onAdShow", "onAdClick", "onAdClose"), actions())
            load(method, "")
            assertEquals("onError", events.single()["action"])
            assertNotNull(events.single()["code"])
            events.clear()
        }
    }

    @Test
    fun views() {
        val density = activity.resources.displayMetrics.density
        // Native views take their id under posId and banners under adId. Before initSdk a view
        // reports onError; after it, width and height are dp scaled by density, so 300 at a
        // density of 2 becomes 600 px.
        for ((type, key) in listOf("velderio_native_ad_view" to "posId", "velderio_banner_ad_view" to "adId")) {
            val args = mapOf(key to "n1", "width" to 300, "height" to 150)
            registry.getFactory(type).create(activity, 0, args)
            idle()
            assertEquals("onError", actions().single())
            init()
            val view = registry.getFactory(type).create(activity, 1, args).view as ViewGroup
            assertEquals((300 * density).toInt(), view.layoutParams.width)
            assertEquals((150 * density).toInt(), view.layoutParams.height)
            content.addView(view)
            idle()
            tap("Ad n1", block = true)
            assertEquals(listOf("onAdShow", "onAdClick"), actions())
            // A view with an empty id stays empty and sends nothing.
            val empty = registry.getFactory(type).create(activity, 2, mapOf(key to "")).view as ViewGroup
            idle()
            assertEquals(0, empty.childCount)
            assertTrue(events.isEmpty())
            content.removeView(view)
            // Resets the SDK so the next view type is again created before init.
            freshApp()
        }
    }

    @Test
    fun errors() {
        init()
        // Without an activity each full-screen load answers with error code NO_ACTIVITY and sends
        // no event; an unknown method is notImplemented.
        plugin.onDetachedFromActivity()
        for (m in listOf("loadSplashAd", "loadRewardAd", "loadFullScreenVideoAd", "loadInterstitialAd")) {
            assertEquals("NO_ACTIVITY", load(m, "a1"))
        }
        assertEquals("notImplemented", call("nope"))
        assertTrue(events.isEmpty())
    }
}
