/*
 * Tests GmAdPlugin's banner and native platform views at xhdpi, density 2, with a messenger that
 * keeps each message sent to Dart as channel, method and arguments. Each view is added to the
 * content view and laid out, then its px size and its reported events are checked. A banner close
 * also sends onAdClose on a channel named after the posId, and an empty posId gives one onError
 * event and an empty view.
 */
package com.jq.gm

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.platform.PlatformViewRegistryImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class GmAdPluginTest {
    /**
     * Built when the test class is made, so the init block can bind the plugin to it.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
    private val calls = mutableListOf<Triple<String, String, Any?>>()
    private val registry = PlatformViewRegistryImpl()

    init {
        val messenger = DartMessenger { channel, call -> calls += Triple(channel, call.method, call.arguments) }
        GmAdPlugin().apply {
            onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity, messenger, registry))
            onAttachedToActivity { activity }
        }
    }

    /**
     * The view is attached to content and the looper idled so it is laid out before sizes are
     * read.
     */
    private fun show(type: String, args: Map<String, Any>): ViewGroup {
        val view = registry.getFactory(type).create(activity, 0, args).view as ViewGroup
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    /**
     * Returns the arguments of the i-th recorded message as a map.
     */
    private fun event(i: Int) = calls[i].third as Map<*, *>

    @Test
    fun bannerShowsAtPxSizeReportsAndCloses() {
        val view = show("com.gromore/banner", mapOf("posId" to "b1", "width" to 160, "height" to 50))
        val ad = view.getChildAt(0) as ViewGroup
        // 160 dp at density 2 gives 320 px, and 50 dp gives 100 px.
        assertEquals(320, ad.width)
        assertEquals(100, ad.height)
        // The viewId is read back from the event itself, so any id the plugin picks is accepted.
        assertEquals(Triple("ad", "onAdCallBack", mapOf("type" to "bannerAd", "viewId" to event(0)["viewId"], "posId" to "b1", "action" to "onAdShow")), calls[0])
        // A click on the ad, then on its one Button child, which closes it.
        ad.performClick()
        (0 until ad.childCount).map { ad.getChildAt(it) }.filterIsInstance<Button>().single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, view.childCount)
        assertEquals(listOf("onAdShow", "onAdClick", "onAdClose"), calls.take(3).map { (it.third as Map<*, *>)["action"] })
        // The fourth message goes to "com.gromore/banner_b1" with no arguments.
        assertEquals(Triple("com.gromore/banner_b1", "onAdClose", null), calls[3])
        assertEquals(4, calls.size)
    }

    @Test
    fun nativeShowsAdAndEmptyPosIdGivesErrorAndEmptyView() {
        val native = show("com.gromore/native", mapOf("posId" to "n1", "width" to 150, "height" to 100))
        // 150 dp at density 2 gives 300 px.
        assertEquals(300, native.getChildAt(0).width)
        assertEquals(listOf("nativeAd", "n1", "onAdShow"), listOf(event(0)["type"], event(0)["posId"], event(0)["action"]))
        for (type in listOf("com.gromore/banner", "com.gromore/native")) {
            calls.clear()
            val view = show(type, mapOf("posId" to "", "width" to 160, "height" to 50))
            assertEquals(0, view.childCount)
            assertEquals(1, calls.size)
            assertEquals(listOf("ad", "onError"), listOf(calls[0].first, event(0)["action"]))
            // Code 40001 and message "ad id is empty" are expected for both view types.
            assertEquals(40001, event(0)["code"])
            assertEquals("ad id is empty", event(0)["message"])
        }
    }
}
