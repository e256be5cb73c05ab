package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

import kotlin.math.roundToInt

/** A quota: its maximum and the amount used. */
class QuotaDefinition(private val max: Long, private val used: Long) {
    fun getMax(): Long = max

    fun getRemaining(): Long = (max - used).coerceAtLeast(0)

    /** Used share in percent, 0..100. */
    fun getRoundedPercentage(): Int = if (max <= 0) 0 else (used * 100.0 / max).roundToInt().coerceIn(0, 100)
}
