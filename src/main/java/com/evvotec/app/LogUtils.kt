/*
 * Wraps android.util.Log so that debug and info output depends on the isRelease flag, while
 * warning and error output is always written after regex masking. sanitizeMessage walks two
 * parallel arrays, applying pattern i and then replacement i in index order. With isRelease
 * declared as true, d and i print nothing, and every w and e message is masked.
 */
package com.evvotec.app

import android.util.Log

/**
 * 日志工具类，用于在不同构建类型下控制日志输出
 */
object LogUtils {
    // 是否是Release构建
    private val isRelease: Boolean = true

    // 敏感信息正则表达式列表
    private val sensitivePatterns = arrayOf(
        Regex("token[=:]\\s*[^\\s,;'\"]*", RegexOption.IGNORE_CASE),
        Regex("key[=:]\\s*[^\\s,;'\"]*", RegexOption.IGNORE_CASE),
        Regex("password[=:]\\s*[^\\s,;'\"]*", RegexOption.IGNORE_CASE),
        Regex("secret[=:]\\s*[^\\s,;'\"]*", RegexOption.IGNORE_CASE),
        Regex("https?:\\/\\/[^\\s]*(\\?|\\&)[^\\s'\"]*"), // URL中的参数
        Regex("user_id[=:]\\s*[^\\s,;'\"]*", RegexOption.IGNORE_CASE),
        Regex("phone[=:]\\s*[^\\s,;'\"]*", RegexOption.IGNORE_CASE)
    )

    // 替换敏感信息为安全文本的映射
    private val replacements = arrayOf(
        "token=[已隐藏]",
        "key=[已隐藏]",
        "password=[已隐藏]",
        "secret=[已隐藏]",
        "[URL参数已隐藏]",
        "user_id=[已隐藏]",
        "phone=[已隐藏]"
    )

    /**
     * 清理日志消息中的敏感信息
     * @param message 原始日志消息
     * @return 清理后的日志消息
     */
    private fun sanitizeMessage(message: String): String {
        var sanitized = message
        if (isRelease) {
            for (i in sensitivePatterns.indices) {
                sanitized = sensitivePatterns[i].replace(sanitized, replacements[i])
            }
        }
        return sanitized
    }

    /**
     * 在Debug构建中记录debug级别日志
     * @param tag 日志标签
     * @param message 日志消息
     */
    fun d(tag: String, message: String) {
        if (!isRelease) {
            Log.d(tag, message)
        }
    }

    /**
     * 在Debug构建中记录info级别日志
     * @param tag 日志标签
     * @param message 日志消息
     */
    fun i(tag: String, message: String) {
        if (!isRelease) {
            Log.i(tag, message)
        }
    }

    /**
     * 在所有构建中记录warning级别日志，但会清理敏感信息
     * @param tag 日志标签
     * @param message 日志消息
     */
    fun w(tag: String, message: String) {
        Log.w(tag, sanitizeMessage(message))
    }

    /**
     * 在所有构建中记录error级别日志，但会清理敏感信息
     * @param tag 日志标签
     * @param message 日志消息
     */
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        // Only the message text is masked. A throwable passed in is logged with its own message
        // and stack trace unchanged.
        val sanitizedMsg = sanitizeMessage(message)
        if (throwable != null) {
            Log.e(tag, sanitizedMsg, throwable)
        } else {
            Log.e(tag, sanitizedMsg)
        }
    }
}
