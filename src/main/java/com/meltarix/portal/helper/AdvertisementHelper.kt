/*
 * Builds ad targeting values per account. The provider creates a helper bound to an account UUID
 * and the app context. The helper then adds the device language and the app version to the
 * caller's section, placement and type.
 */
package com.meltarix.portal.helper

import android.content.Context
import com.meltarix.portal.android.emigdomains.BuildConfig
import javax.inject.Inject

data class AdTargeting(
    val section: String,
    val placement: String,
    val type: String,
    val language: String,
    val appVersion: String,
)

/**
 * Ad targeting of one account.
 */
class AdvertisementHelper(val accountUuid: String, private val context: Context) {
    fun getAdTargeting(section: String, placement: String, type: String) = AdTargeting(
        section,
        placement,
        type,
        context.resources.configuration.locales[0].language,
        BuildConfig.MAIL_VERSION_NAME,
    )
}

class AdvertisementHelperProvider @Inject constructor(private val context: Context) {
    /**
     * Creates a new helper on every call; despite its name, the parameter is passed on as the
     * account UUID.
     */
    fun provideAdvertisementHelper(accountId: String) = AdvertisementHelper(accountId, context)
}
