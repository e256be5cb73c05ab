package com.meltarix.portal.news

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountEvents
import com.meltarix.portal.news.preferences.NewsPreferenceManager
import javax.inject.Inject

/** Keeps the news tab's selected account in step with the host's account events. */
class AccountEventHandler @Inject constructor() : AccountEvents {

    private val newsPreferenceManager = NewsPreferenceManager()

    override fun onAccountDeleted(hostAccount: HostAccount) {
        if (newsPreferenceManager.selectedAccountUuid == hostAccount.uuid) {
            newsPreferenceManager.selectedAccountUuid = null
        }
    }

    override fun onAccountAdded(hostAccount: HostAccount) {
        if (newsPreferenceManager.selectedAccountUuid == null) {
            newsPreferenceManager.selectedAccountUuid = hostAccount.uuid
        }
    }

    override fun onTokenRefreshed(hostAccount: HostAccount) {
        // The news requests carry no account token, only the account's uuid.
        onAccountAdded(hostAccount)
    }

    override fun onAccountSelected(hostAccount: HostAccount?) {
        newsPreferenceManager.selectedAccountUuid = hostAccount?.uuid
    }
}
