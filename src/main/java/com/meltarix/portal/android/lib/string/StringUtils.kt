/*
 * Reports whether a nullable string is null or empty, and compares two nullable strings for
 * equality.
 */
package com.meltarix.portal.android.lib.string

object StringUtils {
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun areEqual(first: String?, second: String?): Boolean = first == second
}
