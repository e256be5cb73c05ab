package com.meltarix.portal.android.onlinestorage.module.cloudcore.file

import java.util.Locale

object FileSizeFormatter {
    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

    /**
     * Formats a byte count in the largest fitting unit (base 1024), e.g. "1.5 GB", or "2 GB" when
     * [withoutDecimals] is set.
     */
    @JvmStatic
    @JvmOverloads
    fun formatSize(bytes: Long, withoutDecimals: Boolean = false): String {
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < UNITS.size - 1) {
            value /= 1024
            unit++
        }
        val pattern = if (withoutDecimals || unit == 0) "%.0f %s" else "%.1f %s"
        return String.format(Locale.getDefault(), pattern, value, UNITS[unit])
    }
}
