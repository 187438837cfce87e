/*
 * Checks that StringUtil's dp and px conversions round to nearest at density 2.75: 10 dp is 27.5
 * px and gives 28, and 28 px is about 10.18 dp and gives 10, while zero stays zero both ways.
 */
package com.jq.gm.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StringUtilTest {
    @Test
    fun convertsWithRounding() {
        val context = RuntimeEnvironment.getApplication()
        context.resources.displayMetrics.density = 2.75f
        assertEquals(28, StringUtil.dip2px(context, 10))
        assertEquals(10, StringUtil.px2dip(context, 28))
        assertEquals(0, StringUtil.dip2px(context, 0))
        assertEquals(0, StringUtil.px2dip(context, 0))
    }
}
