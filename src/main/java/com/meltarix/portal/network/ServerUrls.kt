package com.meltarix.portal.network

import android.content.Context
import androidx.core.content.edit
import javax.inject.Inject
import javax.inject.Singleton

/** Base-URL settings of the servers the app talks to; by default they point at this machine. */
@Singleton
class ServerUrls @Inject constructor(context: Context) {

    private val prefs = context.getSharedPreferences("server_urls", Context.MODE_PRIVATE)

    /** Base URL of the mail REST API (ends with '/'). */
    var mailRestBaseUrl: String
        get() = prefs.getString(MAIL_REST, null) ?: "http://localhost:8080/mail/"
        set(value) = prefs.edit { putString(MAIL_REST, value) }

    /** URL the tracking batches are sent to. */
    var trackingBatchUrl: String
        get() = prefs.getString(TRACKING_BATCH, null) ?: "http://localhost:8080/tracking/batch"
        set(value) = prefs.edit { putString(TRACKING_BATCH, value) }

    /** URL of the in-app-purchase configuration (entry point to product). */
    var iapConfigUrl: String
        get() = prefs.getString(IAP_CONFIG, null) ?: "http://localhost:8080/iap/config.json"
        set(value) = prefs.edit { putString(IAP_CONFIG, value) }

    /** Base URL of the ad server that answers inbox-ad requests (ends with '/'). */
    var adServerBaseUrl: String
        get() = prefs.getString(AD_SERVER, null) ?: "http://localhost:8089/"
        set(value) = prefs.edit { putString(AD_SERVER, value) }

    /** Base URL of the permission play-out page, which the app loads once per start. */
    var permissionPlayOutBaseUrl: String
        get() = prefs.getString(PERMISSION_PLAY_OUT, null) ?: "http://localhost:8080/ppp/"
        set(value) = prefs.edit { putString(PERMISSION_PLAY_OUT, value) }

    private companion object {
        const val MAIL_REST = "mail_rest_base_url"
        const val TRACKING_BATCH = "tracking_batch_url"
        const val IAP_CONFIG = "iap_config_url"
        const val AD_SERVER = "ad_server_base_url"
        const val PERMISSION_PLAY_OUT = "permission_play_out_base_url"
    }
}
