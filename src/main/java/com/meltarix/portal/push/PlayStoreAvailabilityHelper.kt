package com.meltarix.portal.push

import android.content.Context
import android.content.pm.PackageManager
import javax.inject.Inject

/**
 * Whether Google Play (its store app) is installed on the device.
 */
class PlayStoreAvailabilityHelper @Inject constructor(private val context: Context) {
    fun isGooglePlayServiceAvailable(): Boolean = try {
        context.packageManager.getPackageInfo(PLAY_STORE_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        const val PLAY_STORE_PACKAGE = "com.android.vending"
    }
}
