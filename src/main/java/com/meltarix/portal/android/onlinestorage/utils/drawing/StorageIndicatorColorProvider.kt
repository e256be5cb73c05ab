package com.meltarix.portal.android.onlinestorage.utils.drawing

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.meltarix.portal.android.onlinestorage.module.R

object StorageIndicatorColorProvider {
    /** The storage bar's colour for the used percentage: normal below 75 %, warning below 90 %, else full. */
    @JvmStatic
    @ColorInt
    fun provideStorageUsageColor(context: Context, usedPercentage: Int): Int = ContextCompat.getColor(
        context,
        when {
            usedPercentage < 75 -> R.color.cloud_storage_normal
            usedPercentage < 90 -> R.color.cloud_storage_warning
            else -> R.color.cloud_storage_full
        }
    )
}
