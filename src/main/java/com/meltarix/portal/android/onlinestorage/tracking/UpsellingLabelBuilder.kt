package com.meltarix.portal.android.onlinestorage.tracking

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import javax.inject.Inject

/** The tracking label of an upselling step: the campaign and whether the account may be offered upgrades. */
class UpsellingLabelBuilder @Inject constructor(private val onlineStorageAccountManager: OnlineStorageAccountManager) {
    fun build(campaign: String): String {
        val upsellEnabled = onlineStorageAccountManager.getSelectedAccount()?.moduleAccountCapabilities?.upsellEnabled() ?: false
        return "campaign=$campaign&upsell=$upsellEnabled"
    }
}
