package com.meltarix.portal.ui.maillist.oneinbox

import android.content.res.Resources

/** Counts above 99 are shown as "99+". */
fun Int.toNewMailsCountString(): String = if (this > 99) "99+" else toString()

/** Converts dp to pixels. */
fun Int.getPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
