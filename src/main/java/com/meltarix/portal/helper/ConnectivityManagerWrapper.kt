package com.meltarix.portal.helper

import android.content.Context
import android.net.ConnectivityManager
import javax.inject.Inject

/** Reads the device's network state from the ConnectivityManager. */
class ConnectivityManagerWrapper @Inject constructor(context: Context) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** ConnectivityManager.TYPE_* of the connected active network, or null when offline. */
    @Suppress("DEPRECATION")
    fun getActiveNetworkType(): Int? = connectivityManager.activeNetworkInfo?.takeIf { it.isConnected }?.type
}
