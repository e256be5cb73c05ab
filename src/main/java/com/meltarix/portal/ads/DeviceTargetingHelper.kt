package com.meltarix.portal.ads

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import com.meltarix.portal.helper.ConnectivityManagerWrapper

/** Device facts sent for targeting: network kind and screen orientation. */
class DeviceTargetingHelper(
    private val context: Context,
    private val connectivityManagerWrapper: ConnectivityManagerWrapper,
) {

    @Suppress("DEPRECATION")
    fun getActiveNetworkName(): String = when (connectivityManagerWrapper.getActiveNetworkType()) {
        null -> "offline"
        ConnectivityManager.TYPE_WIFI -> "wifi"
        ConnectivityManager.TYPE_MOBILE -> "mobile"
        ConnectivityManager.TYPE_ETHERNET -> "ethernet"
        else -> "other"
    }

    fun getOrientation(): String =
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
}
