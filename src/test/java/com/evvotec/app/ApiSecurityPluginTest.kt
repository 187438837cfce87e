/*
 * Calls ApiSecurityPlugin's channel in Robolectric tests through a recording messenger and reads
 * each answer. The tests set ANDROID_ID, install the app package with chosen signatures through
 * the shadow package manager, and compare the answers with that id, with the lowercase hex SHA-256
 * of the first signature, and with one config URL. One test loads a second copy of
 * ApiSecurityNative in its own class loader to check the answers given when its native methods
 * cannot be reached.
 */
package com.evvotec.app

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.provider.Settings
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistryImpl
import java.io.File
import java.net.URLClassLoader
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class ApiSecurityPluginTest {
    private val channel = "com.evvotec.app/api_security"
    /**
     * The config URL that every config method is expected to return in these tests.
     */
    private val backup = "https://backup-env.config-host.example/version.json"
    /**
     * Holds "channel method" for each message the plugin sends to Dart; the first test expects
     * none.
     */
    private val dart = mutableListOf<String>()
    private lateinit var activity: Activity
    private lateinit var messenger: DartMessenger

    @Before
    fun attach() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        messenger = DartMessenger { ch, call -> dart.add("$ch ${call.method}") }
        ApiSecurityPlugin().onAttachedToEngine(
            FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger, PlatformViewRegistryImpl()))
    }

    /**
     * "no answer" stays if the handler never replies, and an error gives "error <code>".
     */
    private fun call(method: String): Any? {
        var answer: Any? = "no answer"
        messenger.callFromDart(channel, method, null, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(code: String?, message: String?, details: Any?) { answer = "error $code" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    private fun install(vararg certs: ByteArray) {
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = activity.packageName
            // With no certificates the signatures are null, not an empty array.
            signatures = if (certs.isEmpty()) null else certs.map { Signature(it) }.toTypedArray()
        })
    }

    @Test
    fun answersEveryMethodThroughTheChannel() {
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val cert = byteArrayOf(0x30, 0x82.toByte(), 0x01, 0x0a, 0x7f, 0x00)
        install(cert, byteArrayOf(1, 2, 3))
        // Only the first certificate is hashed, so the second signature installed must not affect
        // getSignatureHash.
        val hex = MessageDigest.getInstance("SHA-256").digest(cert).joinToString("") { "%02x".format(it) }

        assertEquals("a1b2c3d4e5f60718", call("getDeviceId"))
        assertEquals(hex, call("getSignatureHash"))
        assertEquals(backup, call("getConfigUrl"))
        assertEquals(listOf(backup), call("getConfigUrls"))
        // getRootStatus is expected to be unhandled on this channel.
        assertEquals("notImplemented", call("getRootStatus"))
        assertTrue(dart.isEmpty())
    }

    @Test
    fun givesEmptyStringsWhenThereIsNoIdOrSignature() {
        // A null ANDROID_ID and a package without signatures each give an empty string, not an
        // error.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, null)
        install()
        assertEquals("", call("getDeviceId"))
        assertEquals("", call("getSignatureHash"))
    }

    @Test
    fun aTestKeysBuildIsNotSecure() {
        // The build tag "test-keys" alone makes isDeviceSecure answer false.
        ShadowBuild.setTags("test-keys")
        assertEquals(false, call("isDeviceSecure"))
    }

    @Test
    fun fallsBackWhenTheNativeLibraryIsNotThere() {
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        install(byteArrayOf(1, 2, 3))
        // This call puts the channel's copy of the class to use before the copy below is made.
        call("getDeviceId")
        // A second copy of the class, in a class loader of its own, cannot load the library that
        // the first copy holds, and finds none of its native methods.
        val name = ApiSecurityNative::class.java.name
        // Classes whose names start with that name, the Companion included, are defined from
        // target/classes by this loader; every other class comes from the parent, so Context stays
        // the same type.
        val loader = object : URLClassLoader(arrayOf(File("target/classes").toURI().toURL()), javaClass.classLoader) {
            override fun loadClass(n: String, resolve: Boolean): Class<*> =
                if (n.startsWith(name)) findLoadedClass(n) ?: findClass(n) else super.loadClass(n, resolve)
        }
        // The Companion instance is fetched by reflection, and each of its methods takes a
        // Context.
        val native = loader.loadClass(name).getField("Companion").get(null)
        fun ask(method: String) = native.javaClass.getMethod(method, Context::class.java).invoke(native, activity)
        assertEquals("a1b2c3d4e5f60718", ask("getDeviceId"))
        // Without its native methods the copy gives an empty hash though a signature is installed,
        // while the other answers match the channel's.
        assertEquals("", ask("getSignatureHash"))
        assertEquals(backup, ask("getConfigUrl"))
        assertEquals(listOf(backup), ask("getConfigUrls"))
    }
}
