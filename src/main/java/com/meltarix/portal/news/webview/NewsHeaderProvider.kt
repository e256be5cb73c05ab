/*
 * Assembles the extra request headers for the news web view. Three headers are always present: the
 * app version, device info and install id. A push URN and a client id are added only when a
 * non-empty push token or a matching account exists. The secondary constructor creates its own
 * preference helpers and needs only the account filter.
 */
package com.meltarix.portal.news.webview

import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.news.DeviceInfoCreator
import com.meltarix.portal.news.preferences.NewsAccountFilter
import com.meltarix.portal.news.preferences.NewsPreferenceManager
import com.meltarix.portal.push.FirebasePushPreferences

class NewsHeaderProvider(
    private val preferenceManager: NewsPreferenceManager,
    private val firebasePushPreferences: FirebasePushPreferences,
    private val newsAccountFilter: NewsAccountFilter
) {

    constructor(newsAccountFilter: NewsAccountFilter)
            : this(NewsPreferenceManager(), FirebasePushPreferences(), newsAccountFilter)

    fun provideAdditionHeaders(deviceInfoCreator: DeviceInfoCreator): Map<String, String> {
        // A mutable map is used so that apply can add the optional entries. The client header
        // reads "AndroidMailer/" followed by this package's versionName.
        return mutableMapOf(
            Pair(HEADER_X_UI_NEWSCLIENT, ComponentProvider.getApplicationComponent().getContext()
                .let { "AndroidMailer/" + it.packageManager.getPackageInfo(it.packageName, 0).versionName }),
            Pair(HEADER_X_UI_DEVICE_INFO, deviceInfoCreator.getDeviceInfosForNewsTab()),
            Pair(HEADER_X_UI_APPINSTALLID, preferenceManager.applicationId)
        ).apply {
            // An empty token counts as missing, so no "urn:fcm:" header goes out without an id.
            val pushToken = firebasePushPreferences.pushToken.takeIf { it.isNotEmpty() }
            pushToken?.let {
                put(HEADER_X_UI_PUSH_URN, "urn:fcm:$it")
            }

            // The header carries the uuid of the best-matching account, and it is left out when no
            // account matches.
            newsAccountFilter.getBestMatchingAccount()?.let { account ->
                put(HEADER_X_UI_CLIENTID, account.uuid)
            }
        }
    }

    companion object {
        private const val HEADER_X_UI_NEWSCLIENT = "X-UI-NEWSCLIENT"
        private const val HEADER_X_UI_DEVICE_INFO = "X-UI-DEV"
        private const val HEADER_X_UI_APPINSTALLID = "X-UI-APPINSTALLID"
        private const val HEADER_X_UI_PUSH_URN = "X-UI-PUSH-URN"
        private const val HEADER_X_UI_CLIENTID = "X-UI-CLIENTID"
    }
}
