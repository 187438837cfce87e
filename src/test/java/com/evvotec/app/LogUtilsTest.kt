/*
 * Checks that LogUtils drops debug and info lines, masks the value after each secret-like key in
 * warnings, hides a URL with a query in errors, and passes the throwable on.
 */
package com.evvotec.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogUtilsTest {
    @Test
    fun hidesSecretsAndKeepsDebugSilent() {
        LogUtils.d("T", "debug")
        LogUtils.i("T", "info")
        val error = RuntimeException("boom")
        // Both "=" and ": " forms are masked, and both come out written with "=".
        LogUtils.w("T", "token=abc api_key: xyz password=p1, secret=s user_id=42 phone=138")
        LogUtils.e("T", "see https://x.com/a?b=1&c=2 now", error)
        val logs = ShadowLog.getLogsForTag("T")
        // Only the warning and the error reach the log.
        assertEquals(2, logs.size)
        assertEquals(
            "token=[已隐藏] api_key=[已隐藏] password=[已隐藏], secret=[已隐藏] user_id=[已隐藏] phone=[已隐藏]",
            logs[0].msg
        )
        assertEquals("see [URL参数已隐藏] now", logs[1].msg)
        assertTrue(logs[1].throwable === error)
    }
}
