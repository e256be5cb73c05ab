/*
 * Converts dp to whole pixels by the screen density, rounding to the nearest pixel.
 */
package com.meltarix.portal.android.lib.util

import android.content.Context
import kotlin.math.roundToInt

object DeviceUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
