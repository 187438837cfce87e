/*
 * Exposes ApiSecurityNative to Flutter over the MethodChannel named com.evvotec.app/api_security.
 * onAttachedToEngine creates the channel, registers this handler and keeps the application
 * context. onMethodCall then maps each method name to one static call and sends its value back,
 * and onDetachedFromEngine unregisters the handler. Both lateinit fields are set only on attach,
 * so reading them earlier throws.
 */
package com.evvotec.app

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * API安全插件
 * 用于在Flutter和原生代码之间转发调用
 */
class ApiSecurityPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    /**
     * Holds the application context, not an Activity, taken from the engine binding.
     */
    private lateinit var context: Context
    
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.evvotec.app/api_security")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
        LogUtils.d("ApiSecurityPlugin", "API安全插件已初始化")
    }
    
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getDeviceId" -> {
                // getDeviceId absorbs native failures by falling back to ANDROID_ID. Only an
                // exception from that fallback, or one raised here, reaches this catch.
                try {
                    val deviceId = ApiSecurityNative.getDeviceId(context)
                    result.success(deviceId)
                } catch (e: Exception) {
                    LogUtils.e("ApiSecurityPlugin", "获取设备ID失败: ${e.message}")
                    result.error("DEVICE_ID_ERROR", "获取设备ID失败: ${e.message}", null)
                }
            }
            "getConfigUrl" -> {
                try {
                    val configUrl = ApiSecurityNative.getConfigUrl(context)
                    result.success(configUrl)
                } catch (e: Exception) {
                    LogUtils.e("ApiSecurityPlugin", "获取配置URL失败: ${e.message}")
                    result.error("CONFIG_URL_ERROR", "获取配置URL失败: ${e.message}", null)
                }
            }
            "getConfigUrls" -> {
                try {
                    val configUrls = ApiSecurityNative.getConfigUrls(context)
                    // The List<String> is sent as it is, and the standard message codec delivers
                    // it to Dart as a list.
                    result.success(configUrls)
                } catch (e: Exception) {
                    LogUtils.e("ApiSecurityPlugin", "获取配置URL列表失败: ${e.message}")
                    result.error("CONFIG_URLS_ERROR", "获取配置URL列表失败: ${e.message}", null)
                }
            }
            "getSignatureHash" -> {
                try {
                    val signatureHash = ApiSecurityNative.getSignatureHash(context)
                    result.success(signatureHash)
                } catch (e: Exception) {
                    LogUtils.e("ApiSecurityPlugin", "获取应用签名哈希失败: ${e.message}")
                    result.error("SIGNATURE_HASH_ERROR", "获取应用签名哈希失败: ${e.message}", null)
                }
            }
            "isDeviceSecure" -> {
                // There is no try block here because the root checks swallow their own errors. The
                // value is true when no sign of root was found.
                result.success(ApiSecurityNative.isDeviceSecure(context))
            }
            else -> {
                // Unknown method names get the standard not-implemented reply rather than an
                // error.
                result.notImplemented()
            }
        }
    }
    
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only unregisters the handler; the stored context stays in place.
        channel.setMethodCallHandler(null)
    }
}
