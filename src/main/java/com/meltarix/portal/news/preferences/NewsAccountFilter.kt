package com.meltarix.portal.news.preferences

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences

/**
 * Picks the account the news tab speaks for: the account last selected in the host if it still
 * exists, else the first account, or null without accounts.
 */
class NewsAccountFilter(
    private val preferences: Preferences,
    private val newsPreferenceManager: NewsPreferenceManager = NewsPreferenceManager(),
) {

    fun getBestMatchingAccount(): Account? {
        val accounts = preferences.getAccounts()
        val selectedUuid = newsPreferenceManager.selectedAccountUuid
        return accounts.firstOrNull { it.uuid == selectedUuid } ?: accounts.firstOrNull()
    }
}
