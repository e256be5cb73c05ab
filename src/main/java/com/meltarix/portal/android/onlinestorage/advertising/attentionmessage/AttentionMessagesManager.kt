/*
 * Decides whether the cloud tab shows a storage-full badge for a host account. It reads only the
 * stored quota and never refreshes it from the server. Shown message ids are remembered in
 * preferences as a string set. Once onAttentionIndicatorDisplayed records an account's id,
 * getAttentionMessage returns null for that account from then on.
 */
package com.meltarix.portal.android.onlinestorage.advertising.attentionmessage

import android.content.SharedPreferences
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The cloud tab's badge: shown when the account's storage is [FULL_PERCENTAGE] % full or more,
 * until it was displayed once for that account.
 */
class AttentionMessagesManager @Inject constructor(
    private val prefs: SharedPreferences,
    private val onlineStorageAccountManager: OnlineStorageAccountManager
) {
    fun getAttentionMessage(hostAccount: HostAccount): AttentionMessage? {
        // There is no message for accounts without a cloud account or without a stored quota.
        val quota = onlineStorageAccountManager.getAccount(AccountId(hostAccount.uuid))
            ?.userAccountInfoManager?.getQuotaDefinition(Contract.QUOTA_TYPES.CONTENT_SIZE, false) ?: return null
        // For example, a rounded percentage of 89 gives no badge, while 90 or more gives one.
        if (quota.getRoundedPercentage() < FULL_PERCENTAGE) return null
        // The id is the uuid's hash code, so the same account always gets the same id. That id is
        // also what the displayed set stores.
        val id = hostAccount.uuid.hashCode()
        if (displayed().contains(id.toString())) return null
        return AttentionMessage(
            AttentionMessage.Priority.LOW,
            AttentionMessage.Type.CLOUD_TAB,
            id,
            System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)
        )
    }

    fun onAttentionIndicatorDisplayed(attentionMessageId: Int) {
        // Set plus element builds a new set rather than changing the one getStringSet returned,
        // and apply saves it asynchronously.
        prefs.edit().putStringSet(KEY_DISPLAYED, displayed() + attentionMessageId.toString()).apply()
    }

    /**
     * Never null, because the default is an empty set.
     */
    private fun displayed(): Set<String> = prefs.getStringSet(KEY_DISPLAYED, emptySet())!!

    companion object {
        const val FULL_PERCENTAGE = 90
        private const val KEY_DISPLAYED = "attentionMessage.displayed"
    }
}
