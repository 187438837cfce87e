/*
 * Loads the api-security native library once, on first use of the companion, and wraps its four
 * JNI entry points in Kotlin methods that catch every Throwable and return local fallbacks. Config
 * URLs come from native code, except when a debugger is attached to a non-debuggable app: then
 * locally built debug and backup URLs are returned instead. getConfigUrls falls back to
 * getConfigUrl plus the backup URL when the native JSON gives no usable entries. The device ID
 * falls back to ANDROID_ID, and the signature hash falls back to an empty string. isDeviceSecure
 * runs only Kotlin-side root checks, and all state lives in the companion.
 */
package com.evvotec.app

import android.content.Context
import android.os.Build
import android.os.Debug
import android.provider.Settings
import java.io.File
import java.security.MessageDigest
import org.json.JSONArray

/**
 * API安全原生类
 * 用于获取配置URL和设备ID
 */
class ApiSecurityNative {
    companion object {
        /**
         * Runs once, on first access to the companion. A load failure is only logged, so each
         * external method below then throws an UnsatisfiedLinkError when called, and the Kotlin
         * wrappers catch it.
         */
        init {
            try {
                LogUtils.d("ApiSecurityNative", "开始加载原生库api-security...")
                System.loadLibrary("api-security")
                LogUtils.d("ApiSecurityNative", "原生库加载成功")
            } catch (e: Throwable) {
                LogUtils.e("ApiSecurityNative", "原生库加载失败: ${e.message}")
                LogUtils.e("ApiSecurityNative", "详细错误: ${e.stackTraceToString()}")
            }
        }

        /**
         * 从原生层获取版本检查URL
         */
        @JvmStatic
        external fun getConfigUrlNative(context: Context): String

        /**
         * 获取多个备用版本检查URL
         * @param context 应用上下文
         * @return 版本检查URL列表（JSON数组字符串）
         */
        @JvmStatic
        external fun getConfigUrlsNative(context: Context): String

        /**
         * 获取设备唯一标识符
         */
        @JvmStatic
        external fun getDeviceIdNative(context: Context): String

        /**
         * 获取应用签名哈希
         */
        @JvmStatic
        external fun getSignatureHashNative(context: Context): String

        /**
         * 获取版本检查URL
         */
        fun getConfigUrl(context: Context): String {
            try {
                // 检查是否在调试模式
                if (isDebuggerConnected() && !isDebugBuild(context)) {
                    // Reached only when a debugger is attached and FLAG_DEBUGGABLE is clear, so
                    // the native call is skipped entirely.
                    return getDebugConfigUrl()
                }

                // 从原生代码获取URL
                return getConfigUrlNative(context)
            } catch (e: Throwable) {
                LogUtils.e("ApiSecurity", "获取配置URL失败: ${e.message}")
                LogUtils.e("ApiSecurity", "堆栈: ${e.stackTraceToString()}")
                // Any exception or link error thrown by the native call ends here, so callers
                // always get a URL string back and never see it.
                return getBackupConfigUrl()
            }
        }

        /**
         * 获取多个备用版本检查URL
         * @param context 应用上下文
         * @return 版本检查URL列表
         */
        fun getConfigUrls(context: Context): List<String> {
            return try {
                // 检查是否在调试模式，只有在release版本中才阻止调试器
                if (isDebuggerConnected() && !isDebugBuild(context)) {
                    // This return leaves the function directly with two URLs, debug first, without
                    // touching native code.
                    return listOf(getDebugConfigUrl(), getBackupConfigUrl())
                }

                // 从原生代码获取多个URL
                val urlsJson = getConfigUrlsNative(context)

                // The order of the native array is kept and empty strings are dropped, so
                // ["a","","b"] gives [a, b].
                val urls = mutableListOf<String>()

                // 解析JSON数组，解析失败时忽略
                if (urlsJson.isNotEmpty()) {
                    // A parse error stops the loop at that element. URLs already added are kept,
                    // and the fallback below runs only if none were added.
                    try {
                        val jsonArray = JSONArray(urlsJson)
                        for (i in 0 until jsonArray.length()) {
                            val url = jsonArray.getString(i)
                            if (url.isNotEmpty()) {
                                urls.add(url)
                            }
                        }
                    } catch (e: Exception) {
                        // 忽略
                    }
                }

                // 如果没有成功解析，使用默认URL
                if (urls.isEmpty()) {
                    // getConfigUrl repeats the debugger check and catches its own failures, so
                    // this returns either the native single URL or the backup URL.
                    val primaryUrl = getConfigUrl(context)
                    if (primaryUrl.isNotEmpty()) {
                        urls.add(primaryUrl)
                    }
                    urls.add(getBackupConfigUrl())
                }

                // Every path that does not throw reaches here with at least one element, because
                // the fallback always appends the backup URL.
                urls
            } catch (e: Throwable) {
                // 安全地检查是否是调试版本
                val isDebug = try {
                    (context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
                } catch (ex: Exception) {
                    // Reading applicationInfo is guarded on its own so that a failure here cannot
                    // escape the catch block.
                    false
                }

                // 只在调试版本中输出错误日志
                if (isDebug) {
                    LogUtils.e("ApiSecurity", "获取配置URL列表失败: ${e.message}")
                    LogUtils.e("ApiSecurity", "堆栈: ${e.stackTraceToString()}")
                }
                // 直接返回列表，不依赖原生方法
                listOf(getBackupConfigUrl())
            }
        }

        /**
         * 获取调试配置URL
         */
        private fun getDebugConfigUrl(): String {
            return buildSecureUrl("debug")
        }

        /**
         * 获取备用配置URL
         */
        private fun getBackupConfigUrl(): String {
            return buildSecureUrl("backup")
        }

        /**
         * 构造配置URL
         * 通过组合字符串来构造URL
         */
        private fun buildSecureUrl(type: String): String {
            val protocol = "https://"
            val domain = when (type) {
                "debug" -> "debug-env.${getMainDomain()}"
                "backup" -> "backup-env.${getMainDomain()}"
                else -> getMainDomain()
            }
            val endpoint = "/version.json"

            return "$protocol$domain$endpoint"
        }

        /**
         * 获取主域名
         */
        private fun getMainDomain(): String {
            return "config-host.example"
        }

        /**
         * 检查是否是调试构建
         * @param context 应用上下文
         * @return 是否是调试版本
         */
        private fun isDebugBuild(context: Context): Boolean {
            // Reads FLAG_DEBUGGABLE from the installed app's info, so it reflects the manifest's
            // debuggable setting at run time.
            val flags = context.applicationInfo.flags
            return (flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
        }

        /**
         * 检查调试器是否已连接
         * @return 是否已连接调试器
         */
        private fun isDebuggerConnected(): Boolean {
            return Debug.isDebuggerConnected()
        }

        /**
         * 检查设备是否已Root
         * @return 是否已Root
         */
        private fun isDeviceRooted(): Boolean {
            // Runs three checks in order and returns true at the first hit: test-keys in the build
            // tags, a Superuser.apk file, then any output from running which su. Every error is
            // swallowed and counts as not rooted.
            val buildTags = Build.TAGS
            if (buildTags != null && buildTags.contains("test-keys")) {
                return true
            }

            // 检查Superuser.apk是否存在
            try {
                if (File("/system/app/Superuser.apk").exists()) {
                    return true
                }
            } catch (e: Exception) {
                // 忽略
            }

            try {
                // Output is read to the end of the stream. A missing su gives empty output, and a
                // failure to start the command is ignored.
                val process = Runtime.getRuntime().exec(arrayOf("which", "su"))
                val output = process.inputStream.bufferedReader().use { it.readText() }
                if (output.isNotEmpty()) {
                    return true
                }
            } catch (e: Exception) {
                // 忽略
            }

            return false
        }

        /**
         * 获取设备唯一标识符
         * 使用原生方法获取
         */
        fun getDeviceId(context: Context): String {
            // Whatever the native call returns is passed through unchanged, including an empty
            // string. The fallback runs only when an exception or link error is thrown.
            return try {
                // 直接调用原生方法
                getDeviceIdNative(context)
            } catch (e: Throwable) {
                // 如果原生方法失败，生成一个备用ID
                generateFallbackDeviceId(context)
            }
        }

        /**
         * 生成备用设备ID
         * 当原生方法不可用时使用
         */
        private fun generateFallbackDeviceId(context: Context): String {
            // ANDROID_ID is returned raw. When it is null or empty the result is an empty string,
            // so callers must cope with an empty ID.
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (androidId != null && androidId.isNotEmpty()) {
                return androidId
            }
            return ""
        }

        /**
         * 对字符串进行哈希处理
         * 同时隐藏原始数据
         */
        private fun hashString(input: String): String {
            // Each byte is formatted as two lowercase hex digits, and the first 32 characters (16
            // of the 32 digest bytes) are kept. On failure it returns fallback_ plus the String
            // hash code with the minus sign removed, so -123 gives fallback_123.
            return try {
                val digest = MessageDigest.getInstance("SHA-256")
                val hashBytes = digest.digest(input.toByteArray(Charsets.UTF_8))
                hashBytes.joinToString("") { "%02x".format(it) }.substring(0, 32)
            } catch (e: Exception) {
                // 如果哈希失败，返回原始字符串的哈希值
                "fallback_" + input.hashCode().toString().replace("-", "")
            }
        }

        /**
         * 获取应用签名哈希
         * 用于验证应用完整性
         */
        fun getSignatureHash(context: Context): String {
            // The empty string is the failure value, so after logging, callers cannot tell it
            // apart from an empty native result.
            return try {
                // 直接调用原生方法
                getSignatureHashNative(context)
            } catch (e: Throwable) {
                LogUtils.e("ApiSecurityNative", "获取签名哈希失败: ${e.message}")
                LogUtils.e("ApiSecurityNative", "详细错误: ${e.stackTraceToString()}")
                ""
            }
        }

        /**
         * 检查设备安全状态
         * 设备已Root时返回false
         */
        fun isDeviceSecure(context: Context): Boolean {
            // The context is not used. The result is the negation of the root checks, which may
            // start a process.
            return !isDeviceRooted()
        }
    }
}
