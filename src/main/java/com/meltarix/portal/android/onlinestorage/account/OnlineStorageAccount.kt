package com.meltarix.portal.android.onlinestorage.account

import android.content.SharedPreferences
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.QuotaDefinition
import com.meltarix.portal.android.onlinestorage.network.CloudApi

/**
 * A cloud account. What the server told about it is kept in the module's preferences under keys
 * starting with the account's id.
 */
class OnlineStorageAccount(val accountId: AccountId, private val prefs: SharedPreferences, cloudApi: CloudApi) {
    private val prefix = "${accountId.id}."

    /** The user id the app store gets with purchases of this account; null until it was made. */
    var obfuscatedIapUserId: String?
        get() = prefs.getString(prefix + "iapUserId", null)
        set(value) = prefs.edit().putString(prefix + "iapUserId", value).apply()

    val moduleAccountCapabilities = ModuleAccountCapabilities()
    val userAccountInfoManager = UserAccountInfoManager()
    val smartDriveCommunicator = SmartDriveCommunicator(cloudApi)

    /** Drops everything stored for the account. */
    fun clearData() {
        val editor = prefs.edit()
        prefs.all.keys.filter { it.startsWith(prefix) }.forEach { editor.remove(it) }
        editor.apply()
    }

    inner class ModuleAccountCapabilities {
        /** Whether the server allows offering upgrades to this account. */
        fun upsellEnabled(): Boolean = prefs.getBoolean(prefix + "upsellEnabled", false)
    }

    inner class UserAccountInfoManager {
        /** The stored quota of the type, after asking the server first if [refreshFromServer]; null if none is known. */
        fun getQuotaDefinition(type: Contract.QUOTA_TYPES, refreshFromServer: Boolean): QuotaDefinition? {
            if (refreshFromServer) smartDriveCommunicator.downloadUserInfosAndSystemFolders()
            val key = prefix + "quota." + type.name
            if (!prefs.contains("$key.max")) return null
            return QuotaDefinition(prefs.getLong("$key.max", 0), prefs.getLong("$key.used", 0))
        }
    }

    inner class SmartDriveCommunicator(private val cloudApi: CloudApi) {
        /** Downloads the account's user info (quota, upselling) and stores it. */
        fun downloadUserInfosAndSystemFolders() {
            val info = cloudApi.getUserInfo(accountId)
            val quota = info.getJSONObject("quota")
            val key = prefix + "quota." + Contract.QUOTA_TYPES.CONTENT_SIZE.name
            prefs.edit()
                .putLong("$key.max", quota.getLong("max"))
                .putLong("$key.used", quota.getLong("used"))
                .putBoolean(prefix + "upsellEnabled", info.optBoolean("upsellEnabled"))
                .apply()
        }
    }
}
