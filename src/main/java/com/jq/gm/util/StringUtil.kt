/*
 * Converts between dp and pixels using the screen density, rounding to the nearest whole number.
 */
package com.jq.gm.util

import android.content.Context

object StringUtil {
    fun dip2px(context: Context, dpValue: Int): Int {
        if (dpValue == 0) return 0
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    fun px2dip(context: Context, pxValue: Int): Int {
        if (pxValue == 0) return 0
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds: 15 px at density 2 gives 8.
        return (pxValue / scale + 0.5f).toInt()
    }
}
